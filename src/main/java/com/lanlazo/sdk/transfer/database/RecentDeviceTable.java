/*
 * Persists the devices this app has exchanged files with as rows of a SQLite table keyed by device
 * id, and carries each row as a Parcelable Device value. Writes go through save or
 * updateLastTransfer, which build ContentValues and hand them to update, which upserts by device
 * id through the inherited Table helpers. Reads rebuild Device objects from cursor rows through
 * fromCursor. Three reserved ids (server, external link, Wi-Fi Direct) are never looked up in the
 * table: findByDeviceId answers them from a fixed list of prebuilt hidden devices that is created
 * once when the class loads.
 */
package com.lanlazo.sdk.transfer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;
import com.lanlazo.sdk.transfer.model.OsType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Table subclass whose table name, key column and create statement must agree: getTableName and
 * createSql both name recent_device, and device_id is the only key.
 */
public class RecentDeviceTable extends Table {

    /**
     * Constant names are used verbatim through toString() as the SQL column names, so renaming a
     * constant renames the column it reads and writes, including the mixed case of is_my_Device.
     */
    public enum Column {
        device_id, profile_name, device_name, os_type, create_date, modified_date, has_push_id,
        is_hidden, is_my_Device, is_trusted, last_transfer_id, last_transfer_time, last_transfer_message, device_type, unread_count
    }

    // Reserved device ids, indexed by Kind ordinal
    public static final List<String> specialIds = Arrays.asList("id_server", "external_link", "wifi_direct");
    /**
     * Holds one prebuilt Device per Kind, in the same order as specialIds, so an index found in
     * specialIds also selects the matching device here.
     */
    public static final List<Device> specialDevices;
    /**
     * Constant order matters: each ordinal is used as an index into specialIds and specialDevices,
     * so reordering or inserting a constant would pair ids with the wrong devices.
     */
    public enum Kind {Server, ExternalLink, WifiDirect}

    /**
     * Timestamp defaults multiply SQLite's seconds since the epoch by 1000, giving milliseconds to
     * match the long values that Device stores. Booleans default to 0. device_id is both the
     * primary key and the single key column passed to the builder.
     */
    public static String createSql = buildCreateSql("recent_device", new ColumnDef[]{
            ColumnDef.of(Column.device_id, "TEXT PRIMARY KEY"),
            ColumnDef.of(Column.profile_name, "TEXT DEFAULT NULL"),
            ColumnDef.of(Column.device_name, "TEXT DEFAULT NULL"),
            ColumnDef.of(Column.os_type, "TEXT DEFAULT NULL"),
            ColumnDef.of(Column.create_date,"DATETIME DEFAULT (strftime('%s','now') * 1000)"),
            ColumnDef.of(Column.modified_date,"DATETIME DEFAULT (strftime('%s','now') * 1000)"),
            ColumnDef.of(Column.has_push_id, "BOOLEAN DEFAULT 0"),
            ColumnDef.of(Column.is_hidden, "BOOLEAN DEFAULT 0"),
            ColumnDef.of(Column.is_my_Device, "BOOLEAN DEFAULT 0"),
            ColumnDef.of(Column.is_trusted, "BOOLEAN DEFAULT 0"),
            ColumnDef.of(Column.last_transfer_id, "TEXT DEFAULT NULL"),
            ColumnDef.of(Column.last_transfer_time, "DATETIME DEFAULT (strftime('%s','now') * 1000)"),
            ColumnDef.of(Column.last_transfer_message, "TEXT DEFAULT NULL"),
            ColumnDef.of(Column.device_type, "INTEGER DEFAULT 0"),
            ColumnDef.of(Column.unread_count, "INTEGER DEFAULT 0"),
    }, new Column[]{Column.device_id});

    static {
        // This runs after specialIds is assigned, because static initializers run in textual
        // order. The create methods read specialIds, so moving this block above that field would
        // make them fail.
        specialDevices = Arrays.asList(Device.createServer(), Device.createExternalLink(), Device.createWifiDirect());
    }

