/*
 * Opens the "local-music-db" GreenDAO database and hands out a GreenDAOHelper built on its
 * session, through one lazily created shared instance. Call init before use, since until then
 * getDaoHelper returns null. init calls release first, and release closes the open helper, clears
 * the session, closes the database and drops the helper.
 */
package com.obralix.music.data;

import android.content.Context;

import com.obralix.music.data.local.dao.DatabaseUpgradeHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {

    private static DatabaseManager instance;
    private Context context;

    private DatabaseUpgradeHelper upgradeHelper;
    private DaoSession session;
    private Database database;
    private GreenDAOHelper daoHelper;


    /**
     * Creates the instance on first call but does not open the database; that only happens in
     * init.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public GreenDAOHelper getDaoHelper() {
        return daoHelper;
    }

    public void init(Context context) {
        // Closes any earlier setup, so a second init does not leave the previous database open.
        release();
        this.context = context;
        upgradeHelper = new DatabaseUpgradeHelper(context.getApplicationContext(), "local-music-db");
        database = upgradeHelper.getWritableDb();
        session = new DaoMaster(database).newSession();
        daoHelper = new GreenDAOHelper(context.getApplicationContext(), session);
    }

    public void release() {
        // A null context means not initialised, so release before init, or a second release, does
        // nothing.
        if (context == null) {
            return;
        }
        context = null;
        if (upgradeHelper != null) {
            upgradeHelper.close();
            upgradeHelper = null;
        }
        if (session != null) {
            session.clear();
            session = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
        daoHelper = null;
    }
}
