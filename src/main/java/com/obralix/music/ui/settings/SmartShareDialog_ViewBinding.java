/*
 * Connects SmartShareDialog's layout: the constructor stores the key field in the dialog and
 * routes OK and Cancel taps, through debouncing listeners, to onclickOk and onClickCancel. unbind
 * clears the field, detaches both listeners and may run only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class SmartShareDialog_ViewBinding implements Unbinder {
  private SmartShareDialog target;

  /**
   * Kept so unbind can remove the listeners; the buttons have no field in the dialog.
   */
  private View viewOk;

  private View viewCancel;

  public SmartShareDialog_ViewBinding(final SmartShareDialog target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed key view fails here, with the field name in the message.
    target.tv_key_smart_share = Utils.findRequiredViewAsType(source, R.id.tv_key_smart_share, "field 'tv_key_smart_share'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onclickOk'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SmartShareDialog t = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (t == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    t.tv_key_smart_share = null;

    viewOk.setOnClickListener(null);
    viewOk = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
