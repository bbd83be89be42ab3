/*
 * Connects DialogEditTagSong's seven EditText fields and its cancel and OK buttons to the views in
 * its layout, and undoes all of it in unbind. The click handlers forward to onClickCancel and
 * onClickOk. The button views are kept so that unbind can detach their listeners.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
  private DialogEditTagSong target;

  /**
   * Held only so unbind can remove the click listener; the same holds for okButton.
   */
  private View cancelButton;
  private View okButton;

  public DialogEditTagSong_ViewBinding(DialogEditTagSong target, View source) {
    this.target = target;

    target.songTitle = Utils.findRequiredViewAsType(source, R.id.title1, "field 'songTitle'", EditText.class);
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'", EditText.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", EditText.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", EditText.class);
    // The track number field binds to the image_text id, matching the dialog's @BindView.
    target.trackNumber = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'trackNumber'", EditText.class);
    target.lyrics = Utils.findRequiredViewAsType(source, R.id.lyrics, "field 'lyrics'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    cancelButton = view;
    // A DebouncingOnClickListener ignores clicks that arrive before its re-enable post has run,
    // which guards against rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOk();
      }
    });
  }

  @Override
  public void unbind() {
    DialogEditTagSong target = this.target;
    // Unbinding twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songTitle = null;
    target.albumTitle = null;
    target.artist = null;
    target.genre = null;
    target.year = null;
    target.trackNumber = null;
    target.lyrics = null;

    // Clearing the listeners drops their references to the dialog.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
