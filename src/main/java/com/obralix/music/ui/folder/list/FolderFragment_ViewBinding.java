/*
 * Binds FolderFragment's view fields by id and wires two listeners: a touch listener on the switch
 * forwards to switchStatus, and a click listener on the search box forwards to fakeClick. The base
 * binding handles the parent's fields. unbind clears this class's fields and listeners, then calls
 * the base unbind. The switch and search box are also kept in fields of their own, so their
 * listeners can still be removed after the target's fields are nulled.
 */
package com.obralix.music.ui.folder.list;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FolderFragment target;

  private View switchView;
  private View searchBoxView;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    // The base class binds its fields first, before this class sets its own.
    super(target, source);

    this.target = target;

    View view;
    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rvFolders'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.ivNoFolders = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivNoFolders'", ImageView.class);
    target.llAdsContainerEmptyFolder = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyFolder'", LinearLayout.class);
    target.tvNoFolders = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoFolders'", TextView.class);
    target.frTreeFolder = Utils.findRequiredViewAsType(source, R.id.fr_tree_folder, "field 'frTreeFolder'", FrameLayout.class);
    target.frfolderDetail = Utils.findRequiredViewAsType(source, R.id.fr_folder_details, "field 'frfolderDetail'", FrameLayout.class);
    // Lookup and cast are split because the same view also needs a listener attached below.
    view = Utils.findRequiredView(source, R.id.btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    switchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The touched view is cast to SwitchCompat for switchStatus; its boolean result decides
        // whether the touch is consumed.
        return target.switchStatus(Utils.castParam(p0, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_search, "field 'rootOnAccess' and method 'fakeClick'");
    target.rootOnAccess = view;
    searchBoxView = view;
    // ButterKnife's debouncing listener calls doClick, which forwards to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes a repeated unbind throw instead of clearing twice.
    this.target = null;

    target.rvFolders = null;
    target.swipeRefreshFolders = null;
    target.ivNoFolders = null;
    target.llAdsContainerEmptyFolder = null;
    target.tvNoFolders = null;
    target.frTreeFolder = null;
    target.frfolderDetail = null;
    target.swShowRoot = null;
    target.rootOnAccess = null;

    // The saved views are used here because the target's fields were nulled above.
    switchView.setOnTouchListener(null);
    switchView = null;
    searchBoxView.setOnClickListener(null);
    searchBoxView = null;

    // The base unbind runs last, after this class has cleared everything it set.
    super.unbind();
  }
}
