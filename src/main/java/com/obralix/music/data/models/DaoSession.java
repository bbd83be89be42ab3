/*
 * Holds one working set of DAOs over a shared database. The constructor copies each per-DAO config
 * from the map a DaoMaster supplies and applies the chosen identity scope to the copy. It then
 * builds each DAO on its config, with this session as owner, and registers each DAO under its
 * entity class. clear empties the identity scopes of those same six configs, dropping the cached
 * entities held for this session.
 */
package com.obralix.music.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of the master's configs; each holds the identity scope that its DAO
     * uses and that clear empties.
     */
    private final DaoConfig folderDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig playedPositionDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig songDaoConfig;

    private final FolderDao folderDao;
    private final HistoryDao historyDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final PlayedPositionDao playedPositionDao;
    private final PlaylistDao playlistDao;
    private final SongDao songDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config from the map is copied with clone() before initIdentityScope(type) is applied, so sessions built
        // from one DaoMaster with different types do not share that state.
        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, which FolderDao passes on to every Folder it loads in
        // attachEntity.
        folderDao = new FolderDao(folderDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);

        // Maps each entity class to its DAO, so session calls that take an entity can find the DAO
        // from the entity's class.
        registerDao(Folder.class, folderDao);
        registerDao(History.class, historyDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Song.class, songDao);
    }
    
    /**
     * Calls clearIdentityScope() on every config; each DAO class must be listed here as well as in the constructor.
     */
    public void clear() {
        folderDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        songDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DAO instance on every call for the life of this session.
     */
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
