/*
 * Shows a sort popup for one list tab, anchored to a view, with radio options for that tab's sort
 * keys and an ascending checkbox. Each call to showSortMenu inflates a new layout, hides the other
 * tabs' sections and sets the radios and checkbox from AppPreferences. Clicking an option stores
 * the key in AppPreferences, posts the tab's event through SortEventSender and dismisses the
 * popup; toggling the checkbox does the same with the tab's ascending flag. The selection booleans
 * and ascending are refilled from preferences on every show, so preferences hold the state between
 * popups.
 */
package com.obralix.music.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;

public class SortMenuPopup {

    private Context context;
    /**
     * Only the latest popup is kept; showSortMenu dismisses it before opening another, and every
     * listener dismisses it after acting.
     */
    private PopupWindow popupWindow;
    /**
     * One section per tab; updateTabVisibility leaves only the section for the current tag
     * visible.
     */
    private LinearLayout songLayout, albumLayout, artistLayout, playlistLayout;
    /**
     * Filled by loadSortSelections and copied into the radios by restoreSelections; clicks change
     * preferences and radios but not these flags, which are refreshed on the next show.
     */
    private boolean songNameSelected = false;
    private boolean songArtistSelected = false;
    private boolean songAlbumSelected = false;
    private boolean songDurationSelected = false;
    private boolean songDateModifiedSelected = false;
    private boolean albumNameSelected = false;
    private boolean albumTracksSelected = false;
    private boolean artistNameSelected = false;
    private boolean artistAlbumsSelected = false;
    private boolean artistTracksSelected = false;
    private boolean playlistNameSelected = false;
    private boolean playlistDateAddedSelected = false;
    private boolean playlistDateModifiedSelected = false;
    /**
     * Reassigned on each show; the listeners read these fields, so they act on the radios of the
     * latest inflated layout.
     */
    private RadioButton songTitleRadio, songAlbumRadio, songArtistRadio, songDurationRadio, songDateModifiedRadio;
    private RadioButton albumNameRadio, albumTracksRadio;
    private RadioButton artistNameRadio, artistAlbumsRadio, artistTracksRadio;
    private RadioButton playlistNameRadio, playlistDateAddedRadio, playlistDateModifiedRadio;
    /**
     * Ascending flag for the tab being shown, loaded by loadAscending and flipped by the checkbox;
     * with an unknown tag it keeps its last value, false at first.
     */
    private boolean ascending = false;
    private SortEventSender sortEventSender;

    public SortMenuPopup(Context context) {
        this.context = context;
        // The sender is created once and shared by every listener of every popup this instance
        // shows.
        sortEventSender = new SortEventSender(this.context);
    }


