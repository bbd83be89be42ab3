/*
 * Stores per-file progress records for transfers in the file_history table, keyed by a transfer
 * id. FileHistoryItem.fromTransfer turns a transfer task's unpaused files into items, updateAll
 * replaces a transfer's rows with them in one transaction, and queryByTransferId reads them back
 * through FileHistoryItem.fromCursor. The create statement keeps file_name as the last column, and
 * migrate relies on that to decide whether an existing table still needs the column.
 * FileHistoryItem is also Parcelable, so the same records can be passed in a Parcel.
 */
package com.lanlazo.sdk.transfer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;
import java.util.List;

public class FileHistoryTable extends Table {
    /**
     * Each constant's toString() is used verbatim as the SQL column name, so renaming a constant
     * changes the column that every insert, query and create statement refers to.
     */
    public enum FileHistoryColumn {
        transfer_id,
        path,
        transfer_size,
        file_name,
        file_length
    }

    public FileHistoryTable(Database db) {
        super(db);
    }

    @Override
    public long insert(ContentValues values) {
        return super.insert(values);
    }

    /**
     * Maps all five item fields onto their columns, giving a row ready for insert; updateAll
     * builds one of these per item.
     */
    public ContentValues toContentValues(FileHistoryItem item) {
        ContentValues values = new ContentValues();
        values.put(FileHistoryColumn.transfer_id.toString(), item.getTransferId());
        values.put(FileHistoryColumn.path.toString(), item.getPath());
        values.put(FileHistoryColumn.transfer_size.toString(), item.getTransferSize());
        values.put(FileHistoryColumn.file_length.toString(), item.getFileLength());
        values.put(FileHistoryColumn.file_name.toString(), item.getFileName());

        return values;
    }

    @Override
    public String getTableName() {
        return "file_history";
    }

    @Override
    protected void migrate(SQLiteDatabase db) {
        super.migrate(db);

        // The file_name column is missing when it is not the table's last column.
        boolean doUpgradeToVersion9 = false;
        Cursor cursor = db.rawQuery(String.format("pragma table_info(%s);", getTableName()), null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                String lastColumnName = cursor.getString(cursor.getColumnIndex("name"));

                doUpgradeToVersion9 = !lastColumnName.equals(FileHistoryColumn.file_name.toString());
            }

            cursor.close();
        }

