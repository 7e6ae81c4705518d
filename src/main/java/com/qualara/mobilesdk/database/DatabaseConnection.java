/*
 * Owns one SQLiteOpenHelper for mobilesdk.db and hands out its writable database. The schema is
 * built by reflection from each class in TABLE_CLASSES, so adding a Column field or a class
 * changes the CREATE TABLE text. onCreate builds every table when the database file is new.
 */
package com.qualara.mobilesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.InAppBillingParams;

import java.lang.reflect.Field;

/**
 * The SDK's SQLite database; its tables are made from the {@link Table} and {@link Column}
 * annotations of the stored classes. open() before getDatabase(), close() when done.
 */
public class DatabaseConnection {
    private static final String DATABASE_NAME = "mobilesdk.db";
    /**
     * Raising this makes onUpgrade run on an existing file; it drops every table, so all stored
     * rows are lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Classes stored in the database, one table each.
     */
    private static final Class<?>[] TABLE_CLASSES = {InAppBillingParams.class, MBZUserSession.class};

    private final DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;

    public DatabaseConnection(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    public void open() {
        // getWritableDatabase creates or upgrades the file on first use, so onCreate or onUpgrade
        // runs inside this call.
        mDatabase = mHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void close() {
        // After close, getDatabase returns null until open is called again.
        mHelper.close();
        mDatabase = null;
    }

    /**
     * E.g. "CREATE TABLE in_app_billing_tbl (userId TEXT, ..., orderid TEXT PRIMARY KEY, ...)".
     */
    private static String createTableSql(Class<?> tableClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append(tableClass.getAnnotation(Table.class).name()).append(" (");
        // A comma goes before every column but the first, and fields without a Column annotation
        // are skipped.
        boolean first = true;
        for (Field field : tableClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            first = false;
            // The column type is copied as written in the annotation.
            sql.append(column.name()).append(' ').append(column.type());
            if (column.isPrimaryKey()) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<?> tableClass : TABLE_CLASSES) {
                db.execSQL(createTableSql(tableClass));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<?> tableClass : TABLE_CLASSES) {
                // IF EXISTS keeps a table missing from the old file from stopping the upgrade
                // before onCreate rebuilds them all.
                db.execSQL("DROP TABLE IF EXISTS " + tableClass.getAnnotation(Table.class).name());
            }
            onCreate(db);
        }
    }
}
