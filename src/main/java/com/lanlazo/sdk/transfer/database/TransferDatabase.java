/*
 * Defines the transfer database with five tables, reports schema version 1 and has an upgrade hook
 * that does nothing.
 */
package com.lanlazo.sdk.transfer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;

public class TransferDatabase extends Database {
    public TransferDatabase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Table[] createTables(Context context) {
        // The getters below fetch tables by position in this array, so indices 0, 2, 3 and 4 must
        // keep matching their casts; index 1 holds MyDevicesTable, which has no getter.
        return new Table[] {
                new FileHistoryTable(this),
                new MyDevicesTable(this),
                new ReceivedKeysTable(this),
                new RecentDeviceTable(this),
                new TransferHistory(this)
        };
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public FileHistoryTable         getFileHistoryTable() { return (FileHistoryTable) getTable(0); }
    public ReceivedKeysTable   getReceivedKeysTable() { return (ReceivedKeysTable) getTable(2); }
    public RecentDeviceTable getRecentDeviceTable() { return (RecentDeviceTable) getTable(3); }
    public TransferHistory       getTransferHistory() { return (TransferHistory) getTable(4); }
}
