/*
 * Lists the folders that are still included in the library and lets the user hide them, either one
 * row at a time or as a multi-selection. onCreate creates and attaches an IncludeFoldersPresenter.
 * setupViews then puts a FolderSelectAdapter over the shared folders list and asks the presenter
 * to load. The presenter answers through showFolders, which refills that list in place, switches
 * the empty-state views and sets the parent activity's save menu, and through onFoldersHidden once
 * an exclusion has been written. onDestroyView unbinds the views and detaches the presenter, which
 * also ends its event-bus registration.
 */
package com.obralix.music.ui.exclude.item.include;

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
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.exclude.ExcludeBaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.exclude.SongsIncludeExclueFragment;
import com.obralix.music.ui.exclude.item.FolderActionListener;
import com.obralix.music.ui.exclude.item.FolderSelectAdapter;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class IncludeFoldersFragment extends ExcludeBaseFragment implements IncludeFoldersView {

    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;

    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.fab_add_exclude_folder)
    FloatingActionButton fab;

    private Context context;
    private IncludeFoldersPresenter presenter;
    private FolderSelectAdapter adapter;
    private Unbinder binding;

    /**
     * The adapter receives this same list object, so the fragment only clears and refills it and
     * never reassigns it; a new list would leave the adapter showing the old rows.
     */
    private List<Folder> folders = new ArrayList<>();

    public static IncludeFoldersFragment newInstance() {
        Bundle args = new Bundle();

        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        // The presenter gets the activity as its context, and attaching right away lets its
        // replies reach this fragment.
        presenter = new IncludeFoldersPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        binding = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        fab.setVisibility(View.GONE);
        // The listener turns a row's hide action and info action into presenter calls or a dialog.
        adapter = new FolderSelectAdapter(context, folders, false, new FolderActionListener() {
            @Override
            public void onFolderShow(int position, Folder folder) {
                // This local list shadows the folders field, so the displayed list is untouched.
                // The single folder is wrapped so it goes through the same presenter path as a
                // multi-selection.
                List<Folder> folders = new ArrayList<>();
                folders.add(folder);
                presenter.excludeFolders(folders);
            }

            @Override
            public void onFolderInfo(int position, Folder folder) {
                // A folder with zero songs only gets a toast, because there would be nothing to
                // list in the dialog.
                if (folder.getSongList().size() > 0) {
                    // Any dialog under the same tag is removed first.
                    Fragment prevFrag = getFragmentManager().findFragmentByTag("dialog");
                    if (prevFrag != null) {
                        getFragmentManager().beginTransaction().remove(prevFrag).commit();
                    }
                    SongsIncludeExclueFragment fragment = SongsIncludeExclueFragment.newInstance(folder);
                    fragment.show(getFragmentManager(), "dialog");
                } else {
                    MusicUtils.showToast(getContext(), R.string.no_song_folder);
                }
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Loading starts only after the adapter is set, because showFolders calls
        // notifyDataSetChanged on it.
        presenter.loadIncludeFolders();
        tvSongNoSong.setText(R.string.tab_include_nosong);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // Nothing changes unless ads are enabled, the list is empty and the fragment is
            // visible. The banner replaces the empty-state image only when the fallback slot has
            // an ad view that is itself VISIBLE; otherwise the image stays. Any exception is only
            // logged.
            if (AppConfig.ADS_ENABLED && folders.isEmpty() && isVisible()) {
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
    public void showFolders(List<Folder> folderList) {
        // A null list from the presenter ends up as an empty list here, so the empty-state branch
        // below handles it.
        folders.clear();
        if (folderList != null) {
            folders.addAll(folderList);
        }
        if (folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // This runs the ad-or-image choice again now that the list is known to be empty.
            onVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((ExcludeSongActivity) getParentActivity()).setSaveMenuHidden(hasNoFolders());
        adapter.notifyDataSetChanged();
    }

    public void excludeSelectedFolders() {
        // An empty selection shows a toast and returns before the presenter is called, so no empty
        // exclusion is written.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            MusicUtils.showToast(context, R.string.lbl_exclude_folders_selected_empty);
            return;
        }
        List<Folder> selectedList = adapter.getSelectedFolders();
        presenter.excludeFolders(selectedList);
    }

    /**
     * The result reflects the most recent showFolders call, since that is the only place the list
     * changes.
     */
    public boolean hasNoFolders() {
        return folders.isEmpty();
    }

    @Override
    protected boolean handleBackPress() {
        // The press is passed to the parent activity and true is returned for every press.
        getParentActivity().onBackPressed();
        return true;
    }

    @Override
    public void onFoldersHidden() {
        try {
            // Reads the selection before clearSelection, so it must run first. A single-row hide
            // has already added its folder to the selection, so that folder is named. An empty
            // selection makes get(0) throw, and that is caught and only logged.
            if (adapter.getSelectedFolders().size() > 1) {
                MusicUtils.showToast(context, R.string.msg_hiden_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                MusicUtils.showToast(context, "'" + folder.getName() + "' "
                        + getString(R.string.txt_hidden_folder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection is cleared even if the toast above failed, so the next action starts from
        // an empty selection.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound before the presenter detaches. A reply that arrives later finds no
        // view and is dropped by the presenter's getView check.
        binding.unbind();
        presenter.detachView();
    }
}
