/*
 * Hosts the folder list screen: it binds the layout, builds a FolderAdapter over its own folders
 * list, and asks a FolderPresenter to load data, which comes back through showFolders. showFolders
 * clears and refills that same list in place, then notifies the adapter. Tapping a row puts a
 * FolderDetailsFragment in the details frame, and releasing a touch on the switch shows an
 * AudioFragment in the tree frame instead. The presenter is created in onCreate, attached in
 * onCreateView and detached in onDestroyView. onVisible hands ad display to whichever child is
 * showing, or to the empty-state container.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.PopupMenuHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.folder.details.FolderDetailsFragment;
import com.obralix.music.ui.folder.tree.AudioFragment;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment implements FolderView {
    private Unbinder unbinder;
    private Context context;
    private FolderPresenter presenter;
    private FolderAdapter adapter;

    @BindView(R.id.rv_folders)
    RecyclerView rvFolders;

    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.iv_no_data)
    ImageView ivNoFolders;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyFolder;

    @BindView(R.id.tv_no_data)
    TextView tvNoFolders;

    @BindView(R.id.fr_tree_folder)
    FrameLayout frTreeFolder;

    @BindView(R.id.fr_folder_details)
    /*package*/ FrameLayout frfolderDetail;

    @BindView(R.id.btn_show_root)
    /*package*/ SwitchCompat swShowRoot;

    @BindView(R.id.box_search)
    /*package*/ View rootOnAccess;

    private FolderDetailsFragment detailsFragment;
    private AudioFragment treeFragment;
    private PopupMenuHelper folderMenu;

    /**
     * The adapter holds this exact instance, so assigning a new list here would leave it showing
     * the old one; refill it in place instead.
     */
    private List<Folder> folders = new ArrayList<>();

    /**
     * Becomes false when the switch opens the tree frame and true again in showFolderList.
     */
    public boolean listVisible = true;

    public static FolderFragment newInstance() {
        Bundle args = new Bundle();
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter registers on the event bus in its constructor, so it gets events from here
        // until detachView.
        presenter = new FolderPresenter(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attached before binding; the first load only runs later from onViewCreated, once the
        // view fields exist.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        // The Unbinder is kept so onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        ivNoFolders.setImageResource(R.drawable.ic_no_folders);
        tvNoFolders.setText(R.string.lbl_no_folders);
        return view;
    }

    /**
     * A click handler makes the search box clickable, so taps on it are consumed there.
     */
    @OnClick(R.id.box_search)
    public void fakeClick(View view) {
        // Intentionally empty
    }

    @OnTouch(R.id.btn_show_root)
    public boolean switchStatus(SwitchCompat switchCompat, MotionEvent event) {
        // Only the release does anything. Because every touch returns true, the switch's own touch
        // handling never runs, and it is also forced unchecked.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listVisible = false;
            swShowRoot.setChecked(false);
            frTreeFolder.setVisibility(View.VISIBLE);
            frfolderDetail.setVisibility(View.GONE);

            // The tree fragment is created once and reused; later releases only call its
            // onVisible.
            if (treeFragment == null) {
                treeFragment = AudioFragment.refreshAdapter();
                FragmentHelper.replaceFragment(treeFragment,
                        false, "FOLDER_TREES", getChildFragmentManager(), R.id.fr_tree_folder);
            } else {
                treeFragment.onVisible();
            }

        }
        return true;
    }

    /**
     * Reverses the switch: hides the tree frame, shows the details frame, then runs ad placement
     * again.
     */
    public void showFolderList() {
        frTreeFolder.setVisibility(View.GONE);
        frfolderDetail.setVisibility(View.VISIBLE);
        onVisible();
        listVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before onCreateView, while swShowRoot is still null, hence the null
        // check.
        if (isVisibleToUser) {
            if (swShowRoot != null) swShowRoot.setChecked(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here rather than in onCreateView because the bound views and the presenter are both
        // ready by now.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new FolderAdapter(context, folders, this);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(adapter);

        // Pull-to-refresh reloads through the presenter; showFolders stops the spinner when the
        // data arrives.
        swipeRefreshFolders.setOnRefreshListener(() -> presenter.loadFolders());
        presenter.loadFolders();
    }

    /**
     * Shows or hides the three empty-state views together; when the list is empty it also calls
     * onVisible to try placing a banner.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            tvNoFolders.setVisibility(View.VISIBLE);
            ivNoFolders.setVisibility(View.VISIBLE);
            llAdsContainerEmptyFolder.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);
            llAdsContainerEmptyFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            if (AppConfig.ADS_ENABLED) {
                if (isVisible()) {
                    if (detailsFragment != null && !detailsFragment.isDetached()) {
                        detailsFragment.onVisible();
                    } else if (treeFragment != null && !treeFragment.isDetached() && frTreeFolder.getVisibility() == View.VISIBLE) {
                        treeFragment.onVisible();
                    } else if (folders.isEmpty()) {
                        // The banner replaces the no-data image only if the shared fallback slot
                        // exists and its ad view is visible; otherwise the image stays.
                        if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                            ivNoFolders.setVisibility(View.GONE);
                            AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptyFolder);
                        } else {
                            ivNoFolders.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void updateEmptyState() {
        if (folders.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    @Override
    public void showFolders(List<Folder> folders) {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        this.folders.clear();
        // A null result is shown as an empty list and triggers the empty state.
        if (folders != null) {
            this.folders.addAll(folders);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onFolderClick(Folder folder) {
        // Making the details frame visible comes first, so the fragment is placed into a shown
        // container.
        showFolderList();
        detailsFragment = FolderDetailsFragment.newInstance(folder.getPath());
        FragmentHelper.replaceFragment(detailsFragment, true,
                "FOLDER_DETAILS", getChildFragmentManager(), R.id.fr_folder_details);
    }

    @Override
    public void onMoreClick(View v, Folder folder, int position) {
        // The popup helper is created on first use and reused for later taps.
        if (folderMenu == null) folderMenu = new PopupMenuHelper(context);
        folderMenu.show(v, folder);
    }

    @Override
    public synchronized boolean handleBackPress() {
        DebugLog.loge("");
        // Calling onDestroy directly and dropping the reference stops onVisible from forwarding to
        // this details fragment.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.handleBackPress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null. detachView also unregisters the presenter from
        // the event bus, so no reload reaches these views.
        unbinder.unbind();
        presenter.detachView();
    }
}
