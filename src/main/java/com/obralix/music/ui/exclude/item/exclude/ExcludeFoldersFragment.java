/*
 * Lists the excluded folders and lets the user clear their exclusion, either one at a time or for
 * a selection. The presenter loads the folders and pushes them into showFolders. That method
 * refills the list shared with the adapter, toggles the empty-state views and updates the
 * activity's save menu. Requests to show folders go through presenter.excludeFolders, and when
 * that completes onFoldersShown toasts the result and clears the selection. The presenter is
 * created in onCreate, attached in onCreateView and detached in onDestroyView.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.custom.ScrollListener;
import com.obralix.music.ui.exclude.ExcludeBaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.exclude.SongsIncludeExclueFragment;
import com.obralix.music.ui.exclude.item.FolderActionListener;
import com.obralix.music.ui.exclude.item.FolderSelectAdapter;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcludeFoldersFragment extends ExcludeBaseFragment implements ExcludeFoldersView {

    private Unbinder unbinder;
    @BindView(R.id.rv_ex_in_songs) RecyclerView rvExInSongs;
    @BindView(R.id.fab_add_exclude_folder) FloatingActionButton fab;
    @BindView(R.id.iv_no_data) ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data) TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptySong;
    private Context context;

    private FolderSelectAdapter adapter;
    private ExcludeFoldersPresenter presenter;
    /**
     * Shared by reference with the adapter. showFolders changes it in place instead of replacing
     * it, so the adapter always sees the current data.
     */
    private List<Folder> folders = new ArrayList<>();

    public static ExcludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        ExcludeFoldersFragment fragment = new ExcludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        context = getContext();

        presenter = new ExcludeFoldersPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached before the list is set up, because loadExcludedFolders does nothing while no
        // view is attached.
        presenter.attachView(this);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();

    }


    private void setupRecyclerView() {

        // Passing true selects the exclude-mode icons for every row.
        adapter = new FolderSelectAdapter(context, folders, true, new FolderActionListener() {
            @Override
            public void onFolderInfo(int position, Folder folder) {
                // Removes any earlier dialog under the same tag so that only one info dialog is
                // open.
                Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    getChildFragmentManager().beginTransaction().remove(prev).commit();
                }
                SongsIncludeExclueFragment dialogFragment = SongsIncludeExclueFragment.newInstance(folder);
                dialogFragment.show(getChildFragmentManager(), "dialog");
            }

            @Override
            public void onFolderShow(int position, Folder folder) {
                // This local list shadows the field, so the displayed list is untouched. The
                // adapter has already added the folder to the selection, and onFoldersShown reads
                // that selection later.
                List<Folder> folders = new ArrayList<>();
                folders.add(folder);
                presenter.excludeFolders(folders);
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        rvExInSongs.addOnScrollListener(new ScrollListener() {
            @Override
            public void onHide() {
                // Slides the button down by its own height while fading it out, then removes it
                // from the layout once the animation ends.
                fab.animate()
                        .translationY(fab.getHeight())
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.GONE);
                            }
                        });
            }

            @Override
            public void onShow() {
                // Restores position and opacity. The button is made visible again only when this
                // animation finishes.
                fab.animate()
                        .translationY(0f)
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // Runs after the adapter is created, because showFolders may be called synchronously and
        // it calls adapter.notifyDataSetChanged.
        presenter.loadExcludedFolders();

        tvSongNoSong.setText(R.string.tab_exclude_nosong);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // Acts only while the list is empty and the fragment is visible. Any exception from
            // the ad calls is printed and otherwise ignored.
            if (AppConfig.ADS_ENABLED && folders.isEmpty() && isVisible()) {
                // When the shared fallback banner is visible it takes the empty-state image's
                // place; otherwise the image stays shown.
                if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFolders(List<Folder> data) {
        // Clearing first makes a reload replace the list instead of appending to it. Null data
        // leaves the list empty.
        folders.clear();
        if (data != null) {
            folders.addAll(data);
        }

        if (folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Runs the ad check again so an empty list can show the banner right away.
            onVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        ((ExcludeSongActivity) getParentActivity()).setSaveMenuHidden(isFoldersEmpty());
        // Rebinds the rows after the shared list has been refilled.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.fab_add_exclude_folder)
    public void OnClick(View view) {
        // Adds an IncludeFoldersFragment to the parent activity's fragment manager in the
        // fr_normal_folder container.
        FragmentHelper.addFragment(IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE", getParentActivity().getSupportFragmentManager(), R.id.fr_normal_folder);
    }

    public void onAddFolders() {
        // An empty selection only shows a toast and sends nothing to the presenter.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            MusicUtils.showToast(context, R.string.lbl_include_folders_selected_empty);
            return;
        }
        List<Folder> selectedFolders = adapter.getSelectedFolders();
        // The live selection goes to the presenter. onFoldersShown clears it once the work has
        // completed.
        presenter.excludeFolders(selectedFolders);
    }

    public boolean isFoldersEmpty() {
        return folders.isEmpty();
    }

    @Override
    public void onFoldersShown() {
        try {
            // More than one selected folder gets a generic message. Exactly one gets its name in
            // quotes before the localized text, for example 'Rock' followed by the txt_show_folder
            // string. With an empty selection, get(0) throws and the exception is printed.
            if (adapter.getSelectedFolders().size() > 1) {
                MusicUtils.showToast(context, R.string.msg_show_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                final String message = "'" + folder.getName() + "' " +
                        LocaleContextWrapper.wrapSavedLocale(context).getString(R.string.txt_show_folder);
                MusicUtils.showToast(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even after a caught exception, so the selection and checkboxes reset after every
        // completed show.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound first. detachView then unregisters the presenter from the event bus,
        // so later song-list events no longer trigger reloads.
        unbinder.unbind();
        presenter.detachView();
    }
}
