/*
 * Binding for DialogExitFragment. The constructor stores the ad container in the target's field.
 * It wires the never-show-again checkbox to onCheckedChanged, and the exit and cancel views to
 * onExitApp and onCancel through debounced click listeners. unbind clears the field and all three
 * listeners, and throws if called after bindings are already cleared.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class DialogExitFragment_ViewBinding implements Unbinder {
  private DialogExitFragment target;

  private View viewNeverShowAgain;
  private View viewExit;
  private View viewCancel;

  public DialogExitFragment_ViewBinding(final DialogExitFragment target, View source) {
    this.target = target;

    View view;
    target.llAdsContainerExit = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_exit, "field 'llAdsContainerExit'", RelativeLayout.class);
    // The view is cast to CompoundButton, so that id must be a checkable widget. Its change
    // listener is not debounced, so every toggle reaches the target.
    view = Utils.findRequiredView(source, R.id.cb_never_show_again, "method 'onCheckedChanged'");
    viewNeverShowAgain = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onExitApp'");
    viewExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    DialogExitFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a second unbind fails the guard above.
    this.target = null;

    // Only the ad container lives on the target; the three listener views are held by this binding
    // and released below.
    target.llAdsContainerExit = null;

    ((CompoundButton) viewNeverShowAgain).setOnCheckedChangeListener(null);
    viewNeverShowAgain = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
