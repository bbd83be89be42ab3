/*
 * Shows the artist list screen: it loads artists through ArtistListPresenter, displays them with
 * ArtistAdapter, and offers search, sorting, a popup menu per artist and a details screen, the
 * same way AlbumFragment does for albums. Presenter results arrive in showArtists, which refills
 * the one list shared with the adapter and updates the empty state and the count in the title.
 */
package com.obralix.music.ui.artist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.PopupMenuHelper;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter is created in onCreate, attached in onCreateView and detached in onDestroyView.
 * The first load starts at the end of onViewCreated with the refresh spinner already on, and
 * showArtists turns it off. While detailsFragment is set, onVisible hands ad handling to the
 * details screen instead of this list.
 */
public class ArtistFragment extends BaseFragment implements ArtistListView {

    /**
     * These views are looked up by id in onCreateView.
     */
    RecyclerView rvArtists;
    SwipeRefreshLayout swipeRefreshArtists;
    ImageView ivNoData;
    TextView tvNoData;
    LinearLayout llAdsContainerEmpty;
    ImageView ibSearch;
    TextView tvSearchTitle;
    AutoCompleteTextView actvSearch;
    RelativeLayout rlSearch;
    View btnSortList;

    private ArtistListPresenter presenter;
    private Unbinder unbinder;
    private Context context;
    private ArtistAdapter adapter;
    /** Shared with the adapter; changed in place only. */
    private final List<Artist> artists = new ArrayList<>();
    /** Mirrors the search box text; while non-empty the title keeps its last count. */
    private String searchQuery = "";
    /**
     * Set when an artist's details are opened and cleared in handleBackPress when the base class
     * handles the back press.
     */
    private ArtistDetailsFragment detailsFragment;
    private SortMenuPopup sortHelper;
    /**
     * Created on the first tap on a more button and reused afterwards.
     */
    private PopupMenuHelper artistMenu;

    public static ArtistFragment newInstance() {
        ArtistFragment fragment = new ArtistFragment();
        // Gives the fragment an empty arguments bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new ArtistListPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached before onViewCreated starts the first load, so the presenter has a view to
        // deliver results to.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        // Binds the base fragment's optional views; this fragment's own views are looked up below.
        unbinder = ButterKnife.bind(this, view);
        rvArtists = view.findViewById(R.id.rv_artists);
        swipeRefreshArtists = view.findViewById(R.id.swipe_refresh_artists);
        ivNoData = view.findViewById(R.id.iv_no_data);
        tvNoData = view.findViewById(R.id.tv_no_data);
        llAdsContainerEmpty = view.findViewById(R.id.ll_ads_container_empty);
        ibSearch = view.findViewById(R.id.ib_song_search);
        tvSearchTitle = view.findViewById(R.id.txt_search_title);
        actvSearch = view.findViewById(R.id.actv_song_search_track);
        rlSearch = view.findViewById(R.id.rl_song_search);
        btnSortList = view.findViewById(R.id.btn_sort_list);

        // The default content for the empty state. Its visibility is set by showEmptyState.
        ivNoData.setImageResource(R.drawable.ic_no_album);
        tvNoData.setText(R.string.tab_artist_no_artist);
        sortHelper = new SortMenuPopup(context);

        // The menu is anchored to the sort button, which showEmptyState hides while the list is
        // empty.
        btnSortList.setOnClickListener(v -> sortHelper.showSortMenu(btnSortList, "ARTIST"));
        view.findViewById(R.id.btn_clear_search_text).setOnClickListener(v -> onClearSearch());
        ibSearch.setOnClickListener(v -> onSearch());
        tvSearchTitle.setOnClickListener(v -> onSearch());
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text starts a search. onClearSearch setting the text to null
                // also lands here, with an empty query. searchQuery is updated first because
                // showArtists reads it to decide whether the title count changes.
                searchQuery = s.toString();
                presenter.searchArtists(searchQuery);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSearchTitle.setText(R.string.title_search_artist);
        actvSearch.setHint(R.string.title_search_artist);
        adapter = new ArtistAdapter(context, artists, this);
        rvArtists.setLayoutManager(new LinearLayoutManager(context));
        rvArtists.setAdapter(adapter);
        swipeRefreshArtists.setOnRefreshListener(() -> presenter.reloadArtists());
        setupSearch();
        // The spinner is turned on by hand, since no pull gesture started this first load.
        swipeRefreshArtists.setRefreshing(true);
        presenter.reloadArtists();
    }

