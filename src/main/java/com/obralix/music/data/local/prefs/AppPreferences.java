/*
 * Static getter and setter pairs for app settings, each reading or writing one prefixed key
 * through SharedPreference and returning a default when the key is absent. Some values are kept as
 * text and rebuilt on read. Tab lists are stored as Arrays.toString text, sort choices as enum
 * text read back with valueOf, and backgrounds as drawable names turned into resource ids. The
 * current song is stored as Gson JSON and checked against its file on disk.
 */
package com.obralix.music.data.local.prefs;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.utils.PlayerBackgrounds;
import com.obralix.music.utils.MusicUtils;
import com.utility.SharedPreference;

import java.io.File;
import java.util.Arrays;

public class AppPreferences {

	public static void setTabsShowed(Context context, Integer[] tabs) {
		// Stored as Arrays.toString text, so {0, 2, 5} becomes "[0, 2, 5]", which getTabsShowed
		// parses back.
		SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproTAB_SHOWED", Arrays.toString(tabs));
	}

	public static Integer[] getTabsShowed(Context context) {
		// With nothing saved, all six tabs 0 through 5 are shown.
		String s = SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproTAB_SHOWED", "[0,1,2,3,4,5]");
		// Strips the brackets and splits on commas; trim then removes the space Arrays.toString
		// puts after each comma, so "[3, 1]" yields "3" and " 1", then 3 and 1.
		String[] temp = s.replace("[", "").replace("]", "").split(",");
		Integer[] tabs = new Integer[temp.length];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = Integer.parseInt(temp[i].trim());
		}
		// The result is always ascending whatever order was saved, so "[3, 1]" returns {1, 3}.
		Arrays.sort(tabs);
		return tabs;
	}

	public static void setFirstAppOpened(Context context, boolean isOpened) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproFIRST_APP_OPENED", isOpened);
	}

	public static boolean isFirstAppOpened(Context context) {
		// Defaults to true, so a fresh install counts as a first open until
		// setFirstAppOpened(false) is written.
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproFIRST_APP_OPENED", true);
	}

	public static void setSongSort(Context context, SongSort value) {
		// Stores the sort choice as the enum's toString text, which the getter turns back with
		// valueOf; the two must match for the value to round-trip.
		SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproSONG_SORT_BY", value.toString());
	}

	public static SongSort getSongSort(Context context) {
		// Defaults to NAME when unset. Stored text that matches no SongSort constant makes valueOf
		// throw IllegalArgumentException, and the same holds for the album, artist and playlist
		// getters.
		return SongSort.valueOf(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproSONG_SORT_BY", SongSort.NAME.toString()));
	}

	public static void setAlbumSort(Context context, AlbumSort value) {
		SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproALBUM_SORT_BY", value.toString());
	}

	public static AlbumSort getAlbumSort(Context context) {
		return AlbumSort.valueOf(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproALBUM_SORT_BY", AlbumSort.NAME.toString()));
	}

	public static void setArtistSort(Context context, ArtistSort value) {
		SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproARTIST_SORT_BY", value.toString());
	}

	public static ArtistSort getArtistSort(Context context) {
		return ArtistSort.valueOf(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproARTIST_SORT_BY", ArtistSort.NAME.toString()));
	}

	public static void setPlaylistSort(Context context, PlaylistSort value) {
		SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproPLAYLIST_SORT_BY", value.toString());
	}

	public static PlaylistSort getPlaylistSort(Context context) {
		return PlaylistSort.valueOf(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproPLAYLIST_SORT_BY", PlaylistSort.NAME.toString()));
	}

	public static void setSongSortAscending(Context context, boolean value) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproSONG_SORT_ASCENDING", value);
	}

	public static boolean isSongSortAscending(Context context) {
		// Each list sorts ascending until its flag is set to false.
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproSONG_SORT_ASCENDING", true);
	}

	public static void setAlbumSortAscending(Context context, boolean value) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproALBUM_SORT_ASCENDING", value);
	}

	public static boolean isAlbumSortAscending(Context context) {
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproALBUM_SORT_ASCENDING", true);
	}

	public static void setArtistSortAscending(Context context, boolean value) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproARTIST_SORT_ASCENDING", value);
	}

	public static boolean isArtistSortAscending(Context context) {
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproARTIST_SORT_ASCENDING", true);
	}

	public static void setPlaylistSortAscending(Context context, boolean value) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproPLAYLIST_SORT_ASCENDING", value);
	}

	public static boolean isPlaylistSortAscending(Context context) {
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproPLAYLIST_SORT_ASCENDING", true);
	}

	public static int getDefaultBackgroundPlayingPlayer(Context context) {
		// Holds a drawable name rather than an id, defaulting to "bg5"; MusicUtils.getDrawableId
		// resolves it to a resource id on each read.
		return MusicUtils.getDrawableId(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproDEFAULT_BACKGROUND_PLAYING_PLAYER", "bg5"), context);
	}

	public static void setDefaultBackgroundPlayingPlayer(Context context, int resId) {
		// Reverse lookup: finds resId in backgroundIds and saves the name at the same index in
		// backgroundNames, so the two arrays must stay parallel. An id not in the list writes
		// nothing and the previous choice stays.
		for (int i = 0; i < PlayerBackgrounds.backgroundIds.length; i++) {
			if (resId == PlayerBackgrounds.backgroundIds[i]) {
				SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproDEFAULT_BACKGROUND_PLAYING_PLAYER", PlayerBackgrounds.backgroundNames[i]);
				break;
			}
		}
	}

	public static long getTimerSong(Context context) {
		// Returns 0 when no timer value has been saved.
		return SharedPreference.getLong(context, "com.obralix.music.mp3.mp3playerproTIMER_SONG", 0);
	}

	public static void setTimerSong(Context context, long time) {
		SharedPreference.setLong(context, "com.obralix.music.mp3.mp3playerproTIMER_SONG", time);
	}

	public static boolean isGridAlbum(Context context) {
		// Albums show as a list, not a grid, until set.
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproGRID_ALBUM", false);
	}

	public static void setGridAlbum(Context context, boolean isGrid) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproGRID_ALBUM", isGrid);
	}

	public static void setOnOffHideSong(Context context, boolean isOnOff) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_HIDE_SONG", isOnOff);
	}

	public static boolean isOnOffHideSong(Context context) {
		// The hide-song switch defaults to off, and its duration below defaults to 3_000 when
		// unset.
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_HIDE_SONG", false);
	}

	public static void setDurationHideSong(Context context, long duration) {
		SharedPreference.setLong(context, "com.obralix.music.mp3.mp3playerproDURATION_HIDE_SONG", duration);
	}

	public static long getDurationHideSong(Context context) {

		return SharedPreference.getLong(context, "com.obralix.music.mp3.mp3playerproDURATION_HIDE_SONG", 3_000);
	}

	public static void setOnOffFadeVolume(Context context, boolean isOnOff) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_FADE_VOLUME", isOnOff);
	}

	public static boolean isOnOffFadeVolume(Context context) {
		// The fade, shake and lockscreen switches each default to off.
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_FADE_VOLUME", false);
	}

	public static void setOnOffShakeHand(Context context, boolean isOnOff) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_SHAKE_HAND", isOnOff);
	}

	public static boolean isOnOffShakeHand(Context context) {
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_SHAKE_HAND", false);
	}

	public static void setOnOffPlayLockscreen(Context context, boolean isOnOff) {
		SharedPreference.setBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_PLAY_LOCKSCREEN", isOnOff);
	}

	public static boolean isOnOffPlayLockscreen(Context context) {
		return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproON_OFF_PLAY_LOCKSCREEN", false);
	}

	public static boolean isSmartPlaylistShow(Context c) {
		// The smart playlist starts hidden; hideSmartPlaylist and showSmartPlaylist write false
		// and true to this same key.
		return SharedPreference.getBoolean(c, "com.obralix.music.mp3.mp3playerproSMART_PLAYLIST_SHOW", false);
	}

	public static void hideSmartPlaylist(Context c) {
		SharedPreference.setBoolean(c, "com.obralix.music.mp3.mp3playerproSMART_PLAYLIST_SHOW", false);
	}


	public static void showSmartPlaylist(Context c) {
		SharedPreference.setBoolean(c, "com.obralix.music.mp3.mp3playerproSMART_PLAYLIST_SHOW", true);
	}

	public static boolean isSavePlayedSong(Context c) {
		// Off unless enabled.
		return SharedPreference.getBoolean(c, "com.obralix.music.mp3.mp3playerproSAVE_PLAYED_SONG", false);
	}

	public static void setSavePlayedSong(Context c, boolean save) {
		SharedPreference.setBoolean(c, "com.obralix.music.mp3.mp3playerproSAVE_PLAYED_SONG", save);
	}

	public static void setCurrentSong(Context c, Song song) {
		// Serialises the whole Song to JSON with a new Gson each call; a null song is written as
		// the text "null", which getCurrentSong reads back as null and then falls back.
		SharedPreference.setString(c, "com.obralix.music.mp3.mp3playerproCURRENT_SONG", new GsonBuilder().create().toJson(song));
	}

	public static Song getCurrentSong(Context c) {
		// Null means no song has ever been saved.
		String json = SharedPreference.getString(c, "com.obralix.music.mp3.mp3playerproCURRENT_SONG", null);
		if (json != null) {
			Song song = new GsonBuilder().create().fromJson(json, Song.class);
			// The saved song is returned only if the file at song.data still exists. Otherwise, as
			// when nothing was saved, the result is whatever MusicPlayer.getCurrentSong() gives.
			if (song != null && new File(song.data).exists())
				return song;
			else return MusicPlayer.getCurrentSong();
		} else return MusicPlayer.getCurrentSong();

	}
}
