/*
 * Builds the main screen's pager pages from tab indexes saved in preferences. refreshVisibleTabs
 * turns those indexes into a list of titles, and getCount and getPageTitle read that list. getItem
 * maps each title back to one of six fragment types, creates each fragment at most once and reuses
 * it afterwards. If the saved tabs change, refreshVisibleTabs has to run again before the pager is
 * told of the change, or the count and titles stay stale.
 */
package com.obralix.music.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.playlist.list.PlaylistFragment;
import com.obralix.music.ui.settings.SettingsFragment;
import com.obralix.music.ui.songs.SongsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Every title from the titles array resource; getItem compares the visible titles against this
     * array by string equality.
     */
    private final String tabTitles[];
    /**
     * Titles of the tabs shown, in preference order; its size is the page count.
     */
    private List<String> visibleTitles = new ArrayList<>();

    /**
     * Cached page fragments, each null until getItem first returns that page.
     */
    private SongsFragment songsFragment;
    private AlbumFragment albumFragment;
    private ArtistFragment artistFragment;
    private PlaylistFragment playlistFragment;
    private FolderFragment folderFragment;
    private SettingsFragment settingsFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // The titles array is indexed by tab id; getItem() relies on indexes 0 to 5 matching the
        // fragment order below.
        tabTitles = context.getResources().getStringArray(R.array.titles);
        refreshVisibleTabs(context);
    }

    /**
     * Returns null until the settings page has been requested through getItem.
     */
    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    /**
     * Rebuilds the title list from the saved tab indexes and drops any index past the end of the
     * titles array. Example: saved indexes 0, 3 and 9 with six titles give two visible tabs,
     * titles 0 and 3.
     */
    public void refreshVisibleTabs(Context context) {
        visibleTitles.clear();
        Integer[] tabsPrefs = AppPreferences.getTabsShowed(context);
        for (int tabPosition : tabsPrefs) {
            if (tabTitles.length > tabPosition) {
                visibleTitles.add(tabTitles[tabPosition]);
            }
        }
    }

    // Removes the page at the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        finishUpdate((ViewGroup) null);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment of the visible tab at the given position
    @Override
    public Fragment getItem(int position) {
        // Matching is by title text, so if two titles in the array are equal the earlier branch
        // always wins. Example: visible tabs from indexes 0, 3 and 5 make position 1 the playlist
        // page. A title that matches none of the six returns null.
        if (visibleTitles.get(position).equals(tabTitles[0])) {
            return songsFragment == null ? (songsFragment = SongsFragment.newInstance()) : songsFragment;
        } else if (visibleTitles.get(position).equals(tabTitles[1])) {
            return albumFragment == null ? (albumFragment = AlbumFragment.newInstance()) : albumFragment;
        } else if (visibleTitles.get(position).equals(tabTitles[2])) {
            return artistFragment == null ? (artistFragment = ArtistFragment.newInstance()) : artistFragment;
        } else if (visibleTitles.get(position).equals(tabTitles[3])) {
            return playlistFragment == null ? (playlistFragment = PlaylistFragment.newInstance()) : playlistFragment;
        } else if (visibleTitles.get(position).equals(tabTitles[4])) {
            return folderFragment == null ? (folderFragment = FolderFragment.newInstance()) : folderFragment;
        } else if (visibleTitles.get(position).equals(tabTitles[5])) {
            return settingsFragment == null ? (settingsFragment = SettingsFragment.newInstance()) : settingsFragment;
        }
        return null;
    }

    // Title of the visible tab at the given position
    @Override
    public CharSequence getPageTitle(int position) {
        return visibleTitles.get(position);
    }

    // Number of visible tabs
    @Override
    public int getCount() {
        return visibleTitles.size();
    }

}
