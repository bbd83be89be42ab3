/*
 * Copies a folder row's views into the holder's fields and later releases them. The constructor
 * looks up each view by id in the inflated row and casts it to the field's type, then stores it
 * directly on the holder. Unbinding nulls those same fields and can succeed only once per binding.
 */
package com.obralix.music.ui.exclude.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class FolderSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderSelectAdapter.ViewHolder target;

  public FolderSelectAdapter$ViewHolder_ViewBinding(FolderSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong type fails here, and the quoted field name in the
    // message shows which lookup broke.
    target.cbItemFolderSelected = Utils.findRequiredViewAsType(source, R.id.cbItemFolderSelected, "field 'cbItemFolderSelected'", CheckBox.class);
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.tvItemFolderPath = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_path, "field 'tvItemFolderPath'", TextView.class);
    target.rlFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder, "field 'rlFolder'", RelativeLayout.class);
    target.btnShow = Utils.findRequiredViewAsType(source, R.id.btn_show, "field 'btnShow'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btn_info, "field 'btnInfo'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FolderSelectAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so callers must unbind at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any repeat call hits the check
    // above.
    this.target = null;

    target.cbItemFolderSelected = null;
    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.tvItemFolderPath = null;
    target.rlFolder = null;
    target.btnShow = null;
    target.btnInfo = null;
  }
}
