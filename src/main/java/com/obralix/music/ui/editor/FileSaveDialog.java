/*
 * Shows the original name in an editable field with the ringtone type preselected. Save fills the
 * caller's Message and sends it, then closes. Cancel closes without sending anything.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.music.nicatsoftpro.R;

/**
 * Asks for the name and kind of the file to save. Save sends the Message with obj = the name
 * (CharSequence) and arg1 = the kind: 0 music, 1 alarm, 2 notification, 3 ringtone.
 */
public class FileSaveDialog extends Dialog {

    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_RINGTONE = 3;

    private final String originalName;
    private final Message response;

    public FileSaveDialog(Context context, String originalName, Message response) {
        super(context);
        this.originalName = originalName;
        this.response = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_save_title);
        setContentView(R.layout.dialog_file_save);
        final EditText nameText = findViewById(R.id.et_file_save_name);
        final RadioGroup typeGroup = findViewById(R.id.rg_file_save_type);
        nameText.setText(originalName);
        // Ringtone is checked by default, so an untouched dialog saves a ringtone.
        typeGroup.check(R.id.rb_type_ringtone);
        findViewById(R.id.btn_file_save).setOnClickListener(v -> {
            // The name is sent as typed, empty included, as a String.
            response.obj = nameText.getText().toString();
            response.arg1 = typeOf(typeGroup.getCheckedRadioButtonId());
            response.sendToTarget();
            dismiss();
        });
        // Cancel never sends the Message, so its target hears nothing.
        findViewById(R.id.btn_file_save_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Any id that matches none of these, including -1 when nothing is checked, falls back to
     * TYPE_RINGTONE.
     */
    private static int typeOf(int checkedId) {
        if (checkedId == R.id.rb_type_music) {
            return TYPE_MUSIC;
        } else if (checkedId == R.id.rb_type_alarm) {
            return TYPE_ALARM;
        } else if (checkedId == R.id.rb_type_notification) {
            return TYPE_NOTIFICATION;
        }
        return TYPE_RINGTONE;
    }
}
