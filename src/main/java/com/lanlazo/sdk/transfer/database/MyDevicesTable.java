/*
 * Declares the my_devices table, whose single device_id text column is the primary key, so each
 * device id can be stored at most once; the table gives the shared Table base its name and create
 * statement and passes null where other tables list columns.
 */
package com.lanlazo.sdk.transfer.database;

import com.lanlazo.sdk.transfer.database.base.Database;
import com.lanlazo.sdk.transfer.database.base.Table;

public class MyDevicesTable extends Table {
    public enum MyDevicesColumn {
        device_id
    }

    public MyDevicesTable(Database db) {
        super(db);
    }

    @Override
    public String getTableName() {
        return "my_devices";
    }

    @Override
    public String[] getCreateStatements() {
        return new String[] { getCreateStatement() };
    }

    @Override
    public String getCreateStatement() {
        return createStatement;
    }

    public static String createStatement = createTableStatement(
            "my_devices",
            new ColumnDef[] {
                ColumnDef.of(MyDevicesTable.MyDevicesColumn.device_id, "TEXT PRIMARY KEY")
            },
            null
    );
}
