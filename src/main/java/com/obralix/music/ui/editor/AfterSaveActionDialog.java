package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.music.nicatsoftpro.R;

/**
 * Offered after a ringtone is saved: make it the default ringtone or close. The clicked button's
 * id goes back in the Message's arg1.
 */
public class AfterSaveActionDialog extends Dialog {

    private final Message response;

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        this.response = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.alert_title_success);
        setContentView(R.layout.dialog_after_save_action);
        setCancelable(false);
        View.OnClickListener listener = v -> {
            response.arg1 = v.getId();
            response.sendToTarget();
            dismiss();
        };
        findViewById(R.id.button_make_default).setOnClickListener(listener);
        findViewById(R.id.button_do_nothing).setOnClickListener(listener);
    }
}
