/*
 * Keeps a history of file transfers in one SQLite table, transfer_history, with one row per
 * transfer keyed by transfer_id. HistoryItem is the row model: fromTransfer builds one from a live
 * FileTransferTask, toContentValues turns it into column values for update, and fromCursor
 * rebuilds it from a query row, as queryByModes does for each match. migrate updates older tables
 * by appending the peer_state column, and deleteTemporary removes rows flagged temporary.
 * HistoryItem can also be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor share a fixed field order.
 */
package com.lanlazo.sdk.transfer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanlazo.sdk.transfer.command.TransferRequest;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;
import com.lanlazo.sdk.transfer.model.TransferMode;
import com.lanlazo.sdk.transfer.model.TransferState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Ties the base Table to transfer_history by supplying its name, create statement, migration and
 * temporary-row cleanup. Row writes and reads go through the base helpers insertOrUpdate, delete
 * and query.
 */
public class TransferHistory extends Table {
    /**
     * Timestamp columns default to the current time in epoch milliseconds, because
     * strftime('%s','now') yields seconds. BOOLEAN columns default to 0. The trailing pair,
     * peer_state and peer_device_id, is the same pair that migrate passes to createIndexSql after
     * it adds peer_state to an old table. Column names come from HistoryColumn, so renaming an
     * enum constant renames the column.
     */
    public static String createSql = createTableSql("transfer_history",
            new ColumnDef[]{
                    ColumnDef.of(HistoryColumn.transfer_id, "TEXT PRIMARY KEY"),
                    ColumnDef.of(HistoryColumn.key, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.link, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.mode, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.transfer_type, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.expire_time, "DATETIME DEFAULT (strftime('%s','now') * 1000)"),
                    ColumnDef.of(HistoryColumn.state, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.detailed_state, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.error, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.peer_device_id, "TEXT DEFAULT NULL"),
                    ColumnDef.of(HistoryColumn.cancel_by_opponent, "BOOLEAN DEFAULT 0"),
                    ColumnDef.of(HistoryColumn.start_time, "DATETIME DEFAULT (strftime('%s','now') * 1000)"),
                    ColumnDef.of(HistoryColumn.finish_time, "DATETIME DEFAULT (strftime('%s','now') * 1000)"),
                    ColumnDef.of(HistoryColumn.temporary, "BOOLEAN DEFAULT 0"),
                    ColumnDef.of(HistoryColumn.peer_state, "INTEGER DEFAULT 0")
            },
            new Object[]{HistoryColumn.peer_state, HistoryColumn.peer_device_id}
    );

    /**
     * Each count query counts finished rows for one mode, sometimes narrowed by transfer_type, and
     * for one outcome given by detailed_state. Cancels are split by cancel_by_opponent 0 and 1.
     * The UPLOAD_TO_SERVER group and the RECEIVE with UPLOAD group have three queries each, with
     * no opponent-cancel count; the other six groups have four. After them, one query returns
     * finish_time for every successful row, and the last two count all finished rows. The literals
     * must match the strings toContentValues writes from TransferState and TransferMode.
     */
    private static final String[] statisticsQueries = {
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_DIRECTLY' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_DIRECTLY' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_DIRECTLY' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_DIRECTLY' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT count(*) as count FROM transfer_history WHERE  mode = 'RECEIVE' AND transfer_type='DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE  mode = 'RECEIVE' AND transfer_type='DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE  mode = 'RECEIVE' AND transfer_type='DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE  mode = 'RECEIVE' AND transfer_type='DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_SERVER' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_SERVER' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_SERVER' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE' AND transfer_type='UPLOAD' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_DEVICE' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_DEVICE' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_DEVICE' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_DEVICE' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVED_PUSH_KEY' AND transfer_type='HYBRID' AND  state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVED_PUSH_KEY' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVED_PUSH_KEY' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVED_PUSH_KEY' AND transfer_type='HYBRID' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_ERROR'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 0",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'RECEIVE_WIFI_DIRECT' AND state = 'FINISHED' AND detailed_state = 'FINISHED_CANCEL' AND cancel_by_opponent = 1",

            "SELECT finish_time FROM transfer_history WHERE state = 'FINISHED' AND detailed_state = 'FINISHED_SUCCESS'",

            "SELECT count(*) as count FROM transfer_history WHERE mode = 'SEND_DIRECTLY' AND state = 'FINISHED'",
            "SELECT count(*) as count FROM transfer_history WHERE mode = 'UPLOAD_TO_DEVICE' AND transfer_type='HYBRID' AND state = 'FINISHED'"
    };

    public TransferHistory(Database db) {
        super(db);
    }