        // Example: a table holding only transfer_id, path, transfer_size and file_length reports
        // file_length last, so file_name is appended as nullable text and the transfer_id index
        // statement is run.
        if (doUpgradeToVersion9) {
            try {
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL;", getTableName(), FileHistoryColumn.file_name.toString()));
                db.execSQL(createIndexStatement(getTableName(), new Object[] { FileHistoryColumn.transfer_id }));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // If the ALTER or index statement throws, the table is dropped and rebuilt from
                // createStatement, discarding every stored row; a failure during the rebuild is
                // only logged.
                try {
                    db.execSQL(String.format("DROP TABLE IF EXISTS %s;", getTableName()));
                    db.execSQL(createStatement);
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
        }
    }

    /**
     * Null or empty ids are skipped, so no delete runs for them.
     */
    public void deleteByTransferId(String transferId) {
        if (!TextUtils.isEmpty(transferId)) {
            delete(FileHistoryColumn.transfer_id + "=?", new String[]{transferId});
        }
    }

    /**
     * Deletes only the first item's transfer id, so every item is expected to share that id, as
     * lists from fromTransfer do. An empty list deletes and inserts nothing but the transaction
     * still commits.
     */
    public void updateAll(List<FileHistoryItem> items) {
        // One transaction, so a reader never sees the transfer between the delete and the inserts.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            if (!items.isEmpty()) deleteByTransferId(items.get(0).getTransferId());
            for (FileHistoryItem item : items) {
                insert(toContentValues(item));
            }
            // If any insert throws, this is skipped and endTransaction rolls back the delete and
            // earlier inserts together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every row whose transfer_id equals the argument, converted with fromCursor, in
     * whatever order the query yields since no sort order is given; no match or a null cursor
     * gives an empty list.
     */
    public List<FileHistoryItem> queryByTransferId(String transferId) {
        List<FileHistoryItem> list = new LinkedList<>();

        Cursor cursor = query(null,
                FileHistoryColumn.transfer_id + "=?",
                new String[]{ transferId },
                null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    FileHistoryItem item = FileHistoryItem.fromCursor(cursor);

                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    @Override
    public String[] getCreateStatements() {
        return new String[] { getCreateStatement() };
    }

    @Override
    public String getCreateStatement() {
        return createStatement;
    }

    /**
     * Column order matters: file_name must stay last for migrate's check. The trailing array names
     * transfer_id, the same column migrate passes to createIndexStatement.
     */
    public static String createStatement = createTableStatement(
            "file_history",
            new ColumnDef[] {
                    ColumnDef.of(FileHistoryColumn.transfer_id, "TEXT DEFAULT NULL"),
                    ColumnDef.of(FileHistoryColumn.path, "TEXT DEFAULT NULL"),
                    ColumnDef.of(FileHistoryColumn.transfer_size, "INTEGER DEFAULT 0"),
                    ColumnDef.of(FileHistoryColumn.file_length, "INTEGER DEFAULT 0"),
                    ColumnDef.of(FileHistoryColumn.file_name, "TEXT DEFAULT NULL")
            },
            new Object[] {
                    FileHistoryColumn.transfer_id,
            });

    /**
     * Value object for one file_history row. writeToParcel and the Parcel constructor must use the
     * same field order (fileLength, fileName, path, transferId, transferSize), or unparcelled
     * items get shifted values.
     */
    public static class FileHistoryItem implements Parcelable {
        private long fileLength;
        private String fileName;
        private String path;
        private String transferId;
        private long transferSize;

        public static final Creator<FileHistoryItem> CREATOR = new Creator<FileHistoryItem>() {
            public FileHistoryItem createFromParcel(Parcel paramParcel) {
                return new FileHistoryItem(paramParcel);
            }

            public FileHistoryItem[] newArray(int paramInt) {
                return new FileHistoryItem[paramInt];
            }
        };

        public FileHistoryItem() {
        }

        protected FileHistoryItem(Parcel paramParcel) {
            this.fileLength = paramParcel.readLong();
            this.fileName = paramParcel.readString();
            this.path = paramParcel.readString();
            this.transferId = paramParcel.readString();
            this.transferSize = paramParcel.readLong();
        }

        /**
         * Reads the row the cursor currently points at, looking each column up by name, so the
         * cursor must include all five columns; the cursor is not moved.
         */
        public static FileHistoryItem fromCursor(Cursor cursor) {
            FileHistoryItem item = new FileHistoryItem();

            item.transferId = cursor.getString(cursor.getColumnIndex(FileHistoryColumn.transfer_id.toString()));
            item.path = cursor.getString(cursor.getColumnIndex(FileHistoryColumn.path.toString()));
            item.transferSize = cursor.getLong(cursor.getColumnIndex(FileHistoryColumn.transfer_size.toString()));
            item.fileLength = cursor.getLong(cursor.getColumnIndex(FileHistoryColumn.file_length.toString()));
            item.fileName = cursor.getString(cursor.getColumnIndex(FileHistoryColumn.file_name.toString()));

            return item;
        }

        /**
         * Builds one item per unpaused file, all tagged with the task key as transfer id. Example:
         * a task with three files, one paused, yields two items, each with transferSize set to the
         * bytes transferred so far and fileLength to the file size.
         */
        public static List<FileHistoryItem> fromTransfer(FileTransferTask task) {
            TransferTask.TransferFile[] files = task.getFiles();
            List<FileHistoryItem> list = new LinkedList<>();

            for (TransferTask.TransferFile file : files) {
                if (!file.isPaused()) {
                    FileHistoryItem fileHistoryItem = new FileHistoryItem();
                    fileHistoryItem.setFileLength(file.getSize());
                    fileHistoryItem.setTransferId(task.getKey());
                    fileHistoryItem.setTransferSize(file.getTransferred());
                    fileHistoryItem.setPath(file.getUri().toString());
                    fileHistoryItem.setFileName(file.getName());
                    list.add(fileHistoryItem);
                }
            }

            return list;
        }

        /**
         * Returns the same field as getFileLength.
         */
        public long getFileLengthAlias() {
            return this.fileLength;
        }

        public void setFileLength(long arg1) {
            this.fileLength = arg1;
        }

        protected void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return this.fileName;
        }

        public void setTransferSize(long paramLong) {
            this.transferSize = paramLong;
        }

        public void setPath(String paramString) {
            this.path = paramString;
        }

        public String getPath() {
            return this.path;
        }

        public void setTransferId(String paramString) {
            this.transferId = paramString;
        }

        public long getFileLength() {
            return this.fileLength;
        }

        public int describeContents() {
            return 0;
        }

        public String getTransferId() {
            return this.transferId;
        }

        public long getTransferSize() {
            return this.transferSize;
        }

        public void writeToParcel(Parcel paramParcel, int paramInt) {
            paramParcel.writeLong(this.fileLength);
            paramParcel.writeString(this.fileName);
            paramParcel.writeString(this.path);
            paramParcel.writeString(this.transferId);
            paramParcel.writeLong(this.transferSize);
        }
    }
}
