/*
 * Wraps one SQLiteOpenHelper over the tables a subclass supplies. Each table migrates when the
 * file is created and again on every writable open, where it also drops its temporary rows, and a
 * higher stored version is passed to upgrade.
 */
package com.lanlazo.sdk.transfer.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite database file made of the tables that createTables returns. Opening it creates missing
 * tables, lets each table migrate its columns and drop its temporary rows; a version change calls
 * upgrade.
 */
public abstract class Database {
    private final Table[] tables;
    private final SQLiteOpenHelper helper;

    public Database(Context context, String name) {
        // createTables and getVersion run inside this constructor, before a subclass's own field
        // initialisers, so they cannot rely on those fields.
        tables = createTables(context);
        helper = new SQLiteOpenHelper(context, name, null, getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Table table : tables) {
                    table.migrate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                // A read-only open skips both steps, since both write.
                if (!db.isReadOnly()) {
                    for (Table table : tables) {
                        table.migrate(db);
                        table.deleteTemporary(db);
                    }
                }
            }
        };
    }

    protected abstract Table[] createTables(Context context);

    public abstract int getVersion();

    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public Table getTable(int index) {
        return tables[index];
    }

    public SQLiteDatabase getWritableDatabase() {
        // The file is opened, and the callbacks above run, on the first call here rather than in
        // the constructor.
        return helper.getWritableDatabase();
    }

    public void release() {
        helper.close();
    }
}