    /**
     * Constant names double as SQL column names through toString, listed in the same order as
     * createSql. fromCursor and toContentValues look columns up by these names, not by position.
     */
    public enum HistoryColumn {
        transfer_id,
        key,
        link,
        mode,
        transfer_type,
        expire_time,
        state,
        detailed_state,
        error,
        peer_device_id,
        cancel_by_opponent,
        start_time,
        finish_time,
        temporary,
        peer_state
    }

    @Override
    protected void migrate(SQLiteDatabase db) {
        // The base migration runs first, and the check below then reads the resulting column list.
        super.migrate(db);

        // table_info returns one row per column in declaration order, with the column name in its
        // name field. For a table that does not exist, it returns no rows.
        Cursor c = db.rawQuery(String.format("pragma table_info(%s);", "transfer_history"), null);

        // Older tables end with a column other than peer_state; add it, or recreate the table if that fails
        boolean addColumn = false;
        if(c != null) {
            // Only the last column is checked. ALTER TABLE ADD COLUMN appends at the end, so once
            // peer_state is added it stays last and later runs skip this step. An empty result
            // makes moveToLast false, so a missing table is left alone.
            addColumn = c.moveToLast() && !c.getString(c.getColumnIndex("name")).equals(HistoryColumn.peer_state.toString());
            c.close();
        }

        if(addColumn) {
            try {
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;", "transfer_history", TransferHistory.HistoryColumn.peer_state.toString()));
                // The index statement runs only on this upgrade path, right after the new column
                // exists.
                db.execSQL(createIndexSql("transfer_history", new Object[]{TransferHistory.HistoryColumn.peer_state, TransferHistory.HistoryColumn.peer_device_id}));
            } catch(Exception e) {
                e.printStackTrace();
                // The fallback discards every stored history row: the table is dropped and rebuilt
                // empty from createSql, which already has peer_state. A failure here is only
                // printed, and the table stays in whatever state the failed statement left.
                try {
                    db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "transfer_history"));
                    db.execSQL(createSql);
                } catch(Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getTableName() {
        return "transfer_history";
    }

    @Override
    public String getCreateSql() {
        return createSql;
    }

    @Override
    protected void deleteTemporary(SQLiteDatabase db) {
        // Rows written with temporary true hold 1, and the column's BOOLEAN type gives it numeric
        // affinity, so the text argument "1" matches them. An exception skips
        // setTransactionSuccessful, so endTransaction rolls the delete back and the error is
        // dropped silently.
        db.beginTransaction();
        try {
            db.delete(getTableName(),
                    HistoryColumn.temporary + "=?",
                    new String[]{"1"});
            db.setTransactionSuccessful();
        } catch(Exception e){
        }
        db.endTransaction();
    }
    /**
     * Delegates unchanged to the base insert. The values are not mapped here, so callers key them
     * by HistoryColumn names, as toContentValues does.
     */
    @Override
    public long insert(ContentValues contentValues) {
        return super.insert(contentValues);
    }

    /**
     * HistoryItem has no peerState setter. An item built by fromTransfer or by the no-argument
     * constructor therefore writes peer_state 0 over the stored value. Only items read by
     * fromCursor carry the stored value forward.
     */
    public void update(HistoryItem item) {
        // The row is matched by transfer_id, the primary key, and every column is overwritten from
        // the item, including temporary and peer_state; a transfer with no row yet gets one.
        insertOrUpdate(toContentValues(item), HistoryColumn.transfer_id.toString(), item.getTransferId());
    }

    public void deleteById(String transferId) {
        // A null or empty id returns without touching the table.
        if (!TextUtils.isEmpty(transferId))
            delete(HistoryColumn.transfer_id.toString() + "=?", new String[]{transferId});
    }

    /**
     * Every column gets a value, nulls included, so an update clears any column the item leaves
     * null. mode and transferType must not be null, because toString is called on them. Booleans
     * are put as Boolean values, which SQLite stores as 1 or 0.
     */
    protected ContentValues toContentValues(HistoryItem item) {
        ContentValues cv = new ContentValues();
        cv.put(HistoryColumn.transfer_id.toString(), item.getTransferId());
        cv.put(HistoryColumn.key.toString(), item.getKey());
        cv.put(HistoryColumn.link.toString(), item.getLink());
        cv.put(HistoryColumn.mode.toString(), item.getMode().toString());
        cv.put(HistoryColumn.transfer_type.toString(), item.getTransferType().toString());
        cv.put(HistoryColumn.expire_time.toString(), item.getExpireTime());
        cv.put(HistoryColumn.state.toString(), item.getState());
        cv.put(HistoryColumn.detailed_state.toString(), item.getDetailedState());
        cv.put(HistoryColumn.error.toString(), item.getError());
        cv.put(HistoryColumn.peer_device_id.toString(), item.getPeerDeviceId());
        cv.put(HistoryColumn.cancel_by_opponent.toString(), item.isCancelByOpponent());
        cv.put(HistoryColumn.start_time.toString(), item.getStartTime());
        cv.put(HistoryColumn.finish_time.toString(), item.getFinishTime());
        cv.put(HistoryColumn.temporary.toString(), item.isTemporary());
        cv.put(HistoryColumn.peer_state.toString(), item.getPeerState());
        return cv;
    }

    /**
     * A null or empty set throws IllegalArgumentException, since the selection would be an empty
     * "()". excludeTemporary true leaves out temporary rows; it is unboxed, so null throws
     * NullPointerException. Rows come back newest finish_time first; no match gives an empty list.
     */
    public List<HistoryItem> queryByModes(EnumSet<TransferState> modes, Boolean excludeTemporary) {
        if (modes == null || modes.isEmpty())
            throw new IllegalArgumentException();

        List<HistoryItem> historyItemList = new LinkedList<>();

        // For a set {A, B} with excludeTemporary true, the selection becomes (mode=? or mode=?)
        // and temporary=?, with arguments A, B, 0. EnumSet iterates in declaration order, so the
        // arguments follow the enum's order. The parentheses matter because AND binds tighter than
        // OR; without them the temporary filter would apply only to the last mode.
        StringBuilder selection = new StringBuilder("(");
        List<String> selectionArgs = new ArrayList<>();

        for (TransferState mode : modes) {
            // selectionArgs doubles as a count of modes already written. This works only because
            // the temporary argument is added after the loop.
            if (!selectionArgs.isEmpty())
                selection.append(" or ");
            selection.append(HistoryColumn.mode)
                    .append("=?");
            selectionArgs.add(mode.toString());
        }
        selection.append(")");
        if (excludeTemporary){
            selection.append(" and ")
                    .append(HistoryColumn.temporary)
                    .append("=?");
            selectionArgs.add("0");
        }

        // Placeholders and arguments line up because both are appended in the same order.
        Cursor c = query(
                null,
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null,
                null,
                String.format("%s DESC", HistoryColumn.finish_time),
                null);
        // moveToFirst returns false when nothing matched, which leaves the list empty.
        if (c != null && c.moveToFirst()) {
            do {
                // fromCursor reads all fifteen columns by name, so the query must return every one
                // of them.
                historyItemList.add(HistoryItem.fromCursor(c));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return historyItemList;
    }

    @Override
    public String[] getCreateStatements() {
        // A single statement, the table definition held in createSql.
        return new String[]{
                getCreateSql(),
        };
    }

    /**
     * Holds one history row in memory. Its fields mirror HistoryColumn one to one, with mode typed
     * as TransferState and transferType as TransferMode.
     */
    public static class HistoryItem implements Parcelable {
        private boolean cancelByOpponent;
        private String detailedState;
        private String error;
        private long expireTime;
        private long finishTime;
        private boolean temporary;
        private String key;
        private String link;
        private TransferState mode;
        private String peerDeviceId;
        private long startTime;
        private String state;
        private String transferId;
        private TransferMode transferType;
        /**
         * No setter exists. Only fromCursor and the Parcel constructor assign this field, so every
         * other item keeps 0.
         */
        private int peerState = 0;

        /**
         * The cursor must sit on a row and include every HistoryColumn. It is neither moved nor
         * closed here, so the caller owns iteration. Integer flag columns map nonzero to true, and
         * the text in mode and transfer_type goes through each enum's parse method.
         */
        public static HistoryItem fromCursor(Cursor c) {
            HistoryItem item = new HistoryItem();

            item.setTransferId(c.getString(c.getColumnIndex(HistoryColumn.transfer_id.toString())));
            item.setKey(c.getString(c.getColumnIndex(HistoryColumn.key.toString())));
            item.setLink(c.getString(c.getColumnIndex(HistoryColumn.link.toString())));
            item.setMode(TransferState.parse(c.getString(c.getColumnIndex(HistoryColumn.mode.toString()))));
            item.setTransferType(TransferMode.parse(c.getString(c.getColumnIndex(HistoryColumn.transfer_type.toString()))));
            item.setExpireTime(c.getLong(c.getColumnIndex(HistoryColumn.expire_time.toString())));
            item.setState(c.getString(c.getColumnIndex(HistoryColumn.state.toString())));
            item.setDetailedState(c.getString(c.getColumnIndex(HistoryColumn.detailed_state.toString())));
            item.setError(c.getString(c.getColumnIndex(HistoryColumn.error.toString())));
            item.setPeerDeviceId(c.getString(c.getColumnIndex(HistoryColumn.peer_device_id.toString())));
            item.setCancelByOpponent(c.getInt(c.getColumnIndex(HistoryColumn.cancel_by_opponent.toString())) != 0);
            item.setStartTime(c.getLong(c.getColumnIndex(HistoryColumn.start_time.toString())));
            item.setFinishTime(c.getLong(c.getColumnIndex(HistoryColumn.finish_time.toString())));
            item.setTemporary(c.getInt(c.getColumnIndex(HistoryColumn.temporary.toString())) != 0);
            item.peerState = c.getInt(c.getColumnIndex(HistoryColumn.peer_state.toString()));
            return item;
        }

        /**
         * Maps a live transfer onto a row. transferId comes from getKey(), key from
         * getOptionKey(), peerDeviceId from getDescription(), mode from getTransferMode() and
         * transferType from getTransferState(). cancelByOpponent takes isSuccessful(). link is set
         * only for a TransferRequest and stays null otherwise, temporary stays false and peerState
         * stays 0.
         */
        public static HistoryItem fromTransfer(FileTransferTask transfer) {
            HistoryItem item = new HistoryItem();
            item.setCancelByOpponent(transfer.isSuccessful());
            item.setStartTime(transfer.getActivatedTime());
            item.setFinishTime(transfer.getDeactivatedTime());
            item.setExpireTime(transfer.getExpireMillis());
            item.setState(transfer.getStateMessage());
            item.setDetailedState(transfer.getDetailedStateMessage());
            item.setError(transfer.getLastErrorMessage());
            item.setKey(transfer.getOptionKey());
            if (transfer instanceof TransferRequest) {
                item.setLink(((TransferRequest) transfer).getIdentifier());
            }
            item.setMode(transfer.getTransferMode());
            item.setTransferId(transfer.getKey());
            item.setPeerDeviceId(transfer.getDescription());
            item.setTransferType(transfer.getTransferState());
            return item;
        }

        public HistoryItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Changing either order
         * without the other misreads every later field.
         */
        protected HistoryItem(Parcel source) {
            cancelByOpponent = source.readByte() != 0;
            detailedState = source.readString();
            error = source.readString();
            expireTime = source.readLong();
            finishTime = source.readLong();
            temporary = source.readByte() != 0;
            key = source.readString();
            link = source.readString();
            peerDeviceId = source.readString();
            startTime = source.readLong();
            state = source.readString();
            transferId = source.readString();
            // The two enums travel as Serializable objects and are cast back to their types.
            mode = (TransferState) source.readSerializable();
            transferType = (TransferMode) source.readSerializable();
            peerState = source.readInt();
        }

        public String getDetailedState() {
            return detailedState;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setMode(TransferState mode) {
            this.mode = mode;
        }

        public void setTransferType(TransferMode transferType) {
            this.transferType = transferType;
        }

        public void setDetailedState(String detailedState) {
            this.detailedState = detailedState;
        }

        public void setCancelByOpponent(boolean cancelByOpponent) {
            this.cancelByOpponent = cancelByOpponent;
        }

        public String getError() {
            return error;
        }

        public void setFinishTime(long finishTime) {
            this.finishTime = finishTime;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setTemporary(boolean temporary) {
            this.temporary = temporary;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getKey() {
            return key;
        }

        public void setPeerDeviceId(String peerDeviceId) {
            this.peerDeviceId = peerDeviceId;
        }

        public String getLink() {
            return link;
        }

        public void setState(String state) {
            this.state = state;
        }

        public TransferState getMode() {
            return mode;
        }

        public void setTransferId(String transferId) {
            this.transferId = transferId;
        }

        public String getPeerDeviceId() {
            return peerDeviceId;
        }

        public int getPeerState() {
            return peerState;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getState() {
            return state;
        }

        public String getTransferId() {
            return transferId;
        }

        public TransferMode getTransferType() {
            return transferType;
        }

        public boolean isCancelByOpponent() {
            return cancelByOpponent;
        }

        /**
         * Protected rather than public, but toContentValues in the enclosing class still reaches
         * it.
         */
        protected boolean isTemporary() {
            return temporary;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans go out as one byte each, 1 or 0, and peerState goes last. This order is the
            // layout the Parcel constructor depends on.
            dest.writeByte((byte) (cancelByOpponent ? 1 : 0));
            dest.writeString(detailedState);
            dest.writeString(error);
            dest.writeLong(expireTime);
            dest.writeLong(finishTime);
            dest.writeByte((byte) (temporary ? 1 : 0));
            dest.writeString(key);
            dest.writeString(link);
            dest.writeString(peerDeviceId);
            dest.writeLong(startTime);
            dest.writeString(state);
            dest.writeString(transferId);
            dest.writeSerializable(mode);
            dest.writeSerializable(transferType);
            dest.writeInt(peerState);
        }

        /**
         * Android's Parcelable contract looks up this public static CREATOR field to rebuild items
         * from a Parcel and to allocate arrays of them.
         */
        public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
            @Override
            public HistoryItem createFromParcel(Parcel source) {
                return new HistoryItem(source);
            }

            @Override
            public HistoryItem[] newArray(int size) {
                return new HistoryItem[size];
            }
        };
    }
}
