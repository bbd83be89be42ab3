/*
 * Looks up the views of a folder or file row holder by resource ID and clears them on unbind. Two
 * lookups are optional, so the same holder works with layouts that lack the date or size text.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class FileMemoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileMemoryAdapter.ViewHolder target;

  public FileMemoryAdapter$ViewHolder_ViewBinding(FileMemoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
    // Optional lookups leave the field null when the ID is absent, which is why the adapter
    // null-checks timeCreate and itemSizeCount.
    target.timeCreate = Utils.findOptionalViewAsType(source, R.id.item_create_time, "field 'timeCreate'", TextView.class);
    target.itemSizeCount = Utils.findOptionalViewAsType(source, R.id.item_size, "field 'itemSizeCount'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_image, "field 'thumbnail'", ImageView.class);
    target.moreOption = Utils.findRequiredViewAsType(source, R.id.item_more_option, "field 'moreOption'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileMemoryAdapter.ViewHolder target = this.target;
    // A second unbind throws because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.timeCreate = null;
    target.itemSizeCount = null;
    target.thumbnail = null;
    target.moreOption = null;
  }
}
