package com.lanlazo.sdk.transfer.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a {@link Database}: builds its CREATE statement (with one index over the given
 * columns), creates or migrates it when the database opens, and runs inserts, updates, deletes and
 * queries against it. Values always travel as bound arguments.
 */
public abstract class Table {
    private final Database database;

    public Table(Database database) {
        this.database = database;
    }

    public abstract String getTableName();

    /** The CREATE TABLE statement, followed by its CREATE INDEX statement when it has one. */
    public String getCreateSql() {
        return null;
    }

    public String getCreateStatement() {
        return getCreateSql();
    }

    /** Each statement on its own, in the order they run. */
    public String[] getCreateStatements() {
        return splitStatements(getCreateStatement());
    }

    public String[] getKeyColumns() {
        return new String[0];
    }

    public SQLiteDatabase getDatabase() {
        return database.getWritableDatabase();
    }

    /** Creates the table and its index when they are missing; tables add their own column changes. */
    protected void migrate(SQLiteDatabase db) {
        for (String sql : getCreateStatements()) {
            for (String statement : splitStatements(sql)) {
                db.execSQL(statement);
            }
        }
    }

    /** Removes rows that should not outlive a run; most tables keep everything. */
    protected void deleteTemporary(SQLiteDatabase db) {
    }

    public long insert(ContentValues values) {
        return getDatabase().insert(getTableName(), null, values);
    }

    public int update(ContentValues values, String column, String value) {
        return getDatabase().update(getTableName(), values, column + "=?", new String[]{value});
    }

    /** Updates the row whose column holds the value, or inserts the values when there is none. */
    public long insertOrUpdate(ContentValues values, String column, String value) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            long result = db.update(getTableName(), values, column + "=?", new String[]{value});
            if (result == 0) {
                result = db.insert(getTableName(), null, values);
            }
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public int delete(String where, String[] args) {
        return getDatabase().delete(getTableName(), where, args);
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return getDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public static String createTableStatement(String tableName, ColumnDef[] columns, Object[] indexColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) sql.append(", ");
            sql.append(columns[i].name).append(' ').append(columns[i].definition);
        }
        sql.append(");");
        if (indexColumns != null && indexColumns.length > 0) {
            sql.append(createIndexStatement(tableName, indexColumns));
        }
        return sql.toString();
    }

    public static String createTableSql(String tableName, ColumnDef[] columns, Object[] indexColumns) {
        return createTableStatement(tableName, columns, indexColumns);
    }

    public static String buildCreateSql(String tableName, ColumnDef[] columns, Object[] indexColumns) {
        return createTableStatement(tableName, columns, indexColumns);
    }

    public static String createIndexStatement(String tableName, Object[] columns) {
        StringBuilder name = new StringBuilder(tableName).append("_index");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            name.append('_').append(columns[i]);
            if (i > 0) list.append(", ");
            list.append(columns[i]);
        }
        return "CREATE INDEX IF NOT EXISTS " + name + " ON " + tableName + " (" + list + ");";
    }

    public static String createIndexSql(String tableName, Object[] columns) {
        return createIndexStatement(tableName, columns);
    }

    private static String[] splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        if (sql != null) {
            for (String part : sql.split(";")) {
                if (part.trim().length() > 0) {
                    statements.add(part.trim() + ";");
                }
            }
        }
        return statements.toArray(new String[statements.size()]);
    }

    /** A column: its name (an enum constant's name) and its SQL type and constraints. */
    public static class ColumnDef {
        final String name;
        final String definition;

        private ColumnDef(String name, String definition) {
            this.name = name;
            this.definition = definition;
        }

        public static ColumnDef of(Enum<?> column, String definition) {
            return new ColumnDef(column.name(), definition);
        }
    }
}