    // Shows the popup below the anchor when there is not enough room above it, otherwise above it.
    private void showAnchored(View anchor, View attachedView) {
        // Setting a background drawable lets the outside-touchable popup be dismissed by a touch
        // outside it; transparent keeps the layout's own look.
        popupWindow = new PopupWindow(attachedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both arrow views must exist in the inflated layout; a missing one makes setVisibility
        // throw NullPointerException.
        ImageView arrowUp = (ImageView) attachedView.findViewById(R.id.pw_song_arrow_up);
        ImageView arrowDown = (ImageView) attachedView.findViewById(R.id.pw_song_arrow_down);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates of the anchor, so its top and bottom can be compared with the display
        // height.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // The context must be an Activity for the cast below; any other Context throws
        // ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Four times the one-item threshold is used as the room the popup needs above the anchor;
        // marginWidth is how far the popup overlaps the anchor at the arrow.
        int popupWidth = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int marginWidth = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Example: with a 48px threshold the needed room is 192px; an anchor 56px tall with its
        // top at 200 gives 200 < 248, so the popup opens below with the up arrow.
        if (anchorRect.top < (popupWidth + anchor.getHeight())) {
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            // With TOP gravity y counts down from the screen top, so the popup starts marginWidth
            // above the anchor's bottom; x moves it in from the right edge by half the anchor
            // width.
            popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, anchor.getWidth() / 2, anchorRect.bottom - marginWidth);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.GONE);
            // With BOTTOM gravity y counts up from the screen bottom: for a 1920px display, anchor
            // top 1500 and margin 20, y is 400, putting the popup's bottom edge at 1520, just
            // inside the anchor.
            popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, anchor.getWidth() / 2, metrics.heightPixels - anchorRect.top - marginWidth);
        }
    }

    public void showSortMenu(View v, final String tabTag) {
        // Closes a popup still open from an earlier call so two never stack.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Inflated without a parent; PopupWindow hosts the view, so the root's layout params from
        // XML are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_sort, null);
        // The popup is already on screen when the views below are looked up and given their state.
        showAnchored(v, view);

        songLayout = (LinearLayout) view.findViewById(R.id.ll_layout_menu_song);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_layout_menu_album);
        artistLayout = (LinearLayout) view.findViewById(R.id.ll_layout_menu_artists);
        playlistLayout = (LinearLayout) view.findViewById(R.id.ll_layout_menu_playlist);
        songTitleRadio = (RadioButton) view.findViewById(R.id.rb_sort_title);
        songAlbumRadio = (RadioButton) view.findViewById(R.id.rb_sort_album);
        songArtistRadio = (RadioButton) view.findViewById(R.id.rb_sort_artists);
        songDurationRadio = (RadioButton) view.findViewById(R.id.rb_sort_duration);
        albumNameRadio = (RadioButton) view.findViewById(R.id.rb_sort_album_albums);
        albumTracksRadio = (RadioButton) view.findViewById(R.id.rb_sort_no_tracks_albums);
        artistNameRadio = (RadioButton) view.findViewById(R.id.rb_sort_artist_artists);
        artistAlbumsRadio = (RadioButton) view.findViewById(R.id.rb_no_of_album_artist);
        artistTracksRadio = (RadioButton) view.findViewById(R.id.rb_no_of_tracks_artist);
        playlistNameRadio = (RadioButton) view.findViewById(R.id.rb_sort_playlist);
        playlistDateAddedRadio = (RadioButton) view.findViewById(R.id.rb_sort_date_added);
        playlistDateModifiedRadio = (RadioButton) view.findViewById(R.id.rb_sort_date_modified);
        songDateModifiedRadio = (RadioButton) view.findViewById(R.id.rb_sort_song_date_modified);
        // Held final so the listener below can set it again after flipping the field.
        final CheckBox ascendingCheckBox = (CheckBox) view.findViewById(R.id.chk_ascending);

        // Order matters: sections are hidden first, loadSortSelections must run before
        // restoreSelections copies its flags, and loadAscending before the checkbox is set.
        updateTabVisibility(tabTag);
        loadSortSelections();
        loadAscending(tabTag);

        ascendingCheckBox.setChecked(ascending);
        restoreSelections();

        // Every option listener checks its own radio and clears only its tab's other radios,
        // writes the key with AppPreferences before posting, so a receiver reading preferences on
        // the event finds the new key, then dismisses.
        songTitleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songTitleRadio.setChecked(true);
                songAlbumRadio.setChecked(false);
                songArtistRadio.setChecked(false);
                songDurationRadio.setChecked(false);
                songDateModifiedRadio.setChecked(false);
                AppPreferences.setSongSort(context, SongSort.NAME);
                sortEventSender.postSongNameSort();
                popupWindow.dismiss();
            }
        });

        songArtistRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songTitleRadio.setChecked(false);
                songArtistRadio.setChecked(true);
                songAlbumRadio.setChecked(false);
                songDurationRadio.setChecked(false);
                songDateModifiedRadio.setChecked(false);
                AppPreferences.setSongSort(context, SongSort.ARTIST);
                sortEventSender.postSongArtistSort();
                popupWindow.dismiss();
            }
        });

        songAlbumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songTitleRadio.setChecked(false);
                songAlbumRadio.setChecked(true);
                songArtistRadio.setChecked(false);
                songDurationRadio.setChecked(false);
                songDateModifiedRadio.setChecked(false);
                AppPreferences.setSongSort(context, SongSort.ALBUM);
                sortEventSender.postSongAlbumSort();
                popupWindow.dismiss();
            }
        });

        songDurationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songTitleRadio.setChecked(false);
                songAlbumRadio.setChecked(false);
                songArtistRadio.setChecked(false);
                songDurationRadio.setChecked(true);
                songDateModifiedRadio.setChecked(false);
                AppPreferences.setSongSort(context, SongSort.DURATION);
                sortEventSender.postSongDurationSort();
                popupWindow.dismiss();
            }
        });

        // Like every song option, this posts SONG_SORT through the sender, here via
        // postSongDurationSort.
        songDateModifiedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songTitleRadio.setChecked(false);
                songAlbumRadio.setChecked(false);
                songArtistRadio.setChecked(false);
                songDurationRadio.setChecked(false);
                songDateModifiedRadio.setChecked(true);
                AppPreferences.setSongSort(context, SongSort.DATE_MODIFIED);
                sortEventSender.postSongDurationSort();
                popupWindow.dismiss();
            }
        });

        // Album options each set one of the two album radios and the AlbumSort preference, then
        // post ALBUM_SORT.
        albumNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumNameRadio.setChecked(true);
                albumTracksRadio.setChecked(false);
                AppPreferences.setAlbumSort(context, AlbumSort.NAME);
                sortEventSender.postAlbumNameSort();
                popupWindow.dismiss();
            }
        });

        albumTracksRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumNameRadio.setChecked(false);
                albumTracksRadio.setChecked(true);
                AppPreferences.setAlbumSort(context, AlbumSort.NO_OF_TRACKS);
                sortEventSender.postAlbumTracksSort();
                popupWindow.dismiss();
            }
        });

        artistNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameRadio.setChecked(true);
                artistAlbumsRadio.setChecked(false);
                artistTracksRadio.setChecked(false);
                AppPreferences.setArtistSort(context, ArtistSort.NAME);
                sortEventSender.postArtistNameSort();
                popupWindow.dismiss();
            }
        });

        artistAlbumsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameRadio.setChecked(false);
                artistAlbumsRadio.setChecked(true);
                artistTracksRadio.setChecked(false);
                AppPreferences.setArtistSort(context, ArtistSort.NO_OF_ALBUMS);
                sortEventSender.postArtistAlbumsSort();
                popupWindow.dismiss();
            }
        });

        artistTracksRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameRadio.setChecked(false);
                artistAlbumsRadio.setChecked(false);
                artistTracksRadio.setChecked(true);
                AppPreferences.setArtistSort(context, ArtistSort.NO_OF_TRACKS);
                sortEventSender.postArtistTracksSort();
                popupWindow.dismiss();
            }
        });

        // Playlist options follow the same pattern with three radios and PlaylistSort, posting
        // PLAYLIST_SORT.
        playlistNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistNameRadio.setChecked(true);
                playlistDateAddedRadio.setChecked(false);
                playlistDateModifiedRadio.setChecked(false);
                AppPreferences.setPlaylistSort(context, PlaylistSort.NAME);
                sortEventSender.postPlaylistNameSort();
                popupWindow.dismiss();
            }
        });

        playlistDateAddedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playlistNameRadio.setChecked(false);
                playlistDateAddedRadio.setChecked(true);
                playlistDateModifiedRadio.setChecked(false);
                AppPreferences.setPlaylistSort(context, PlaylistSort.DATE_ADDED);
                sortEventSender.postPlaylistDateAddedSort();
                popupWindow.dismiss();
            }
        });

        playlistDateModifiedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playlistNameRadio.setChecked(false);
                playlistDateAddedRadio.setChecked(false);
                playlistDateModifiedRadio.setChecked(true);

                AppPreferences.setPlaylistSort(context, PlaylistSort.DATE_MODIFIED);
                sortEventSender.postPlaylistDateModifiedSort();
                popupWindow.dismiss();
            }
        });
        // The CheckBox has toggled itself before onClick runs; flipping the field and calling
        // setChecked leave both at the same new value. The flag is saved for the tab and then the
        // tab's event is posted; with an unknown tag nothing is saved or posted, but the field
        // still flips.
        ascendingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascending = !ascending;
                ascendingCheckBox.setChecked(ascending);
                saveAscending(tabTag, ascending);
                sortEventSender.postSortForTab(tabTag);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Writes to the preference of the matching tab only; an unknown tag writes nothing. The tag is
     * logged on every call.
     */
    private void saveAscending(String tag, boolean ascending) {
        if (tag.equals("SONG")) {
            AppPreferences.setSongSortAscending(context, ascending);
        }
        Log.d("devlog", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) {
            AppPreferences.setAlbumSortAscending(context, ascending);
        }

        if (tag.equals("ARTIST")) {
            AppPreferences.setArtistSortAscending(context, ascending);
        }

        if (tag.equals("PLAYLIST")) {
            AppPreferences.setPlaylistSortAscending(context, ascending);
        }
    }

    /**
     * Reads the matching tab's flag; an unknown tag leaves ascending as it was, which is false on
     * a new instance.
     */
    private void loadAscending(String tag) {
        Log.d("devlog", "checkSortAscendingByTab :: " + tag);
        if (tag.equals("SONG")) {
            ascending = AppPreferences.isSongSortAscending(context);
        }

        if (tag.equals("ALBUM")) {
            ascending = AppPreferences.isAlbumSortAscending(context);
        }

        if (tag.equals("ARTIST")) {
            ascending = AppPreferences.isArtistSortAscending(context);
        }

        if (tag.equals("PLAYLIST")) {
            ascending = AppPreferences.isPlaylistSortAscending(context);
        }
    }

    /**
     * Each tab's preference holds one key, so at most one radio per tab ends up checked, and none
     * if the stored key matches no option. Hidden tabs' radios are set too.
     */
    private void restoreSelections() {
        songTitleRadio.setChecked(songNameSelected);
        songAlbumRadio.setChecked(songAlbumSelected);
        songArtistRadio.setChecked(songArtistSelected);
        songDurationRadio.setChecked(songDurationSelected);
        songDateModifiedRadio.setChecked(songDateModifiedSelected);
        albumNameRadio.setChecked(albumNameSelected);
        albumTracksRadio.setChecked(albumTracksSelected);
        artistNameRadio.setChecked(artistNameSelected);
        artistAlbumsRadio.setChecked(artistAlbumsSelected);
        artistTracksRadio.setChecked(artistTracksSelected);
        playlistNameRadio.setChecked(playlistNameSelected);
        playlistDateAddedRadio.setChecked(playlistDateAddedSelected);
        playlistDateModifiedRadio.setChecked(playlistDateModifiedSelected);
    }

    /**
     * The checks exclude each other, so one section is shown; an unknown tag changes no
     * visibility, leaving the layout's defaults.
     */
    private void updateTabVisibility(String tag) {
        if (tag.equals("SONG")) {
            songLayout.setVisibility(View.VISIBLE);
            playlistLayout.setVisibility(View.GONE);
            artistLayout.setVisibility(View.GONE);
            albumLayout.setVisibility(View.GONE);
        }

        if (tag.equals("ALBUM")) {
            songLayout.setVisibility(View.GONE);
            albumLayout.setVisibility(View.VISIBLE);
            artistLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
        }

        if (tag.equals("ARTIST")) {
            songLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.GONE);
            artistLayout.setVisibility(View.VISIBLE);
            albumLayout.setVisibility(View.GONE);
        }

        if (tag.equals("PLAYLIST")) {
            songLayout.setVisibility(View.GONE);
            playlistLayout.setVisibility(View.VISIBLE);
            artistLayout.setVisibility(View.GONE);
            albumLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Reads each preference once per flag it fills; example: a stored song sort of ALBUM sets
     * songAlbumSelected and clears the other four song flags. A null from a getter throws at
     * equals.
     */
    private void loadSortSelections() {
        songNameSelected = AppPreferences.getSongSort(context).equals(SongSort.NAME);
        songAlbumSelected = AppPreferences.getSongSort(context).equals(SongSort.ALBUM);
        songArtistSelected = AppPreferences.getSongSort(context).equals(SongSort.ARTIST);
        songDurationSelected = AppPreferences.getSongSort(context).equals(SongSort.DURATION);
        songDateModifiedSelected = AppPreferences.getSongSort(context).equals(SongSort.DATE_MODIFIED);
        albumNameSelected = AppPreferences.getAlbumSort(context).equals(AlbumSort.NAME);
        albumTracksSelected = AppPreferences.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);
        artistNameSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NAME);
        artistAlbumsSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        artistTracksSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);
        playlistNameSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.NAME);
        playlistDateAddedSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        playlistDateModifiedSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);
    }


}