    private void setupSearch() {
        // The keyboard starts hidden, and the search bar only opens through onSearch.
        MusicUtils.toggleKeyboard(getActivity(), false);
        // Tints the search box's background white.
        actvSearch.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        actvSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these keyboard actions searches the current text again, even though the text
            // watcher already searched on each change.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                presenter.searchArtists(actvSearch.getText().toString());
                UtilsLib.showOrHideKeyboard(getActivity(), false);
                // Focus goes back to the box 200 ms later, after the keyboard has been hidden.
                new Handler().postDelayed(() -> actvSearch.requestFocus(), 200);
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
    }

    private void showEmptyState(boolean show) {
        // Sorting is hidden while there is nothing to sort.
        btnSortList.setVisibility(show ? View.GONE : View.VISIBLE);
        tvNoData.setVisibility(show ? View.VISIBLE : View.GONE);
        ivNoData.setVisibility(show ? View.VISIBLE : View.GONE);
        llAdsContainerEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        // Each time the empty state appears, onVisible decides between the fallback ad and the
        // image.
        if (show) onVisible();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Any exception thrown while placing the ad is printed, and the screen carries on.
        try {
            if (AppConfig.ADS_ENABLED && isVisible()) {
                // While a details screen is open, that screen handles its own ad.
                if (detailsFragment != null) {
                    detailsFragment.onVisible();
                } else if (artists.isEmpty()) {
                    // The empty-state image gives way to the fallback ad once it has loaded.
                    if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null
                            && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                        ivNoData.setVisibility(View.GONE);
                        AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmpty);
                    } else {
                        ivNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showArtists(List<Artist> artistList) {
        // The swipe layout is looked up in onCreateView, so a result that arrives before then is
        // dropped.
        if (swipeRefreshArtists == null) return;
        swipeRefreshArtists.setRefreshing(false);
        artists.clear();
        // A null result is treated as an empty list.
        if (artistList != null) artists.addAll(artistList);
        adapter.notifyDataSetChanged();
        // While a query is active the title keeps its earlier count. For example, with 12 artists
        // loaded and 3 matching "ab", the title still reads "(12)".
        if (TextUtils.isEmpty(searchQuery)) {
            // With no query the count is appended, e.g. "Search artists (12)".
            String title = artists.isEmpty() ? context.getString(R.string.title_search_artist)
                    : context.getString(R.string.title_search_artist) + " (" + artists.size() + ")";
            tvSearchTitle.setText(title);
            actvSearch.setHint(title);
        }
        // An empty list here means either no artists at all or no match for the query.
        showEmptyState(artists.isEmpty());
    }

    /** A tap on the row opens the artist's details in the child container. */
    @Override
    public void onArtistMoreClick(Artist artist) {
        detailsFragment = ArtistDetailsFragment.newInstance(artist);
        // Added to the child fragment manager in the fr_artist_details container, under the tag
        // "ARTIST_DETAILS".
        FragmentHelper.addFragment(detailsFragment, true, "ARTIST_DETAILS", getChildFragmentManager(),
                R.id.fr_artist_details);
    }

    /** A tap on the more button opens the artist's popup menu. */
    @Override
    public void onArtistItemClick(View anchorView, Artist artist, int position) {
        if (artistMenu == null) {
            artistMenu = new PopupMenuHelper(context);
        }
        artistMenu.show(anchorView, artist);
    }

    private void onClearSearch() {
        // Clearing takes two steps. The first tap empties the text, which searches with an empty
        // query. A tap on the empty box then closes the bar and shows the title again.
        if (actvSearch.getText() == null || actvSearch.getText().toString().isEmpty()) {
            tvSearchTitle.setVisibility(View.VISIBLE);
            rlSearch.setVisibility(View.GONE);
            // Undoes the setClickable(false) that onSearch applies when it opens the bar.
            ibSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        } else {
            actvSearch.setText(null);
        }
    }

    private void onSearch() {
        // When the bar opens, the search icon is made unclickable. It stays that way until
        // onClearSearch closes the bar.
        if (rlSearch.getVisibility() == View.GONE) {
            rlSearch.setVisibility(View.VISIBLE);
            actvSearch.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            tvSearchTitle.setVisibility(View.GONE);
            ibSearch.setClickable(false);
        } else {
            rlSearch.setVisibility(View.GONE);
            tvSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @Override
    public synchronized boolean handleBackPress() {
        if (super.handleBackPress()) {
            // Once the base class reports the back press handled, the reference is dropped and
            // onVisible handles this list again.
            detailsFragment = null;
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
        // Stops late presenter results from reaching this destroyed view.
        presenter.detachView();
    }
}
