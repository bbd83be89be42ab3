/*
 * Connects AudioFragment's bound fields to views found by id in the inflated layout, and wires the
 * switch's touch handler and the two click handlers to the fragment's methods. Each required
 * lookup fails if the view is missing or of the wrong type. unbind reverses everything: it nulls
 * the fragment's fields, clears the listeners and then calls the base unbind.
 */
package com.obralix.music.ui.folder.tree;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AudioFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null, so a second unbind throws.
   */
  private AudioFragment target;

  /**
   * The views carrying listeners are kept so that unbind can clear them.
   */
  private View swShowRootView;
  private View rootOnAccessView;
  private View rootContainerView;

  @SuppressLint("ClickableViewAccessibility")
  public AudioFragment_ViewBinding(final AudioFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_audio, "field 'rvFolder'", RecyclerView.class);
    View view;
    // One view serves as both the swShowRoot field and the switchStatus touch target.
    view = Utils.findRequiredView(source, R.id.btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    swShowRootView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // switchStatus's return value is passed back, so its true consumes the touch.
        return target.switchStatus(Utils.castParam(v, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), event);
      }
    });
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.tvCurrentPath = Utils.findRequiredViewAsType(source, R.id.tv_current_path, "field 'tvCurrentPath'", TextView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.box_search, "field 'rootOnAccess' and method 'fakeClick'");
    target.rootOnAccess = view;
    rootOnAccessView = view;
    // The debouncing listener suppresses rapid repeated clicks before forwarding to fakeClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick(v);
      }
    });
    // root_container gets only the click handler and is not stored in a fragment field.
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    rootContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AudioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolder = null;
    target.swShowRoot = null;
    target.swipeRefreshFolders = null;
    target.tvCurrentPath = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.rootOnAccess = null;

    // Clearing listeners drops the views' references to these handlers and, through them, to the
    // fragment.
    swShowRootView.setOnTouchListener(null);
    swShowRootView = null;
    rootOnAccessView.setOnClickListener(null);
    rootOnAccessView = null;
    rootContainerView.setOnClickListener(null);
    rootContainerView = null;

    super.unbind();
  }
}
