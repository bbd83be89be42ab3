/*
 * ButterKnife binding for DialogBlurActivity. The constructor looks up the seek bar, checkbox and
 * preview frame in the source view, stores them in the activity's fields, and wires the checkbox
 * and OK button to the activity's handlers. It keeps the two views that carry listeners so unbind
 * can detach those listeners and clear the activity's fields.
 */
package com.obralix.music.pservices.appwidgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class DialogBlurActivity_ViewBinding implements Unbinder {
    private DialogBlurActivity target;

    private View ckEnableRoundView;
    private View okButtonView;

    public DialogBlurActivity_ViewBinding(DialogBlurActivity target, View source) {
        this.target = target;

        // The findRequired helpers throw when an id is absent from the layout, and the message
        // names the field or method that needed it.
        target.sbOverlay = Utils.findRequiredViewAsType(source, R.id.sb_overlay, "field 'sbOverlay'", SeekBar.class);
        View view = Utils.findRequiredView(source, R.id.ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
        target.ckEnableRound = Utils.castView(view, R.id.ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
        this.ckEnableRoundView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.flPrevContainer = Utils.findRequiredViewAsType(source, R.id.fl_prev_container, "field 'flPrevContainer'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
        this.okButtonView = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so rapid taps do
        // not run onClickOk more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogBlurActivity target = this.target;
        // target is nulled just below, so a second unbind call fails here instead of touching
        // cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOverlay = null;
        target.ckEnableRound = null;
        target.flPrevContainer = null;

        ((CompoundButton) this.ckEnableRoundView).setOnCheckedChangeListener(null);
        this.ckEnableRoundView = null;

        this.okButtonView.setOnClickListener(null);
        this.okButtonView = null;
    }
}
