/*
 * Stores and queries the music library through one greenDAO DaoSession: songs, the folders that
 * hold them, playlists and the join rows linking songs to playlists, play history, and saved
 * playback positions. Most methods check the session for null first and then do nothing or return
 * an empty list, null, EMPTY_SONG or a fixed boolean. Most writes post a MusicEvent on the default
 * EventBus, so subscribers can reload. Deleting songs or playlists removes their join rows in
 * follow-up calls. The filtered song queries share the time field, which each one refreshes from
 * AppPreferences before filtering by duration.
 */
package com.obralix.music.data.local.dao;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.music.nicatsoftpro.R;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.DaoSession;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.FolderDao;
import com.obralix.music.data.models.History;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.JoinSongWithPlayListDao;
import com.obralix.music.data.models.PlayedPosition;
import com.obralix.music.data.models.PlayedPositionDao;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.PlaylistDao;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.SongDao;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.utility.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class GreenDAOHelper {
    /**
     * Duration threshold for the filtered song queries: the hide-short-songs duration when that
     * preference is on, otherwise 0. Each of those queries rewrites it before building its query,
     * so a value left over from an earlier call never reaches a later one.
     */
    long time = 0;

    /**
     * Context used for preferences, string resources and file deletion.
     */
    private
    Context mContext;
    /**
     * Supplies every DAO used here; when null, most methods do nothing or return an empty or
     * default result.
     */
    private
    DaoSession mDaoSession;

    /**
     * A null session does not fail here; it turns the data methods into no-ops or empty results.
     */
    public GreenDAOHelper(Context context, DaoSession daoSession) {
        this.mContext = context;
        this.mDaoSession = daoSession;
    }

    /**
     * greenDAO's save inserts when the song has no key and updates the matching row when it has
     * one. Unlike most song writes here, no event is posted.
     */
    public void saveSong(Song song) {
        if (mDaoSession != null && song != null) {
            SongDao songDao = mDaoSession.getSongDao();
            songDao.save(song);
        }
    }

    /**
     * Updates the row matching the song's key, then posts SONG_LIST_CHANGED.
     */
    public void updateSong(Song song) {
        if (mDaoSession != null && song != null) {
            mDaoSession.getSongDao().update(song);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Before storing, links the song to a Folder row for its parent directory, creating and saving
     * one when no row has that path. If the directory is no longer on disk, the song keeps
     * whatever folder id it already had. insertOrReplace writes the row whether or not one with
     * the same key exists.
     */
    public void insertOrReplaceSong(Song song) {
        if (mDaoSession != null && song != null) {
            File file = (new File(song.data)).getParentFile();
            if (file.exists()) {
                //Folder
                Folder folder = getFolderByPath(file.getPath());
                if (folder == null) {
                    folder = new Folder(file.getName(), file.getPath(), file.lastModified());
                    // Saved through the DatabaseManager's helper. The insert gives the new folder
                    // its row id, which the next line copies into the song; if that save fails and
                    // is swallowed, the id stays unset.
                    DatabaseManager.getInstance().getDaoHelper().saveFolder(folder);
                }
                song.setFolderId(folder.getId());
            }

            SongDao songDao = mDaoSession.getSongDao();
            // Clears the song DAO's identity scope, so later loads build new Song objects instead
            // of returning instances cached before this write.
            songDao.detachAll();
            songDao.insertOrReplace(song);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Updates each song separately, not in one transaction, and posts a single SONG_LIST_CHANGED
     * at the end. A null or empty list does nothing and posts nothing.
     */
    public void updateSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                songDao.update(song);
            }
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    public void deleteAllSongs() {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            songDao.deleteAll();
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Removes rows whose audio file is no longer on disk. Only the song rows go, and their
     * playlist join rows stay in place. The event is posted whenever the table was non-empty, even
     * if no row was removed.
     */
    public void scanAndDeleteSongsDoestNotExist() {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            // Every stored song is checked, including songs hidden by the hide-short-songs
            // duration filter.
            List<Song> songs = songDao.loadAll();
            if (songs != null && !songs.isEmpty()) {
                for (Song song : songs) {
                    if (!(new File(song.getData())).exists()) {
                        DebugLog.logd("Delete song: " + song.getData());
                        songDao.delete(song);
                    }
                }
                EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * Merges rescanned songs with their stored rows, matched by file path, then writes the whole
     * list in one transaction. For a match it keeps the stored excludeOnlySongList, album name,
     * artist name and row id. Exclude is sticky: stored true with scanned false stays true, and
     * scanned true stays true either way. Copying the id makes saveInTx update the existing row
     * instead of inserting a duplicate. No event is posted.
     */
    public void saveSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                if (song != null) {
                    try {
                        // A failure while merging is logged, and the song is then saved with
                        // whatever values it held at that point.
                        Song oldSong = getSongByPath(song.getData());
                        if (oldSong != null) {
                            song.setExcludeOnlySongList(oldSong.getExcludeOnlySongList());


                            /*If the song is hidden from the previous scan then keep it hidden*/
                            if (!song.getExclude() && oldSong.getExclude()) {
                                song.setExclude(oldSong.getExclude());
                            }
                            song.setAlbumName(oldSong.getAlbumName());
                            song.setArtistName(oldSong.getArtistName());
                            song.setId(oldSong.getId());

                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }

            }
            songDao.saveInTx(songs);
        }
    }

    /**
     * Loads by primary key and gives null when no row has that key. EMPTY_SONG comes back only
     * when there is no session.
     */
    public Song getSong(long cursorId) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return songDao.load(cursorId);
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Returns EMPTY_SONG when there is no session, the path is null or empty, or the query throws,
     * and null when the query finds no row. limit(1) keeps unique() from throwing when several
     * rows share one path.
     */
    public Song getSongByPath(String path) {
        Song song = Song.EMPTY_SONG;
        if (mDaoSession != null) {
            if (path != null && !path.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                try {
                    song = songDao.queryBuilder()
                            .limit(1)
                            .where(SongDao.Properties.Data.eq(path))
                            .build()
                            .unique();
                } catch (Exception x) {

                }
            }
        }
        return song;
    }

    /**
     * Same lookup as getSongByPath but for folders, and every failure or miss returns null.
     */
    public Folder getFolderByPath(String path) {
        Folder folder = null;
        if (mDaoSession != null) {
            if (path != null && !path.isEmpty()) {
                FolderDao folderDao = mDaoSession.getFolderDao();
                try {
                    folder = folderDao.queryBuilder()
                            .limit(1)
                            .where(FolderDao.Properties.Path.eq(path))
                            .build()
                            .unique();
                } catch (Exception x) {

                }
            }
        }
        return folder;
    }

    /**
     * Folders holding at least one excluded song, found by an inner join on the songs' folder id;
     * distinct keeps a folder with many such songs to one entry. A folder with both excluded and
     * included songs is also returned by getIncludeFolder, and a folder with no songs by neither.
     */
    public List<Folder> getExcludeFolder() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            QueryBuilder<Folder> folderQueryBuilder = folderDao.queryBuilder().preferLocalizedStringOrder();
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true));

            return folderQueryBuilder.distinct().list();
        }
        return new ArrayList<>();
    }

    /**
     * True when the folder has at least one excluded song: it lists the matching folders and
     * checks for a non-empty result.
     */
    public boolean isExcludeFolder(long folderId) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            QueryBuilder<Folder> folderQueryBuilder = folderDao.queryBuilder().preferLocalizedStringOrder();
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.FolderId.eq(folderId));

            return folderQueryBuilder.distinct().list().size() > 0;
        }
        return false;
    }

    /**
     * Counterpart of getExcludeFolder: folders with at least one song whose exclude flag is false.
     */
    public List<Folder> getIncludeFolder() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            QueryBuilder<Folder> folderQueryBuilder = folderDao.queryBuilder().preferLocalizedStringOrder();
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false));
            return folderQueryBuilder.distinct().list();
        }
        return new ArrayList<>();
    }

    /**
     * Sets the exclude flag on every song with this folder id in one transaction, then posts
     * SONG_LIST_CHANGED. The folder row itself is not changed, and the folder must be non-null.
     */
    public void excludeFolder(Folder folder, boolean checked) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> songBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            songBuilder.where(SongDao.Properties.FolderId.eq(folder.getId()));

            List<Song> songLists = songBuilder.build().list();
            for (Song song : songLists) {
                song.setExclude(checked);
            }
            songDao.updateInTx(songLists);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Same as excludeFolder for several folders at once, gathering their ids into one IN
     * condition. Two folders holding 3 and 5 songs update 8 rows in one transaction, all to the
     * same flag.
     */
    public void excludeFolders(List<Folder> selectedFolders, boolean checked) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Long> folderIds = new ArrayList<>();
            for (Folder folder : selectedFolders) {
                folderIds.add(folder.getId());
            }
            QueryBuilder<Song> songBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            songBuilder.where(SongDao.Properties.FolderId.in(folderIds));

            List<Song> songLists = songBuilder.build().list();
            for (Song song : songLists) {
                song.setExclude(checked);
            }
            songDao.updateInTx(songLists);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * All songs longer than the threshold, by title ascending. There is no exclude condition, so
     * excluded songs are listed too. Because the test is strictly greater, a song of duration 0 is
     * dropped even when hiding is off and time is 0; with hiding on and a stored duration D, a
     * song of exactly D is dropped as well.
     */
    public List<Song> getSongList() {
        if (AppPreferences.isOnOffHideSong(mContext)) {
            time = AppPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return songDao.queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.Duration.gt(time))
                    .orderAsc(SongDao.Properties.Title)
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * Marks each song excluded and records whether the exclusion applies only to the song list.
     * saveInTx inserts any song that has no key and updates the rest, all in one transaction.
     */
    public void excludeSongs(List<Song> songs, boolean onlySongList) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(true);
                song.setExcludeOnlySongList(onlySongList);
            }
            songDao.saveInTx(songs);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Clears both exclude flags. This uses updateInTx rather than save, so the songs are expected
     * to be stored rows already.
     */
    public void includeSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(false);
                song.setExcludeOnlySongList(false);
            }
            songDao.updateInTx(songs);
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Songs that are not excluded and are longer than the threshold, ordered by the chosen field.
     * A null sort means NAME. The same sort-to-column mapping is repeated in every sorted song
     * query here, so a new SongSort value needs a branch in each of them.
     */
    public List<Song> getSongList(SongSort songSort, boolean isAscending) {
        if (AppPreferences.isOnOffHideSong(mContext)) {
            time = AppPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            // preferLocalizedStringOrder makes orderings on text columns such as Title use
            // locale-aware collation.
            QueryBuilder<Song> queryBuilder =
                    songDao.queryBuilder().preferLocalizedStringOrder().where(SongDao.Properties.Exclude.eq(false),
                            SongDao.Properties.Duration.gt(time));

            if (isAscending) {
                queryBuilder.orderAsc(sortProperty);
            } else {
                queryBuilder.orderDesc(sortProperty);
            }

            return queryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Excluded songs with no duration filter, so excluded short songs appear here even while
     * hidden elsewhere. Without preferLocalizedStringOrder, text columns sort by the database's
     * default collation.
     */
    public List<Song> getExcludeSongList(SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder =
                    songDao.queryBuilder().where(SongDao.Properties.Exclude.eq(true));

            if (isAscending) {
                queryBuilder.orderAsc(sortProperty);
            } else {
                queryBuilder.orderDesc(sortProperty);
            }

            return queryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Songs in one folder above the duration threshold; excluded songs are not filtered out.
     */
    public List<Song> getSongListInFolder(Long folderId, SongSort songSort, boolean isAscending) {
        if (AppPreferences.isOnOffHideSong(mContext)) {
            time = AppPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            // Detaching first makes this call return new Song objects read from the database
            // rather than instances cached by earlier loads.
            songDao.detachAll();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.where(SongDao.Properties.FolderId.eq(folderId), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                songQueryBuilder.orderAsc(sortProperty);
            } else {
                songQueryBuilder.orderDesc(sortProperty);
            }

            return songQueryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Songs of one album above the duration threshold; excluded songs are not filtered out.
     */
    public List<Song> getSongListInAlbum(String albumName, SongSort songSort, boolean isAscending) {
        if (AppPreferences.isOnOffHideSong(mContext)) {
            time = AppPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            // Every song here has the same album, so ordering by album would not separate them;
            // title order is used instead.
            if (songSort == SongSort.ALBUM) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.where(SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                songQueryBuilder.orderAsc(sortProperty);
            } else {
                songQueryBuilder.orderDesc(sortProperty);
            }

            return songQueryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * One song joined to the playlist, or null when it has none or there is no session. The query
     * has no ordering, so which song comes back is not fixed.
     */
    public Song getASongListOfPlaylist(Long playListId) {
        Song song = null;
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder().limit(1);
            songQueryBuilder.join(JoinSongWithPlayList.class,
                    JoinSongWithPlayListDao.Properties.SongId).where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId));

            return songQueryBuilder.build().unique();
        }
        return song;
    }

    /**
     * All songs of a playlist through the join table, with no exclude or duration filter. Being a
     * plain join, a song joined to the same playlist twice is listed twice.
     */
    public List<Song> getSongListOfPlaylist(Long playListId, SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.join(JoinSongWithPlayList.class,
                    JoinSongWithPlayListDao.Properties.SongId).where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId));

            if (isAscending) {
                songQueryBuilder.orderAsc(sortProperty);
            } else {
                songQueryBuilder.orderDesc(sortProperty);
            }

            return songQueryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Songs of one artist above the duration threshold; excluded songs are not filtered out.
     */
    public List<Song> getSongListOfArtist(String artistName, SongSort songSort, boolean isAscending) {
        if (AppPreferences.isOnOffHideSong(mContext)) {
            time = AppPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            // All songs here share the artist, so an artist sort falls back to title order.
            if (songSort == SongSort.ARTIST) {
                songSort = SongSort.NAME;
            }
            Property sortProperty = null;
            if (songSort == SongSort.NAME) {
                sortProperty = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sortProperty = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sortProperty = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sortProperty = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sortProperty = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.ArtistName.eq(artistName), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                queryBuilder.orderAsc(sortProperty);
            } else {
                queryBuilder.orderDesc(sortProperty);
            }
            return queryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * True when a folder row has exactly this path, and also when there is no session. limit(1)
     * keeps unique() from throwing on duplicate paths.
     */
    public boolean isExistFolder(String folderPath) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            Folder folder = folderDao.queryBuilder().limit(1)
                    .where(FolderDao.Properties.Path.eq(folderPath))
                    .build()
                    .unique();
            if (folder == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a song row has exactly this title, and also when there is no session.
     */
    public boolean isExistSongName(String songName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            Song song = songDao.queryBuilder().limit(1)
                    .where(SongDao.Properties.Title.eq(songName))
                    .build()
                    .unique();
            if (song == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes only the database row, not the audio file. It posts SONG_DELETED carrying the file
     * path as label, album as detail and artist as note, so listeners still get these values after
     * the row is gone, and then drops the song's playlist joins.
     */
    public void deleteSong(final Song song) {
        if (mDaoSession != null && song != null) {
            long songId = song.getId();
            mDaoSession.getSongDao().deleteByKey(song.getId());
            MusicEvent event = new MusicEvent(EventType.SONG_DELETED);
            event.setLabel(song.getData());
            event.setDetail(song.getAlbumName());
            event.setNote(song.getArtistName());
            EventBus.getDefault().post(event);

            deleteJoinPlayListBySongId(songId);
        }
    }

    /**
     * Deletes each song's file first and drops the row only when FileDeleteHelper reports success;
     * a song whose file could not be deleted keeps its row and joins. Of three songs where two
     * files are removed, two rows and their joins go and the third stays. Both events are posted
     * even when nothing was deleted.
     */
    public void deleteSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            List<Long> songIds = new ArrayList<>();
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {

                if (FileDeleteHelper.deleteFile(mContext, song.getData())) {
                    songIds.add(song.getId());
                    songDao.delete(song);
                }
            }
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));

            /*Delete join with playlist*/
            for (Long songId : songIds) {
                JoinSongWithPlayListDao joinSongWithPlayListDao =
                        mDaoSession.getJoinSongWithPlayListDao();
                List<JoinSongWithPlayList> joins =
                        joinSongWithPlayListDao.queryBuilder()
                                .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId))
                                .build()
                                .list();
                if (joins != null && !joins.isEmpty()) {
                    for (JoinSongWithPlayList join : joins) {
                        joinSongWithPlayListDao.delete(join);
                    }
                }
            }
            // Uses the fixed id 101 rather than one playlist's id, as saveJoins and
            // deleteJoinPlayListBySongId also do, since the removed joins may span several
            // playlists.
            MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
            event.setId(101L);
            EventBus.getDefault().post(event);
        }
    }

    //Playlist methods
    public void savePlayList(Playlist playlist) {
        // Inserts or updates by key, then posts PLAYLIST_LIST_CHANGED.
        if (mDaoSession != null && playlist != null) {
            mDaoSession.getPlaylistDao().save(playlist);
            EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Stored playlists other than the favorites row, ordered by the chosen field, with built-in
     * entries put in front. Each add at index 0 pushes earlier ones down, so with
     * hasDefaultPlayList and a favorites row the order is favorites, id -3, id -2, id -1, then the
     * stored playlists. The negative-id entries are built here from string resources and are not
     * saved.
     */
    public List<Playlist> getPlaylistList(PlaylistSort playlistSort, boolean isAscending, boolean hasDefaultPlayList) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();

            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }

            Property sortProperty = null;
            if (playlistSort == PlaylistSort.NAME) {
                sortProperty = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                sortProperty = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                sortProperty = PlaylistDao.Properties.Modified;
            }

            // Keeping the favorites row out of the sorted part lets it be placed first below.
            QueryBuilder<Playlist> queryBuilder =
                    playlistDao.queryBuilder().preferLocalizedStringOrder().where(PlaylistDao.Properties.Favorite.notEq(true));

            if (isAscending) {
                queryBuilder.orderAsc(sortProperty);
            } else {
                queryBuilder.orderDesc(sortProperty);
            }

            List<Playlist> playlists = queryBuilder.build().list();
            if (playlists == null) {
                playlists = new ArrayList<>();
            }
            Playlist playlist = getFavoritesPlaylist();
            if (hasDefaultPlayList) {
                playlists.add(0, new Playlist(-1L, mContext.getString(R.string.s_recently_played), false, 0, 0));
                playlists.add(0, new Playlist(-2L, mContext.getString(R.string.s_most_played), false, 0, 0));
                playlists.add(0, new Playlist(-3L, mContext.getString(R.string.s_recently_added), false, 0, 0));
            }
            if (playlist != null) {
                playlists.add(0, playlist);
            }
            return playlists;
        }
        return new ArrayList<>();
    }

    /**
     * Null when no row has that key or there is no session.
     */
    public Playlist getPlaylist(long playListId) {
        if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao().load(playListId);
        }
        return null;
    }

    /**
     * Looks up by exact name. unique() throws when two rows share the name; that is caught, so the
     * favorites check below still runs.
     */
    public Playlist getPlaylistByName(String playListName) {
        if (mDaoSession != null) {
            Playlist playlist = null;
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                playlist = playlistDao.queryBuilder()
                        .where(PlaylistDao.Properties.PlaylistName.eq(playListName))
                        .build()
                        .unique();
                if (playlist != null) {
                    return playlist;
                }
            } catch (Exception ex) {

            }
            // saveFavoritesPlaylist stores the favorites name with a timestamp suffix, so it never
            // equals the bare title; this maps the title, read with the saved locale, to the
            // favorites row.
            if (LocaleContextWrapper.wrapSavedLocale(mContext).getString(R.string.tab_favorite_title).equals(playListName)) {
                playlist = getFavoritesPlaylist();
            }
            return playlist;
        }
        return null;
    }

    /**
     * Returns the single row marked favorite. With none it returns null; with two or more unique()
     * throws and the catch also gives null, so at most one favorite row is expected.
     */
    public Playlist getFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();

            try {
                Playlist playlist = playlistDao.queryBuilder()
                        .where(PlaylistDao.Properties.Favorite.eq(true))
                        .build()
                        .unique();
                return playlist;
            } catch (Exception ex) {

            }

        }
        return null;
    }

    /**
     * Creates a new row on each call, without looking for an existing favorites playlist. The name
     * is the title plus the current time in milliseconds, so it never matches a lookup on the bare
     * title.
     */
    public void saveFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist playlist = new Playlist();
            playlist.setFavorite(true);
            playlist.setPlaylistName(mContext.getString(R.string.tab_favorite_title) + System.currentTimeMillis());
            playlistDao.save(playlist);
            EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Returns true whether or not anything was written.
     */
    public boolean updatePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            mDaoSession.getPlaylistDao().update(playlist);
            MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
            event.setId(playlist.getId());
            EventBus.getDefault().post(event);
        }
        return true;
    }

    /**
     * Returns true in every case; the id overload it calls also removes the playlist's joins.
     */
    public boolean deletePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            deletePlayList(playlist.getId());
        }
        return true;
    }

    /**
     * Deletes the row, posts PLAYLIST_LIST_CHANGED, then removes the playlist's join rows, which
     * posts PLAYLIST_CHANGED for this id if any existed. The songs themselves remain.
     */
    public void deletePlayList(long playlistId) {
        if (mDaoSession != null) {
            mDaoSession.getPlaylistDao().deleteByKey(playlistId);
            EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_LIST_CHANGED));

            deleteJoinPlayListByPlaylistId(playlistId);
        }
    }

    //Folder methods
    public void saveFolder(Folder folder) {
        // Save errors are printed and swallowed, and then no FOLDER_LIST_CHANGED is posted.
        if (mDaoSession != null && folder != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            try {
                folderDao.save(folder);
                EventBus.getDefault().post(new MusicEvent(EventType.FOLDER_LIST_CHANGED));
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Updates the row matching the folder's key and posts FOLDER_CHANGED.
     */
    public void updateFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            mDaoSession.getFolderDao().update(folder);
            EventBus.getDefault().post(new MusicEvent(EventType.FOLDER_CHANGED));
        }
    }

    public void deleteFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            deleteFolder(folder.getId());
        }
    }

    /**
     * Deletes the folder's songs through deleteSongs, which removes their audio files too, then
     * deletes the folder row even when some files could not be deleted and their song rows remain.
     */
    public void deleteFolder(long folderId) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            if (folderDao != null) {
                Folder folder = folderDao.load(folderId);
                List<Song> songs = folder.getSongList();
                deleteSongs(songs);
                folderDao.deleteByKey(folderId);
                EventBus.getDefault().post(new MusicEvent(EventType.FOLDER_LIST_CHANGED));
            }
        }
    }

    public Folder getFolder(long folderId) {
        if (mDaoSession != null) {
            return mDaoSession.getFolderDao().load(folderId);
        }
        return null;
    }

    /**
     * Removes folder rows only; songs keep the folder ids they held.
     */
    public void deleteAllFolders() {
        if (mDaoSession != null) {
            mDaoSession.getFolderDao().deleteAll();
            EventBus.getDefault().post(new MusicEvent(EventType.FOLDER_LIST_CHANGED));
        }
    }

    /**
     * All folders by name, using locale-aware collation.
     */
    public List<Folder> getFoldersList() {
        if (mDaoSession != null) {
            return mDaoSession.getFolderDao().queryBuilder()
                    .preferLocalizedStringOrder()
                    .orderAsc(FolderDao.Properties.Name)
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    //JoinSongWithPlayList
    public void saveJoin(JoinSongWithPlayList joinSongWithPlayList) {
        // The event carries the join's playlist id, naming the one playlist that changed.
        if (mDaoSession != null && joinSongWithPlayList != null) {
            mDaoSession.getJoinSongWithPlayListDao().save(joinSongWithPlayList);

            MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
            event.setId(joinSongWithPlayList.getPlaylistId());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Writes the whole list in one transaction. The event uses the fixed id 101 rather than a
     * playlist id, since the joins may span several playlists.
     */
    public void saveJoins(List<JoinSongWithPlayList> joinSongWithPlayList) {
        if (mDaoSession != null && joinSongWithPlayList != null && !joinSongWithPlayList.isEmpty()) {
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joinSongWithPlayList);

            MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
            event.setId(101L);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * True when a join row links the song to the playlist, and also when there is no session.
     * There is no limit, so two identical join rows make unique() throw, and nothing here catches
     * it.
     */
    public boolean isExistSongInPlayList(long songId, long playListId) {
        if (mDaoSession != null) {
            JoinSongWithPlayList joinSongWithPlayList = mDaoSession.getJoinSongWithPlayListDao().queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId), JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId)).build().unique();
            return joinSongWithPlayList != null;
        }
        return true;
    }

    /**
     * Does nothing when there is no favorites playlist or the song is not in it; the event is
     * posted only after an actual removal.
     */
    public void removeSongOutFavorite(long songId) {
        if (mDaoSession != null) {
            Playlist favoritesPlaylist = getFavoritesPlaylist();
            if (favoritesPlaylist == null) {
                return;
            }

            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            JoinSongWithPlayList joinSongWithPlayList =
                    joinSongWithPlayListDao.queryBuilder()
                            .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                                    JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritesPlaylist.getId()))
                            .build()
                            .unique();
            if (joinSongWithPlayList != null) {
                joinSongWithPlayListDao.delete(joinSongWithPlayList);
                MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
                event.setId(joinSongWithPlayList.getPlaylistId());
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Same as removeSongOutFavorite but for any playlist id.
     */
    public void removeSongOutPlaylist(long songId, long playListId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            JoinSongWithPlayList joinSongWithPlayList =
                    joinSongWithPlayListDao.queryBuilder()
                            .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                                    JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId))
                            .build()
                            .unique();
            if (joinSongWithPlayList != null) {
                joinSongWithPlayListDao.delete(joinSongWithPlayList);
                MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
                event.setId(joinSongWithPlayList.getPlaylistId());
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * False when there is no session, no favorites playlist, or no join row for the song.
     */
    public boolean isExistSongInFavorites(long songId) {
        if (mDaoSession != null) {
            Playlist favoritesPlaylist = getFavoritesPlaylist();
            if (favoritesPlaylist == null) {
                return false;
            }

            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            JoinSongWithPlayList joinSongWithPlayList =
                    joinSongWithPlayListDao.queryBuilder()
                            .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                                    JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritesPlaylist.getId()))
                            .build()
                            .unique();
            if (joinSongWithPlayList != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the song's joins one by one and posts a single PLAYLIST_CHANGED with id 101, only if
     * any existed.
     */
    public void deleteJoinPlayListBySongId(long songId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();

            List<JoinSongWithPlayList> joins =
                    joinSongWithPlayListDao.queryBuilder()
                            .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId))
                            .build()
                            .list();
            if (joins != null && !joins.isEmpty()) {
                for (JoinSongWithPlayList join : joins) {
                    joinSongWithPlayListDao.delete(join);
                }
                MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
                event.setId(101L);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Same as deleteJoinPlayListBySongId for one playlist; the event carries that playlist's id.
     */
    public void deleteJoinPlayListByPlaylistId(long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();

            List<JoinSongWithPlayList> joins =
                    joinSongWithPlayListDao.queryBuilder()
                            .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                            .build()
                            .list();
            if (joins != null && !joins.isEmpty()) {
                for (JoinSongWithPlayList join : joins) {
                    joinSongWithPlayListDao.delete(join);
                }
                MusicEvent event = new MusicEvent(EventType.PLAYLIST_CHANGED);
                event.setId(playlistId);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Goes through deleteSongs, so the artist's audio files are deleted along with their rows.
     * Returns true in all cases.
     */
    public boolean deleteArtist(String artistName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Song> songs = songDao.queryBuilder().where(SongDao.Properties.ArtistName.eq(artistName)).build().list();
            if (songs != null && !songs.isEmpty()) {
                deleteSongs(songs);
            }
        }
        return true;
    }

    /**
     * Same as deleteArtist but matched on album name, files included. Returns true in all cases.
     */
    public boolean deleteAlbum(String albumName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Song> songs =
                    songDao.queryBuilder()
                            .where(SongDao.Properties.AlbumName.eq(albumName))
                            .build()
                            .list();
            if (songs != null && !songs.isEmpty()) {
                deleteSongs(songs);
            }
        }
        return true;
    }

    //History methods
    public boolean isExistSongInHistory(long songId) {
        // limit(1) lets unique() succeed even if the song has several history rows.
        if (mDaoSession != null) {
            History history = mDaoSession.getHistoryDao().queryBuilder()
                    .limit(1).where(HistoryDao.Properties.SongId.eq(songId))
                    .build()
                    .unique();
            return history != null;
        }
        return false;
    }

    /**
     * The bulk delete runs directly against the table and leaves any loaded History objects
     * cached. clear() then empties the identity scope of every DAO in the session, not only
     * History, so later loads rebuild their objects.
     */
    public void deleteSongHistory(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(History.class)
                    .where(HistoryDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Replaces any earlier entry for the song with one stamped with the current time, so the song
     * keeps a single history row holding its latest play. The event posted is
     * PLAYLIST_LIST_CHANGED.
     */
    public void addSongHistory(long songId) {
        if (mDaoSession != null) {
            if (isExistSongInHistory(songId)) {
                deleteSongHistory(songId);
            }
            History history = new History(songId, System.currentTimeMillis());
            mDaoSession.getHistoryDao().save(history);
            EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Songs from history whose files still exist, sorted by sortSong. Any exception on the way
     * gives an empty list.
     */
    public List<Song> getSongListInHistory(SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            try {
                List<History> histories =
                        mDaoSession.getHistoryDao().queryBuilder()
                                .orderAsc(HistoryDao.Properties.TimePlayed).build()
                                .list();
                List<Long> songIds = new ArrayList<>();
                for (History history : histories) {
                    songIds.add(history.getSongId());
                }
                // This matches on the song key (Id). The result comes back in the song
                // query's own order, and sortSong reorders it afterwards, so the TimePlayed
                // ordering of histories does not carry over. A history entry whose song row is
                // gone simply yields no song.
                List<Song> songs = mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.Id.in(songIds)).list();

                // Walks backwards so removing index i never shifts an element that has not been
                // checked yet.
                for (int i = (songs.size() - 1); i >= 0; i--) {
                    if (!(new File(songs.get(i).data)).exists()) {
                        songs.remove(i);
                    }
                }
                return sortSong(songs, songSort, isAscending);
            } catch (Exception ex) {

            }
        }
        return new ArrayList<>();
    }

    /**
     * Runs the same history lookup and file check as getSongListInHistory, without sorting, so it
     * counts the songs that list would hold. Five history rows, one whose song row is gone and one
     * whose file is missing, give 3. Returns 0 with no session or on any exception.
     */
    public long getSongCountInHistory() {
        long count = 0;
        if (mDaoSession != null) {
            try {
                List<History> histories =
                        mDaoSession.getHistoryDao().queryBuilder()
                                .orderAsc(HistoryDao.Properties.TimePlayed).build()
                                .list();
                List<Long> songIds = new ArrayList<>();
                for (History history : histories) {
                    songIds.add(history.getSongId());
                }
                List<Song> songs = mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.Id.in(songIds)).list();

                for (int i = (songs.size() - 1); i >= 0; i--) {
                    if (!(new File(songs.get(i).data)).exists()) {
                        songs.remove(i);
                    }
                }
                count = songs.size();
            } catch (Exception ex) {

            }
        }
        return count;
    }

    //PlayedPosition
    public boolean isExistSongInPlayedPosition(long songId) {

        // limit(1) lets unique() succeed even if the song has several saved positions.
        if (mDaoSession != null) {
            PlayedPosition playedPosition = mDaoSession.getPlayedPositionDao().queryBuilder()
                    .limit(1)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .build()
                    .unique();
            return playedPosition != null;
        }
        return false;
    }

    /**
     * Same bulk delete and session-wide clear as deleteSongHistory.
     */
    public void deleteSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(PlayedPosition.class)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Empties all saved positions, whatever the save-played-song preference says.
     */
    public void clearSongInPlayedPosition() {
        if (mDaoSession != null) {
            mDaoSession.getPlayedPositionDao().deleteAll();
        }
    }

    /**
     * Does nothing while the save-played-song preference is off. Otherwise replaces any saved
     * position for the song, so one row holds the latest value.
     */
    public void addSongInPlayedPosition(long songId, long timeFinished) {
        if (AppPreferences.isSavePlayedSong(mContext)) {
            if (mDaoSession != null) {
                if (isExistSongInPlayedPosition(songId)) {
                    deleteSongInPlayedPosition(songId);
                }
                PlayedPosition playedPosition = new PlayedPosition(songId, timeFinished);
                mDaoSession.getPlayedPositionDao().save(playedPosition);
            }
        }
    }

    /**
     * in with a single value matches like eq, and QueryBuilder.unique() builds the query itself.
     * Returns 0 when nothing is saved, on any error, or with no session.
     */
    public long getPlayedPosition(long songId) {
        if (mDaoSession != null) {
            try {
                PlayedPosition playedPosition =
                        mDaoSession.getPlayedPositionDao().queryBuilder()
                                .limit(1).where(PlayedPositionDao.Properties.SongId.in(new Object[]{songId})).unique();
                if (playedPosition != null) {
                    return playedPosition.getTimeFinished();
                }
            } catch (Exception ex) {

            }

        }
        return 0;
    }

    //Utils
    private List<Song> sortSong(List<Song> songList, SongSort songSort, boolean isAscending) {
        // Sorts the list in place and returns the same list. Keeping the difference in a long and
        // returning only its sign avoids truncating it to int. Ascending negates first: titles a
        // and b give compareTo -1, negated to 1, mapped to -1, so a goes first; descending keeps
        // -1, which maps to 1 and puts a after b.
        Collections.sort(songList, new Comparator<Song>() {
            @Override
            public int compare(Song song1, Song song2) {
                // A null or unlisted sort leaves time at 0 for every pair, and since
                // Collections.sort is stable the list keeps its input order.
                long time = 0;
                if (songSort == SongSort.NAME) {
                    // A song with a null title throws here, and the caller's catch then
                    // returns an empty list. Null album and artist names compare as empty.
                    time = song1.title.compareTo(song2.title);
                } else if (songSort == SongSort.ALBUM) {
                    time = compareName(song1.albumName, song2.albumName);
                } else if (songSort == SongSort.ARTIST) {
                    time = compareName(song1.artistName, song2.artistName);
                } else if (songSort == SongSort.DURATION) {
                    // Durations and dates compare by subtraction: 3000 against 5000 gives -2000,
                    // which puts the shorter song first when ascending.
                    time = song1.duration - song2.duration;
                } else if (songSort == SongSort.DATE_MODIFIED) {
                    time = song1.dateModified - song2.dateModified;
                }
                if (isAscending) {
                    time = -time;
                }
                return time > 0 ? -1 : time < 0 ? 1 : 0;
            }
        });
        return songList;
    }

    /** Compares two names, with a null name sorting as empty. */
    public static int compareName(String name1, String name2) {
        // Uses String.compareTo, so ordering is by UTF-16 code units and case-sensitive: "Zed"
        // sorts before "abc".
        return (name1 == null ? "" : name1).compareTo(name2 == null ? "" : name2);
    }

}
