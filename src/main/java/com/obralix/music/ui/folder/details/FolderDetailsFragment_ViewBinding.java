/*
 * Finds the folder-details views, stores the ones that have fields, and attaches debounced click
 * listeners for shuffle, sort, back and the root container. It keeps its own references to those
 * four clicked views. unbind clears the fragment's fields, removes each listener and drops those
 * references before the base class unbinds. A second call throws IllegalStateException.
 */
package com.obralix.music.ui.folder.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FolderDetailsFragment target;

    public FolderDetailsFragment_ViewBinding(FolderDetailsFragment target, View source) {
        super(target, source);
        this.target = target;

        // The quoted description only shows up in the exception thrown when the view is missing or
        // has the wrong type.
        target.tvFolderDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_detail_title, "field 'tvFolderDetailTitle'", TextView.class);
        target.rvFolderDetail = Utils.findRequiredViewAsType(source, R.id.rv_folder_detail, "field 'rvFolderDetail'", RecyclerView.class);
        View view;
        // This view both fills a fragment field and gets a click listener, so it is found once and
        // used for both.
        view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
        target.btnShuffleAll = view;
        // A separate reference is kept so unbind can remove the listener after the fragment's
        // field has been nulled.
        shuffleButton = view;
        // DebouncingOnClickListener ignores a click that arrives right after another, so a double
        // tap does not shuffle twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.shuffAllSong();
            }
        });
        target.swipeRefreshFolderDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folder_detail, "field 'swipeRefreshFolderDetail'", SwipeRefreshLayout.class);
        // The sort button has no fragment field; it exists here only to carry the click listener.
        view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
        sortButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed on so the sort popup can anchor to it.
                target.sortListSong(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_folder_detail_back, "method 'onBack'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBack();
            }
        });
        // The root container gets a listener whose target method is empty, so taps on it do
        // nothing.
        view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        FolderDetailsFragment target = this.target;
        // target is nulled first, so a repeated unbind fails here and not on already-nulled
        // references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFolderDetailTitle = null;
        target.rvFolderDetail = null;
        target.btnShuffleAll = null;
        target.swipeRefreshFolderDetail = null;

        // Each listener is removed before its reference is dropped, so the views no longer point
        // back to the fragment.
        shuffleButton.setOnClickListener(null);
        shuffleButton = null;
        sortButton.setOnClickListener(null);
        sortButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        rootView.setOnClickListener(null);
        rootView = null;

        super.unbind();
    }

    /**
     * These are set in the constructor and read in unbind; each one holds a view that has a click
     * listener.
     */
    private View shuffleButton;
    private View sortButton;
    private View backButton;
    private View rootView;
}
