/*
 * Looks up the activity's toolbar, bottom banner layout and container in the given view tree after
 * the parent binding has run. unbind clears those fields and then clears the parent's bindings.
 */
package com.obralix.music.ui.exclude;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ExcludeSongActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ExcludeSongActivity target;

  public ExcludeSongActivity_ViewBinding(ExcludeSongActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted field
    // name appears in the error.
    target.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarExcludeSongs'", Toolbar.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    ExcludeSongActivity target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarExcludeSongs = null;
    target.llBannerBottom = null;
    target.container = null;

    // Parent bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
