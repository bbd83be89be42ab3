package com.obralix.music.data.models;

import java.util.Map;

import org.greenrobot.a.c.d;
import org.greenrobot.a.c_2;
import org.greenrobot.a.d.a_2;

/**
 * Holds one DAO per entity, each with its own copy of the shared config so scope state is kept per
 * session.
 */
public class DaoSession extends c_2 {

    private final a_2 folderDaoConfig;
    private final a_2 historyDaoConfig;
    private final a_2 joinSongWithPlayListDaoConfig;
    private final a_2 playedPositionDaoConfig;
    private final a_2 playlistDaoConfig;
    private final a_2 songDaoConfig;

    private final FolderDao folderDao;
    private final HistoryDao historyDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final PlayedPositionDao playedPositionDao;
    private final PlaylistDao playlistDao;
    private final SongDao songDao;

    public DaoSession(org.greenrobot.a.b.a_2 db, d type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // The config from the map is copied with a() before a(type) is applied, so sessions built
        // from one DaoMaster with different types do not share that state.
        folderDaoConfig = daoConfigMap.get(FolderDao.class).a();
        folderDaoConfig.a(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).a();
        historyDaoConfig.a(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).a();
        joinSongWithPlayListDaoConfig.a(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).a();
        playedPositionDaoConfig.a(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).a();
        playlistDaoConfig.a(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).a();
        songDaoConfig.a(type);

        // The configs must be prepared before the DAOs are built, since each DAO takes its config
        // at construction.
        folderDao = new FolderDao(folderDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);

        registerDao(Folder.class, folderDao);
        registerDao(History.class, historyDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Song.class, songDao);
    }
    
    /**
     * Calls c() on every config; each DAO class must be listed here as well as in the constructor.
     */
    public void clear() {
        folderDaoConfig.c();
        historyDaoConfig.c();
        joinSongWithPlayListDaoConfig.c();
        playedPositionDaoConfig.c();
        playlistDaoConfig.c();
        songDaoConfig.c();
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

}
