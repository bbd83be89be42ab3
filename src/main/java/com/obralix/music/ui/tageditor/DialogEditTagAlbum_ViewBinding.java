/*
 * Assigns DialogEditTagAlbum's four EditText fields from its inflated layout and clears them again
 * on unbind. Every lookup is required, so a layout that lacks any of these ids fails at bind time.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utility.R;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
  private DialogEditTagAlbum target;

  public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
    this.target = target;

    // The title field is resolved through com.utility.R, matching its @BindView, while the other
    // three use the app's own resources.
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'albumTitle'", EditText.class);
    target.albumArtist = Utils.findRequiredViewAsType(source, com.music.nicatsoftpro.R.id.album_artist, "field 'albumArtist'", EditText.class);
    target.genre = Utils.findRequiredViewAsType(source, com.music.nicatsoftpro.R.id.genre, "field 'genre'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, com.music.nicatsoftpro.R.id.year, "field 'year'", EditText.class);
  }

  @Override
  public void unbind() {
    DialogEditTagAlbum target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumTitle = null;
    target.albumArtist = null;
    target.genre = null;
    target.year = null;
  }
}
