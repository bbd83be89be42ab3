/*
 * Keeps the SDK's local records of transfer history, per-file history, recent devices and received
 * keys, all reached through one TransferDatabase. initialize opens the database, takes the
 * Database executor and migrates any legacy databases. After that, writes are queued on the
 * executor, and listeners are notified on the main thread. handleTransferEvent is the main entry:
 * it saves or removes the transfer row, then on the executor records file history, updates the
 * peer device and notifies TransferListeners. The table getters and the executor are null until
 * initialize has run.
 */
package com.lanlazo.sdk.transfer.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.database.FileHistoryTable;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.database.TransferDatabase;
import com.lanlazo.sdk.transfer.database.TransferHistory;
import com.lanlazo.sdk.transfer.files.Logger;
import com.lanlazo.sdk.transfer.manager.base.StorageManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class DatabaseManager extends StorageManager {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Bound to the main looper, so listener callbacks posted through it always run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransferDatabase dbHelper;

    private DeviceInfoManager profileCache;
    private ExecutorService executor;

    /**
     * Copy-on-write, so notifyListeners can iterate while listeners are added or removed from
     * another thread without a ConcurrentModificationException.
     */
    private List<TransferListener> listeners = new CopyOnWriteArrayList<>();

    public DatabaseManager() {
        super(true);
    }

    /**
     * Returns epoch milliseconds, or null when the input is null or does not parse. The migrations
     * then store a null column instead of failing the row.
     */
    protected static Long parseDate(String dateString) {
        if (dateString == null) {
            return null;
        }
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * Called only from a Runnable posted to mainHandler.
     */
    private void notifyListeners(FileTransferTask task) {
        for (TransferListener listener : listeners) {
            listener.onTransferChanged(task);
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // The TransferManager singleton must already be set, or getInstance returns null and this
        // line throws; a null profile cache throws IllegalStateException below.
        profileCache = TransferManager.getInstance().getProfileCache();
        if (profileCache != null) {
            String dbName = String.format("%s.db", TransferSdk.class.getPackage().getName());
            dbHelper = new TransferDatabase(context, dbName);
            executor = ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.Database);
            // Migration runs on the calling thread inside initialize, after dbHelper exists,
            // because each migration writes through its tables.
            migrateLegacyDatabases();
        } else {
            throw new IllegalStateException();
        }
    }

    public void deleteReceivedKey(final long keyId) {
        // Deletes by id from the received-keys table that getReceivedKeysTable returns, not from
        // transfer history. The delete runs on the executor, and any exception is caught there.
        final ReceivedKeysTable table = getReceivedKeysTable();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    table.deleteById(keyId);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    private void saveDevice(FileTransferTask task) {
        // The task description is used as the device identifier, matching handleTransferEvent,
        // which treats an empty description as a missing peer device id.
        getRecentDeviceTable().updateLastTransfer(task.getDescription(), task.getKey(), task.getDetailedStateMessage(), task.getDeactivatedTime());
    }

    private void migrateLegacyDatabases() {
        // Each legacy file is migrated and then renamed with a trailing underscore, so its exists
        // check fails next time and each one is imported at most once. Transfers go first, then
        // devices, then the received box.
        File oldTransferDb = context.getDatabasePath("transfer.db");
        if (oldTransferDb.exists()) {
            migrateTransferDatabase();
            oldTransferDb.renameTo(new File(oldTransferDb.getAbsolutePath() + "_"));
        }

        File oldDeviceDb = context.getDatabasePath("frd1.db");
        if (oldDeviceDb.exists()) {
            migrateDeviceDatabase();
            oldDeviceDb.renameTo(new File(oldDeviceDb.getAbsolutePath() + "_"));
        }

        File oldReceivedBoxDb = context.getDatabasePath("received_box.db");
        if (oldReceivedBoxDb.exists()) {
            migrateReceivedBox();
            oldReceivedBoxDb.renameTo(new File(oldReceivedBoxDb.getAbsolutePath() + "_"));
        }
    }

    private void migrateDeviceDatabase() {
        // Opens the existing file with version 1 and callbacks that do nothing. onDowngrade is
        // overridden because the default throws when the stored version is newer than 1.
        SQLiteOpenHelper oldDbHelper = new SQLiteOpenHelper(context, "frd1.db", null, 1) {

            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        SQLiteDatabase oldDb = oldDbHelper.getReadableDatabase();

        RecentDeviceTable deviceDatabase = getRecentDeviceTable();

        Cursor cursor = oldDb.rawQuery("select * from frd1;", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row is converted inside its own try, so a bad row is logged and skipped
                    // and the rest are still copied.
                    try {
                        ContentValues values = new ContentValues();
                        values.put(RecentDeviceTable.Column.device_id.name(), cursor.getString(cursor.getColumnIndex("device_id")));
                        values.put(RecentDeviceTable.Column.profile_name.name(), cursor.getString(cursor.getColumnIndex("profile_name")));
                        values.put(RecentDeviceTable.Column.device_name.name(), cursor.getString(cursor.getColumnIndex("device_name")));
                        values.put(RecentDeviceTable.Column.os_type.name(), cursor.getString(cursor.getColumnIndex("os_type")));
                        // Old text timestamps become epoch milliseconds through parseDate, or null
                        // if they do not parse.
                        values.put(RecentDeviceTable.Column.create_date.name(), parseDate(cursor.getString(cursor.getColumnIndex("create_date"))));
                        values.put(RecentDeviceTable.Column.modified_date.name(), parseDate(cursor.getString(cursor.getColumnIndex("modified_date"))));
                        // Integer flags become booleans: any non-zero value, such as 2, is stored
                        // as true.
                        values.put(RecentDeviceTable.Column.has_push_id.name(), cursor.getInt(cursor.getColumnIndex("has_push_id")) != 0);
                        values.put(RecentDeviceTable.Column.is_hidden.name(), cursor.getInt(cursor.getColumnIndex("hide")) != 0);
                        values.put(RecentDeviceTable.Column.is_my_Device.name(), cursor.getInt(cursor.getColumnIndex("is_my_device")) != 0);
                        values.put(RecentDeviceTable.Column.last_transfer_id.name(), cursor.getString(cursor.getColumnIndex("last_transfer_id")));
                        // Unlike create_date, this column is read directly as a long, without date
                        // parsing.
                        values.put(RecentDeviceTable.Column.last_transfer_time.name(), cursor.getLong(cursor.getColumnIndex("last_transfer_datetime")));
                        values.put(RecentDeviceTable.Column.last_transfer_message.name(), cursor.getString(cursor.getColumnIndex("last_transfer_message")));
                        values.put(RecentDeviceTable.Column.device_type.name(), cursor.getInt(cursor.getColumnIndex("device_type")));
                        values.put(RecentDeviceTable.Column.unread_count.name(), cursor.getInt(cursor.getColumnIndex("unread_count")));
                        deviceDatabase.insert(values);
                    } catch (Exception e) {
                        Logger.logException(this, e);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed after the loop even when rows failed, because row exceptions
            // are caught inside it; the old database is closed last.
            cursor.close();
        }

        oldDb.close();
    }

    private void migrateReceivedBox() {
        SQLiteOpenHelper oldDbHelper = new SQLiteOpenHelper(context, "received_box.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        SQLiteDatabase oldDb = oldDbHelper.getReadableDatabase();

        // Rows from the old received box go into the file history table.
        FileHistoryTable history = getFileHistoryTable();

        Cursor cursor = oldDb.rawQuery("select * from received_box;", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(FileHistoryTable.FileHistoryColumn.transfer_id.name(), cursor.getString(cursor.getColumnIndex("TRANSFERRED_DATETIME")));
                        values.put(FileHistoryTable.FileHistoryColumn.path.name(), cursor.getString(cursor.getColumnIndex("FILE_PATH")));
                        values.put(FileHistoryTable.FileHistoryColumn.transfer_size.name(), cursor.getLong(cursor.getColumnIndex("transfer_size")));
                        values.put(FileHistoryTable.FileHistoryColumn.file_length.name(), cursor.getLong(cursor.getColumnIndex("FILE_LENGTH")));
                        history.insert(values);
                    } catch (Exception e) {
                        Logger.logException(this, e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        oldDb.close();
    }

    private void migrateTransferDatabase() {
        SQLiteOpenHelper oldDbHelper = new SQLiteOpenHelper(context, "transfer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        SQLiteDatabase oldDb = oldDbHelper.getReadableDatabase();

        TransferHistory transferHistory = getTransferHistory();

        Cursor cursor = oldDb.rawQuery("select * from transfer;", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(TransferHistory.HistoryColumn.transfer_id.name(), cursor.getString(cursor.getColumnIndex("transfer_id")));
                        values.put(TransferHistory.HistoryColumn.key.name(), cursor.getString(cursor.getColumnIndex("key")));
                        values.put(TransferHistory.HistoryColumn.link.name(), cursor.getString(cursor.getColumnIndex("link")));
                        values.put(TransferHistory.HistoryColumn.mode.name(), cursor.getString(cursor.getColumnIndex("mode")));
                        values.put(TransferHistory.HistoryColumn.transfer_type.name(), cursor.getString(cursor.getColumnIndex("transfer_type")));
                        values.put(TransferHistory.HistoryColumn.expire_time.name(), parseDate(cursor.getString(cursor.getColumnIndex("expires_datetime"))));
                        values.put(TransferHistory.HistoryColumn.state.name(), cursor.getString(cursor.getColumnIndex("state")));
                        values.put(TransferHistory.HistoryColumn.detailed_state.name(), cursor.getString(cursor.getColumnIndex("detailed_state")));
                        values.put(TransferHistory.HistoryColumn.error.name(), cursor.getString(cursor.getColumnIndex("error")));


                        String deviceId = cursor.getString(cursor.getColumnIndex("peer_device_id"));
                        // The old "web_uploader" peer id is stored as null; any other id, null
                        // included, is kept as it is.
                        values.put(TransferHistory.HistoryColumn.peer_device_id.name(), deviceId != null && deviceId.equals("web_uploader") ? null : deviceId);


                        values.put(TransferHistory.HistoryColumn.cancel_by_opponent.name(), cursor.getInt(cursor.getColumnIndex("is_cancelled_by_other")) != 0);
                        values.put(TransferHistory.HistoryColumn.start_time.name(), parseDate(cursor.getString(cursor.getColumnIndex("start_datetime"))));
                        values.put(TransferHistory.HistoryColumn.finish_time.name(), parseDate(cursor.getString(cursor.getColumnIndex("finish_datetime"))));
                        // Migrated rows always get peer_state 0.
                        values.put(TransferHistory.HistoryColumn.peer_state.name(), 0);
                        transferHistory.insert(values);
                    } catch (Exception e) {
                        Logger.logException(this, e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        oldDb.close();
    }

    @Override
    public void release() {
        // dbHelper is released but the executor field is kept; tasks already queued may still
        // reach the tables.
        super.release();

        dbHelper.release();
        profileCache = null;
    }

    /**
     * Runs on the caller's thread; handleTransferEvent calls it from the executor. Exceptions from
     * updateAll are caught and handed on.
     */
    public void recordHistory(FileTransferTask task) {
        List<FileHistoryTable.FileHistoryItem> items = FileHistoryTable.FileHistoryItem.fromTransfer(task);
        final FileHistoryTable fileHistoryTable = getFileHistoryTable();
        try {
            fileHistoryTable.updateAll(items);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void removeTransfer(final String transferId) {
        final TransferHistory transferHistory = getTransferHistory();
        final FileHistoryTable fileHistoryTable = getFileHistoryTable();
        // Both deletes run in one queued task: the history row first, then the file rows that
        // share the same transfer id.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transferHistory.deleteById(transferId);
                fileHistoryTable.deleteByTransferId(transferId);
            }
        });
    }

    public void handleTransferEvent(final FileTransferTask task) {
        // 257: finished
        if (task.getDetailedState() != 257 && !task.isStarted()) {
            // A task that neither finished nor started is erased from history; for example, state
            // 258 with isStarted false takes this path. Every other task is saved as a
            // non-temporary row.
            removeTransfer(task.getKey());
        } else {
            saveTransferState(task, false);
        }
        // The state is read again when this task runs, so it can disagree with the check above if
        // the task changed in the meantime.
        final DeviceInfoManager cache = profileCache;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.getDetailedState() == 257 || task.isStarted()) {
                    recordHistory(task);
                    if (!TextUtils.isEmpty(task.getDescription())) {
                        // Updates the in-memory profile cache and then the device table with the
                        // same last-transfer values.
                        cache.updateLastTransfer(task.getDescription(), task.getKey(), task.getDetailedStateMessage(), task.getDeactivatedTime());
                        saveDevice(task);
                    } else {
                        Log.d("SdkDatabaseManager", "Peer device id is null.");
                    }
                    // Listeners hear only about finished or started tasks, after the history and
                    // device writes in this task are done.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListeners(task);
                        }
                    });
                }
            }
        });
    }

    public FileHistoryTable getFileHistoryTable() {
        // Returns null until initialize has created dbHelper, as do the other table getters.
        return dbHelper.getFileHistoryTable();
    }

    @Override
    public RecentDeviceTable getRecentDeviceTable() {
        return dbHelper.getRecentDeviceTable();
    }

    @Override
    public ReceivedKeysTable getReceivedKeysTable() {
        return dbHelper.getReceivedKeysTable();
    }

    public TransferHistory getTransferHistory() {
        return dbHelper.getTransferHistory();
    }

    public void saveTransferState(FileTransferTask transferTask, boolean isReceivedInvisible) {
        TransferHistory transferTable = getTransferHistory();
        // The history item is built on the calling thread, so it captures the task's state at call
        // time even though the write happens later on the executor.
        final TransferHistory.HistoryItem item = TransferHistory.HistoryItem.fromTransfer(transferTask);
        // isReceivedInvisible is stored as the item's temporary flag; handleTransferEvent always
        // passes false.
        item.setTemporary(isReceivedInvisible);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    transferTable.update(item);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    public void updateDevice(final RecentDeviceTable.Device device) {
        final RecentDeviceTable deviceDatabase = getRecentDeviceTable();
        // The cache is updated synchronously before the database write is queued, so cache readers
        // see the device before it is saved.
        profileCache.cacheDevice(device);
        ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.Database).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceDatabase.save(device);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Notified on the main thread after a finished or started transfer has been recorded.
     */
    public interface TransferListener {
        void onTransferChanged(FileTransferTask task);
    }
}
