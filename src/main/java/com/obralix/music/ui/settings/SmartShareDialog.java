/*
 * Shows a dialog with one text field for a smart-share key. onCreateDialog inflates the layout,
 * binds its views and wraps them in a MaterialDialog. The OK handler passes a non-empty key to the
 * listener given through setKeyListener and then closes the dialog.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.utils.MusicUtils;

public class SmartShareDialog extends DialogFragment {

    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;

    /**
     * Set by the caller after newInstance. It is not stored in arguments or saved state, so a
     * recreated dialog has none.
     */
    private KeyEnteredListener keyListener;

    public interface KeyEnteredListener{
        void  onKeyEntered(String key);
    }

    public void setKeyListener(KeyEnteredListener keyListener){
        this.keyListener = keyListener;
    }

    public static SmartShareDialog newInstance() {
        return new SmartShareDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the MaterialDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_smart_share, null);
        // Binding must happen here, since onclickOk reads the bound text field.
        ButterKnife.bind(this, view);
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false).build();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk(){
        String key = tv_key_smart_share.getText().toString();
        // With no listener set, a non-empty key is ignored and the dialog stays open; an empty
        // field shows a toast instead.
        if ( ! TextUtils.isEmpty(key)){
            if (keyListener != null){
                keyListener.onKeyEntered(key);
                dismiss();
            }
        } else {
            MusicUtils.showToast(getActivity(), "Please try to enter the key!!");
        }
    }

    @OnClick(R.id.btn_cancel)
    public  void onClickCancel(){
        dismiss();
    }
}
