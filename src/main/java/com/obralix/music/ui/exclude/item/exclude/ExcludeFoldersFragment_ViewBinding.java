/*
 * Binds the fragment's list, empty-state views and add button on top of the base binding, and
 * routes taps on the add button to OnClick. unbind clears these fields, removes the click listener
 * and then releases the base bindings.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class ExcludeFoldersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ExcludeFoldersFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View fabClickListenerView;

  public ExcludeFoldersFragment_ViewBinding(final ExcludeFoldersFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    View view;
    // Looked up once as a plain View, so it serves both as the fab field and as the source of
    // clicks.
    view = Utils.findRequiredView(source, R.id.fab_add_exclude_folder, "field 'fab' and method 'OnClick'");
    target.fab = Utils.castView(view, R.id.fab_add_exclude_folder, "field 'fab'", FloatingActionButton.class);
    fabClickListenerView = view;
    // ButterKnife's debouncing listener ignores taps that arrive right after one it has handled,
    // so a quick double tap calls OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExcludeFoldersFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvExInSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.fab = null;

    fabClickListenerView.setOnClickListener(null);
    fabClickListenerView = null;

    // The base class's bindings are released last, after this class's own fields.
    super.unbind();
  }
}