    /**
     * Returns true only for the three reserved ids. A null key gives false, since the list holds
     * no null.
     */
    public static boolean isSpecialId(String key) {
        return specialIds.contains(key);
    }

    public RecentDeviceTable(Database database) {
        super(database);
    }

    /**
     * Plain value holder for one row. The tag field is neither written to the database nor written
     * to the parcel.
     */
    public static class Device implements Parcelable {
        public Device() {}

        public String getDeviceId() {
            return deviceId;
        }
        public String getDeviceName() {
            return deviceName;
        }
        public int getDeviceType() {
            return deviceType;
        }
        public String getLastTransferId() {
            return lastTransferId;
        }
        public String getLastTransferMessage() {
            return lastTransferMessage;
        }
        public long getLastTransferTime() {
            return lastTransferTime;
        }
        public long getModifiedDate() {
            return modifiedDate;
        }
        public OsType getOsType() {
            return osType;
        }
        public String getProfileName() {
            return profileName;
        }
        public boolean hasPushId() {
            return hasPushId;
        }
        public boolean isHidden() {
            return isHidden;
        }
        public boolean isTrusted() {
            return isTrusted;
        }
        /**
         * Prefers the profile name and falls back to the device name only when the profile name is
         * null. An empty profile name is still returned. For the Wi-Fi Direct entry this gives
         * "Unknown", not "WIFI-Direct".
         */
        public String getDisplayName() {
            if(profileName != null) {
                return profileName;
            } else {
                return deviceName;
            }
        }
        public long getCreateDate() {
            return createDate;
        }
        public int getUnreadCount() {
            return unreadCount;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * Takes the raw string form and stores the result of OsType.parse, the same conversion
         * fromCursor applies to the os_type column.
         */
        public void setOsType(String osType) {
            this.osType = OsType.parse(osType);
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setHasPushId(boolean hasPushId) {
            this.hasPushId = hasPushId;
        }

        public void setProfileName(String profileName) {
            this.profileName = profileName;
        }

        public void setTrusted(boolean trusted) {
            isTrusted = trusted;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        long createDate;
        String deviceId;
        String deviceName;
        boolean hasPushId;
        boolean isHidden;
        boolean isMyDevice;
        boolean isTrusted;
        String lastTransferId;
        String lastTransferMessage;
        long lastTransferTime;
        long modifiedDate;

        String profileName;
        OsType osType;
        Object tag;

        int unreadCount;

        int deviceType;

        /**
         * Reads only the row the cursor is currently on, so the caller must position it first and
         * keep ownership of closing it. Each column is found by name, so column order in the query
         * does not matter. Integer flags become true for any non-zero value.
         */
        protected static Device fromCursor(Cursor c) {
            Device device = new Device();
            device.deviceId = c.getString(c.getColumnIndex(Column.device_id.toString()));
            device.profileName = c.getString(c.getColumnIndex(Column.profile_name.toString()));
            device.deviceName = c.getString(c.getColumnIndex(Column.device_name.toString()));
            device.osType = OsType.parse(c.getString(c.getColumnIndex(Column.os_type.toString())));
            device.createDate = c.getLong(c.getColumnIndex(Column.create_date.toString()));
            device.modifiedDate = c.getLong(c.getColumnIndex(Column.modified_date.toString()));
            device.hasPushId = (c.getInt(c.getColumnIndex(Column.has_push_id.toString()))!=0);
            device.isHidden = (c.getInt(c.getColumnIndex(Column.is_hidden.toString()))!=0);
            device.isMyDevice = (c.getInt(c.getColumnIndex(Column.is_my_Device.toString()))!=0);
            device.isTrusted = (c.getInt(c.getColumnIndex(Column.is_trusted.toString()))!=0);
            device.lastTransferId = c.getString(c.getColumnIndex(Column.last_transfer_id.toString()));
            device.lastTransferTime = c.getLong(c.getColumnIndex((Column.last_transfer_time.toString())));
            device.lastTransferMessage = c.getString(c.getColumnIndex(Column.last_transfer_message.toString()));
            device.deviceType = c.getInt(c.getColumnIndex(Column.device_type.toString()));
            device.unreadCount = c.getInt(c.getColumnIndex(Column.unread_count.toString()));
            return device;
        }

        /**
         * The server entry is hidden, with zero dates and no transfer data. It lives only in
         * memory and is returned by findByDeviceId without touching the table.
         */
        static Device createServer() {
            Device device = new Device();
            device.deviceId = specialIds.get(Kind.Server.ordinal());
            device.profileName = "Server";
            device.deviceName = "Server";
            device.osType = OsType.Share24Server;
            device.createDate = 0;
            device.modifiedDate = 0;
            device.hasPushId = false;
            device.isHidden = true;
            device.isMyDevice = false;
            device.isTrusted = false;
            device.lastTransferId = null;
            device.lastTransferTime = 0;
            device.lastTransferMessage = null;
            device.deviceType = 0;
            device.unreadCount = 0;
            return device;
        }

        /**
         * Its profile and device names differ, so getDisplayName shows "External Link".
         */
        protected static Device createExternalLink() {
            Device device = new Device();
            device.deviceId = specialIds.get(Kind.ExternalLink.ordinal());
            device.profileName = "External Link";
            device.deviceName = "Web";
            device.osType = OsType.ExternalLink;
            device.createDate = 0;
            device.modifiedDate = 0;
            device.hasPushId = false;
            device.isHidden = true;
            device.isMyDevice = false;
            device.isTrusted = false;
            device.lastTransferId = null;
            device.lastTransferTime = 0;
            device.lastTransferMessage = null;
            device.deviceType = 0;
            device.unreadCount = 0;
            return device;
        }

        static Device createWifiDirect() {
            Device device = new Device();
            device.deviceId = specialIds.get(Kind.WifiDirect.ordinal());
            device.profileName = "Unknown";
            device.deviceName = "WIFI-Direct";
            device.osType = OsType.Android;
            device.createDate = 0;
            device.modifiedDate = 0;
            device.hasPushId = false;
            device.isHidden = true;
            device.isMyDevice = false;
            device.isTrusted = false;
            device.lastTransferId = null;
            device.lastTransferTime = 0;
            device.lastTransferMessage = null;
            device.deviceType = 0;
            device.unreadCount = 0;
            return device;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a
         * field on one side without the other shifts every later value.
         */
        protected Device(Parcel in) {
            createDate = in.readLong();
            deviceId = in.readString();
            deviceName = in.readString();
            deviceType = in.readInt();
            hasPushId = in.readByte() != 0;
            isHidden = in.readByte() != 0;
            isMyDevice = in.readByte() != 0;
            isTrusted = in.readByte() != 0;
            lastTransferId = in.readString();
            lastTransferMessage = in.readString();
            lastTransferTime = in.readLong();
            modifiedDate = in.readLong();
            profileName = in.readString();
            unreadCount = in.readInt();
            osType = (OsType) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(createDate);
            dest.writeString(deviceId);
            dest.writeString(deviceName);
            dest.writeInt(deviceType);
            dest.writeByte((byte) (hasPushId ? 1 : 0));
            dest.writeByte((byte) (isHidden ? 1 : 0));
            dest.writeByte((byte) (isMyDevice ? 1 : 0));
            dest.writeByte((byte) (isTrusted ? 1 : 0));
            dest.writeString(lastTransferId);
            dest.writeString(lastTransferMessage);
            dest.writeLong(lastTransferTime);
            dest.writeLong(modifiedDate);
            dest.writeString(profileName);
            dest.writeInt(unreadCount);
            // osType goes through the Serializable path rather than as a string, so the unparcel
            // side casts it back to OsType.
            dest.writeSerializable(osType);
        }

        public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel in) {
                return new Device(in);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

    @Override
    public String getTableName() {
        return "recent_device";
    }

    @Override
    public String[] getKeyColumns() {
        // device_id is the primary key of this table.
        return new String[]{Column.device_id.toString()};
    }

    @Override
    public String getCreateSql() {
        return createSql;
    }

    /**
     * Writes every column from the object. is_my_Device is always sent as false regardless of the
     * field value.
     */
    public void save(Device d) {
        ContentValues cv = toContentValues(d);
        update(cv);
    }

    /**
     * Partial upsert that touches only the key, the three last-transfer columns and is_hidden.
     * Clearing is_hidden here makes a device that had been hidden visible again once a transfer is
     * recorded with it. For example, calling it with ("abc", "t1", "hi", 5000L) sends those four
     * values plus is_hidden false for device abc.
     */
    public void updateLastTransfer(String deviceId, String transferId, String transferMessage, long transferTime) {
        ContentValues cv = new ContentValues();
        cv.put(Column.device_id.toString(), deviceId);
        cv.put(Column.last_transfer_id.toString(), transferId);
        cv.put(Column.last_transfer_message.toString(), transferMessage);
        cv.put(Column.last_transfer_time.toString(), transferTime);
        cv.put(Column.is_hidden.toString(), false);
        update(cv);
    }

    /**
     * The os_type key is left out entirely when the type is null, instead of being written as a
     * null value. Every other column is always present, even when its getter returns null.
     */
    protected ContentValues toContentValues(Device d) {
        ContentValues cv = new ContentValues();
        cv.put(Column.device_id.toString(), d.getDeviceId());
        cv.put(Column.profile_name.toString(), d.getProfileName());
        cv.put(Column.device_name.toString(), d.getDeviceName());
        if(d.getOsType() != null) {
            cv.put(Column.os_type.toString(), d.getOsType().toString());
        }
        cv.put(Column.create_date.toString(), d.getCreateDate());
        cv.put(Column.modified_date.toString(), d.getModifiedDate());
        cv.put(Column.has_push_id.toString(), d.hasPushId());
        cv.put(Column.is_hidden.toString(), d.isHidden());
        cv.put(Column.is_my_Device.toString(), false);
        cv.put(Column.is_trusted.toString(), d.isTrusted());
        cv.put(Column.last_transfer_id.toString(), d.getLastTransferId());
        cv.put(Column.last_transfer_time.toString(), d.getLastTransferTime());
        cv.put(Column.last_transfer_message.toString(), d.getLastTransferMessage());
        cv.put(Column.device_type.toString(), d.getDeviceType());
        cv.put(Column.unread_count.toString(), d.getUnreadCount());
        return cv;
    }

    /**
     * Does nothing at all when the values lack a device_id key, so callers building partial values
     * must include the id. Otherwise it passes the id column and its value to insertOrUpdate as
     * the match key.
     */
    public void update(ContentValues cv) {
        if(cv.containsKey(Column.device_id.toString())) {
            super.insertOrUpdate(cv, Column.device_id.toString(), cv.getAsString(Column.device_id.toString()));
        }
    }

    /**
     * Reserved ids short-circuit to the shared instance in specialDevices. Every caller gets the
     * same object, so setters called on it change what later lookups return. Other ids run a
     * parameterised query and map only the first row. The result is null when no row matches or
     * the cursor is null. For example, "external_link" gives index 1 and returns the External Link
     * device without a query.
     */
    public Device findByDeviceId(String deviceId) {
        Device d = null;
        int index = specialIds.indexOf(deviceId);
        if(index == -1) {
            Cursor c = query(null, Column.device_id + "=?", new String[]{deviceId}, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    d = Device.fromCursor(c);
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        } else {
            d = specialDevices.get(index);
        }
        return d;
    }

    @Override
    public long insert(ContentValues cv) {
        return super.insert(cv);
    }


    /**
     * Returns every stored row in table order, hidden ones included. The reserved devices appear
     * only if rows with those ids were actually saved. The list is empty, never null, when the
     * query returns no cursor or no rows.
     */
    public List<Device> getAll() {
        List<Device> list = new LinkedList<Device>();

        Cursor c = query(null, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Device d = Device.fromCursor(c);
                    if (d != null) list.add(d);
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
}
