/*
 * Persists keys received from other devices, each with file count and size, comment, thumbnail,
 * sent and expiry values, sender device details and a read flag. insert writes a ReceivedKey and
 * stores the generated row id back into it, sendInsertBroadcast announces a key within the
 * process, getUnreadKeys returns up to 100 unread keys newest first, and deleteById removes one
 * row by that id. ReceivedKey is a Parcelable value built through create, its builder or a Parcel,
 * which lets the same object travel as an Intent extra.
 */
package com.lanlazo.sdk.transfer.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;

import java.util.ArrayList;
import java.util.List;

public class ReceivedKeysTable extends Table {

    /**
     * Thirteen columns, with _id generated by SQLite on insert. The trailing array names key,
     * read, device_id and sent_at, among them the read column getUnreadKeys filters on and the
     * sent_at column it sorts by.
     */
    public static String createSql = createTableStatement("received_keys",
                                        new ColumnDef[]{ColumnDef.of(ReceivedKeysColumn._id, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                                                        ColumnDef.of(ReceivedKeysColumn.key, "TEXT"),
                                                        ColumnDef.of(ReceivedKeysColumn.file_count, "INTEGER NOT NULL"),
                                                        ColumnDef.of(ReceivedKeysColumn.file_size, "INTEGER NOT NULL"),
                                                        ColumnDef.of(ReceivedKeysColumn.comment, "TEXT"),
                                                        ColumnDef.of(ReceivedKeysColumn.thumbnail, "BLOB"),
                                                        ColumnDef.of(ReceivedKeysColumn.sent_at, "INTEGER NOT NULL"),
                                                        ColumnDef.of(ReceivedKeysColumn.expire_at, "INTEGER NOT NULL"),
                                                        ColumnDef.of(ReceivedKeysColumn.device_id, "TEXT NOT NULL"),
                                                        ColumnDef.of(ReceivedKeysColumn.device_name, "TEXT"),
                                                        ColumnDef.of(ReceivedKeysColumn.profile_name, "TEXT"),
                                                        ColumnDef.of(ReceivedKeysColumn.os_type, "TEXT"),
                                                        ColumnDef.of(ReceivedKeysColumn.read, "INTEGER NOT NULL")
                                        },
                                        new Object[]{ReceivedKeysColumn.key, ReceivedKeysColumn.read, ReceivedKeysColumn.device_id, ReceivedKeysColumn.sent_at}
                                    );

    /**
     * Projection used by getUnreadKeys, listing every column; values are located by name with
     * getColumnIndexOrThrow, so the order here is free, but a missing name throws
     * IllegalArgumentException when rows are read.
     */
    private static final String[] columnNames = new String[] {
            ReceivedKeysTable.ReceivedKeysColumn._id.name(),
            ReceivedKeysTable.ReceivedKeysColumn.key.name(),
            ReceivedKeysTable.ReceivedKeysColumn.file_count.name(),
            ReceivedKeysTable.ReceivedKeysColumn.file_size.name(),
            ReceivedKeysTable.ReceivedKeysColumn.comment.name(),
            ReceivedKeysTable.ReceivedKeysColumn.thumbnail.name(),
            ReceivedKeysTable.ReceivedKeysColumn.sent_at.name(),
            ReceivedKeysTable.ReceivedKeysColumn.expire_at.name(),
            ReceivedKeysTable.ReceivedKeysColumn.device_id.name(),
            ReceivedKeysTable.ReceivedKeysColumn.device_name.name(),
            ReceivedKeysTable.ReceivedKeysColumn.profile_name.name(),
            ReceivedKeysTable.ReceivedKeysColumn.os_type.name(),
            ReceivedKeysColumn.read.name()
    };

    /**
     * Private, so these constants are used only inside this class; each name() is the SQL column
     * name used in createSql, inserts and queries.
     */
    private enum ReceivedKeysColumn {
        _id, key, file_count, file_size, comment,
        thumbnail,
        sent_at, expire_at,
        device_id,
        device_name,
        profile_name,
        os_type,
        read
    }

    public ReceivedKeysTable(Database db) {
        super(db);
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered with that manager in this
     * process get it, with the ReceivedKey as the Parcelable extra data. insert does not call
     * this, so callers that want receivers to see the generated id must call it after insert.
     */
    public static void sendInsertBroadcast(Context context, ReceivedKey data) {
        Intent intent = new Intent("action.ACTION_RECEIVED_KEYS_TABLE_INSERTED");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public String getTableName() {
        return "received_keys";
    }

    /**
     * Deletes the row whose _id equals the id insert stored in ReceivedKey.id, going straight to
     * the SQLiteDatabase; an id with no row deletes nothing.
     */
    public void deleteById(long id) {
        getDatabase().delete(getTableName(),
                ReceivedKeysColumn._id.name() + "=?",
                new String[]{ String.valueOf(id) });
    }

    /**
     * Every column except _id is filled, so SQLite generates _id and the value returned by insert
     * is written back into data.id, changing the caller's object. deviceId is the only NOT NULL
     * column backed by a reference field, so a null deviceId violates the schema.
     */
    public void insert(ReceivedKey data) {
        ContentValues arguments = new ContentValues();
        arguments.put(ReceivedKeysColumn.key.name(), data.key);
        arguments.put(ReceivedKeysColumn.sent_at.name(), data.sentAt);
        arguments.put(ReceivedKeysColumn.expire_at.name(), data.expireAt);
        arguments.put(ReceivedKeysColumn.file_count.name(), data.fileCount);
        arguments.put(ReceivedKeysColumn.file_size.name(), data.fileSize);
        arguments.put(ReceivedKeysColumn.comment.name(), data.comment);
        arguments.put(ReceivedKeysColumn.thumbnail.name(), data.thumbnail);
        arguments.put(ReceivedKeysColumn.device_id.name(), data.deviceId);
        arguments.put(ReceivedKeysColumn.device_name.name(), data.deviceName);
        arguments.put(ReceivedKeysColumn.profile_name.name(), data.profileName);
        arguments.put(ReceivedKeysColumn.os_type.name(), data.osType);
        // The boolean is bound as 1 or 0, which the read = 0 filter and the == 1 check in
        // getUnreadKeys depend on.
        arguments.put(ReceivedKeysColumn.read.name(), data.read);
        data.id = super.insert(arguments);
    }

    @Override
    public String[] getCreateStatements() {
        return new String[] { getCreateStatement() };
    }

    @Override
    public String getCreateStatement() {
        return createSql;
    }

    /**
     * 수신한 키값 리스트를 반환합니다.
     * @return 아직 읽지 않은 키값들의 리스트
     */
    public List<ReceivedKey> getUnreadKeys() {
        // Selects rows with read = 0, sorted by sent_at descending and capped at 100: with 150
        // unread rows only the 100 with the largest sent_at come back, newest first. Because of
        // the filter, every returned key has read false.
        final List<ReceivedKey> result = new ArrayList<>();
        final String           having = ReceivedKeysColumn.read.name() + " = 0";
        final String arrangement    = ReceivedKeysColumn.sent_at + " DESC";
        // The row cap is passed as text; raising it returns more unread keys in one call.
        final String limit         = "100";
        Cursor queryResult = null;
        try {
            queryResult = query(columnNames,
                    having,
                    null, null, null,
                    arrangement,
                    limit
            );

            // With no matching rows moveToFirst is false and an empty list is returned.
            if (queryResult.moveToFirst()) {
                do {
                    // Arguments follow create's parameter order rather than the projection order;
                    // sent_at and expire_at are read with getInt to fit the int fields, while _id
                    // and file_size use getLong.
                    result.add(ReceivedKey.create(
                            queryResult.getLong(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn._id.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.key.name())),
                            queryResult.getInt(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.sent_at.name())),
                            queryResult.getInt(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.expire_at.name())),
                            queryResult.getInt(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.file_count.name())),
                            queryResult.getLong(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.file_size.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.comment.name())),
                            queryResult.getBlob(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.thumbnail.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.device_id.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.device_name.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.profile_name.name())),
                            queryResult.getString(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.os_type.name())),
                            queryResult.getInt(queryResult.getColumnIndexOrThrow(ReceivedKeysColumn.read.name())) == 1
                    ));
                } while (queryResult.moveToNext());
            }

        } finally {
            // Runs even when reading a row throws, so the cursor is always closed once opened.
            if (queryResult != null)
                queryResult.close();
        }

        return result;
    }


    /**
     * Value carried through the table, the builder and Parcels. The constructor is private, so
     * instances come only from create, ReceivedKeyBuilder or CREATOR; id stays 0 until insert
     * stores the generated row id.
     */
    public static class ReceivedKey implements Parcelable {

        private long   id;
        private String key;
        private int    sentAt;
        private int    expireAt;
        private int    fileCount;
        private long   fileSize;
        private String comment;
        private byte[] thumbnail;
        private String deviceId;
        private String deviceName;
        private String profileName;
        private String osType;
        private boolean read;

        public static final Creator<ReceivedKey> CREATOR = new Creator<ReceivedKey>() {

            @Override
            public ReceivedKey createFromParcel(Parcel source) {
                return new ReceivedKey(source);
            }

            @Override
            public ReceivedKey[] newArray(int size) {
                return new ReceivedKey[size];
            }

        };

        private ReceivedKey() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (id, comment, deviceId,
         * deviceName, expireAt, fileCount, fileSize, read, key, osType, profileName, sentAt,
         * thumbnail); changing one side alone shifts every later value.
         */
        protected ReceivedKey(Parcel in) {
            this.id = in.readLong();
            this.comment = in.readString();
            this.deviceId = in.readString();
            this.deviceName = in.readString();
            this.expireAt = in.readInt();
            this.fileCount = in.readInt();
            this.fileSize = in.readLong();
            // read travels as one byte, 1 for true and 0 for false.
            this.read = in.readByte() != 0;
            this.key = in.readString();
            this.osType = in.readString();
            this.profileName = in.readString();
            this.sentAt = in.readInt();
            // A null thumbnail written by writeByteArray comes back as null here.
            this.thumbnail = in.createByteArray();
        }

        /**
         * sentAt and expireAt come before fileCount and fileSize here, unlike the field and column
         * order; getUnreadKeys relies on this order, and since several parameters share the int
         * type, swapped arguments still compile.
         */
        public static ReceivedKey create(long id, String key, int sentAt, int expireAt, int fileCount, long fileSize, String comment, byte[] thumbnail, String deviceId, String deviceName, String profileName, String osType, boolean read) {
            final ReceivedKey receivedKey = new ReceivedKey();
            receivedKey.id = id;
            receivedKey.key = key;
            receivedKey.sentAt = sentAt;
            receivedKey.expireAt = expireAt;
            receivedKey.fileCount = fileCount;
            receivedKey.fileSize = fileSize;
            receivedKey.comment = comment;
            receivedKey.thumbnail = thumbnail;
            receivedKey.deviceId = deviceId;
            receivedKey.deviceName = deviceName;
            receivedKey.profileName = profileName;
            receivedKey.osType = osType;
            receivedKey.read = read;
            return receivedKey;
        }

        public String getDeviceId() {
            return deviceId;
        }

        /**
         * 기기명을 나타내는 String을 반환하는 메소드입니다.
         * @return 기기의 이름
         */
        public String getDeviceName() {
            return deviceName;
        }

        public int getExpireAt() {
            return expireAt;
        }

        public int getFileCount() {
            return fileCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 파일의 총 크기를 long 타입으로 반환하는 메소드입니다.
         * @return 파일의 총 크기
         */
        public long getFileSize() {
            return fileSize;
        }

        public long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getProfileName() {
            return profileName;
        }

        public int getSentAt() {
            return sentAt;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the read order of the Parcel constructor.
            dest.writeLong(id);
            dest.writeString(comment);
            dest.writeString(deviceId);
            dest.writeString(deviceName);
            dest.writeInt(expireAt);
            dest.writeInt(fileCount);
            dest.writeLong(fileSize);
            dest.writeByte((byte) (read ? 1 : 0));
            dest.writeString(key);
            dest.writeString(osType);
            dest.writeString(profileName);
            dest.writeInt(sentAt);
            dest.writeByteArray(thumbnail);
        }


        /**
         * Fills one ReceivedKey allocated in the constructor; build returns that same instance, so
         * setters called after build also change the object already returned. id is never set here
         * and stays 0 until insert assigns it; unset fields stay 0, false or null, and deviceId
         * must be set before insert because its column is NOT NULL.
         */
        public static class ReceivedKeyBuilder {

            ReceivedKey item;

            public ReceivedKeyBuilder() {
                item = new ReceivedKey();
            }

            public ReceivedKeyBuilder setExpireAt(int expireAt) {
                item.expireAt = expireAt;
                return this;
            }

            public ReceivedKeyBuilder setFileSize(long fileSize) {
                item.fileSize = fileSize;
                return this;
            }

            public ReceivedKeyBuilder setComment(String comment) {
                item.comment = comment;
                return this;
            }

            public ReceivedKeyBuilder setRead(boolean read) {
                item.read = read;
                return this;
            }

            public ReceivedKeyBuilder setThumbnail(byte[] thumbnail) {
                item.thumbnail = thumbnail;
                return this;
            }

            public ReceivedKey build() {
                return item;
            }

            public ReceivedKeyBuilder setFileCount(int fileCount) {
                item.fileCount = fileCount;
                return this;
            }

            public ReceivedKeyBuilder setDeviceId(String deviceId) {
                item.deviceId = deviceId;
                return this;
            }

            public ReceivedKeyBuilder setSentAt(int sentAt) {
                item.sentAt = sentAt;
                return this;
            }

            public ReceivedKeyBuilder setDeviceName(String deviceName) {
                item.deviceName = deviceName;
                return this;
            }

            public ReceivedKeyBuilder setKey(String key) {
                item.key = key;
                return this;
            }

            public ReceivedKeyBuilder setOsType(String osType) {
                item.osType = osType;
                return this;
            }

            public ReceivedKeyBuilder setProfileName(String profileName) {
                item.profileName = profileName;
                return this;
            }

        }
    }
}
