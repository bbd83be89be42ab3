/*
 * Applies schema migrations when GreenDAO reports an upgrade. onUpgrade runs, in ascending version
 * order, each migration whose version is above the stored old version. For example, a database
 * upgraded from version 1 gets the History and PlayedPosition tables from MigrationV2.
 */
package com.obralix.music.data.local.dao;

import android.content.Context;

import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.PlayedPositionDao;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

	public DatabaseUpgradeHelper(Context context, String name) {
		super(context, name);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		List<Migration> migrations = getMigrations();
		for (Migration migration : migrations) {
			// Only oldVersion is compared and newVersion is ignored. oldVersion 1 runs
			// MigrationV2, while oldVersion 2 or higher skips it.
			if (oldVersion < migration.getVersion())
				migration.runMigration(db);
		}
	}

	private List<Migration> getMigrations() {
		List<Migration> migrations = new ArrayList<>();
		migrations.add(new MigrationV2());
		// Sorting by getVersion keeps migrations ascending even if they are added out of order, so
		// later schema steps run after the ones they build on.
		Collections.sort(migrations, new Comparator<Migration>() {
			@Override
			public int compare(Migration m1, Migration m2) {
				return m1.getVersion().compareTo(m2.getVersion());
			}
		});
		return migrations;
	}

	private interface Migration {

		Integer getVersion();

		void runMigration(Database db);
	}

	private static class MigrationV2 implements Migration {

		@Override
		public Integer getVersion() {
			return 2;
		}

		@Override
		public void runMigration(Database db) {
			// Create the History and PlayedPosition tables
			HistoryDao.createTable(db, false);
			PlayedPositionDao.createTable(db, false);
		}
	}
}
