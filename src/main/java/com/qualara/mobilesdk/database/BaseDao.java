package com.qualara.mobilesdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualara.mobilesdk.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * Stores objects of a {@link Table} class, one row each, through their {@link Column} fields.
 * Every value is stored as text (a boolean as "true" or "false"), a null field as NULL.
 */
public class BaseDao<T> {
    protected Class<T> mClass;
    protected SQLiteDatabase mDatabase;
    private final String mTableName;

    /**
     * The database must be open (see {@link DatabaseConnection#getDatabase()}).
     */
    public BaseDao(Class<T> tclass, Context context, SQLiteDatabase db) {
        mClass = tclass;
        mDatabase = db;
        // The class must carry @Table. Without it, getAnnotation returns null and this line
        // throws.
        mTableName = tclass.getAnnotation(Table.class).name();
    }

    /**
     * Inserts the object; a row with the same primary key is replaced.
     *
     * @return the row id, or -1 on error
     */
    public long insert(T object) {
        ContentValues values = new ContentValues();
        // getDeclaredFields gives only the class's own fields. Annotated fields of a superclass
        // are not stored.
        for (Field field : mClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value == null) {
                    values.putNull(column.name());
                } else {
                    // Stored through toString, so numbers and booleans come back as text, e.g.
                    // true as "true".
                    values.put(column.name(), value.toString());
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is left out of the row, and the insert still goes
                // ahead.
                LogUtil.logError("cannot read field " + field.getName() + ": " + e.getMessage());
            }
        }
        // CONFLICT_REPLACE deletes the old row with the same key, so columns absent from the
        // values are not kept from it.
        return mDatabase.insertWithOnConflict(mTableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the row whose primary key column equals the value.
     *
     * @return the number of rows deleted (0 when the table has no primary key)
     */
    public int delete(String primaryKeyValue) {
        // Matches on the first @Column field marked as primary key.
        for (Field field : mClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.isPrimaryKey()) {
                return mDatabase.delete(mTableName, column.name() + " = ?",
                        new String[]{primaryKeyValue});
            }
        }
        return 0;
    }
}
