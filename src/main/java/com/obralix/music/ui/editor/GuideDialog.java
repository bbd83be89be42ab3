package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.music.nicatsoftpro.R;

/**
 * Explains the editor controls. Opened by the editor itself it counts towards GuideSettings'
 * show count and offers to stop showing; opened from the menu it only explains.
 */
public class GuideDialog extends Dialog {

    private final boolean fromMenu;

    public GuideDialog(Context context, boolean fromMenu) {
        super(context);
        this.fromMenu = fromMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.editor_guide_title);
        setContentView(R.layout.dialog_editor_guide);
        final CheckBox neverShow = findViewById(R.id.cb_guide_never_show);
        neverShow.setVisibility(fromMenu ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_guide_ok).setOnClickListener(v -> {
            if (!fromMenu && neverShow.isChecked()) {
                GuideSettings.setGuideDisabled(getContext(), true);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        if (!fromMenu) {
            GuideSettings.increaseGuideShowCount(getContext());
        }
        super.show();
    }
}
