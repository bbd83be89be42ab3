/*
 * Binds the six child views of one folder row to the holder's fields by resource id, and clears
 * them again on unbind. The constructor looks up each view in the row and casts it to the field's
 * type. unbind drops its own reference to the holder first, so a second call fails fast, and then
 * nulls every field it set.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class FolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderAdapter.ViewHolder target;

  public FolderAdapter$ViewHolder_ViewBinding(FolderAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the row has no view with this id or the view has another
    // type; the quoted text names the field in that error.
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.tvItemFolderPath = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_path, "field 'tvItemFolderPath'", TextView.class);
    target.tvItemFolderCreated = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_created, "field 'tvItemFolderCreated'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.rlFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder, "field 'rlFolder'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FolderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a repeated unbind hits the check above and
    // throws instead of running twice.
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.tvItemFolderPath = null;
    target.tvItemFolderCreated = null;
    target.ibItemFolderMore = null;
    target.rlFolder = null;
  }
}
