/*
 * Maps plain objects to SQLite rows by reflection over their public fields. Every public call
 * first goes through open, which runs a CREATE TABLE IF NOT EXISTS built from the class's fields
 * and returns the writable database, so tables appear on first use and onCreate has nothing to do.
 * Writes go through values, which turns each field except ID into a column value. Reads go through
 * query and read, which fill a new instance column by column. Each operation closes the database
 * when it is done, and an ID column is assumed by the lookups, the ordering and save.
 */
package my.teltevia.oneworks.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.teltevia.oneworks.services.dbo.DBOBase;
import my.teltevia.oneworks.services.interfaces.AutoIncrement;
import my.teltevia.oneworks.services.interfaces.NotNull;
import my.teltevia.oneworks.services.interfaces.PrimaryKey;

/**
 * SQLite store for the classes in services/dbo. Each class has a table of its own name, made on
 * first use from its public fields and their PrimaryKey, AutoIncrement and NotNull markers.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "oneworks.db";

    public DBHelper(Context context) {

        // Version stays 1 and onUpgrade is empty; since open only creates missing tables, an
        // existing table keeps the columns it was first made with.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getFields includes inherited public fields, so every public field of the class and its
     * superclasses becomes a column, each with its type and markers.
     */
    private SQLiteDatabase open(Class<?> type) {

        StringBuilder columns = new StringBuilder();
        for (Field field : type.getFields()) {
            // Column names are double-quoted, and a comma goes before each column after the first;
            // for example a String field Name marked NotNull gives "Name" TEXT NOT NULL.
            columns.append(columns.length() > 0 ? ", \"" : "\"").append(field.getName()).append("\" ")
                    .append(sqlType(field.getType()));
            if (field.isAnnotationPresent(PrimaryKey.class)) columns.append(" PRIMARY KEY");
            if (field.isAnnotationPresent(AutoIncrement.class)) columns.append(" AUTOINCREMENT");
            if (field.isAnnotationPresent(NotNull.class)) columns.append(" NOT NULL");
        }

        SQLiteDatabase db = getWritableDatabase();
        // The table takes the class's simple name unquoted, so classes with the same simple name
        // in different packages share one table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (" + columns + ")");
        return db;
    }

    /**
     * Anything not String or floating point maps to INTEGER, which covers int, long, byte, boolean
     * (stored as 0 or 1) and Date (stored as epoch milliseconds by values).
     */
    private static String sqlType(Class<?> type) {

        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        return "INTEGER";
    }

    /**
     * Returns null when no row has this ID, otherwise the first of the matching rows.
     */
    public <T> T selectExact(Class<T> type, int id) {

        List<T> rows = query(type, "ID = ?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> select(Class<T> type) {

        return query(type, null, null);
    }

    /**
     * Each row becomes a new instance made through the public no-argument constructor. Each public
     * field is copied from the column of the same name only when that column exists and is not
     * NULL, so missing or NULL columns leave the field at its constructor default. Reflection
     * failures are rethrown as IllegalStateException, and the cursor and database are closed even
     * when that happens.
     */
    private <T> List<T> query(Class<T> type, String where, String[] args) {

        List<T> rows = new ArrayList<T>();
        // A null column list selects every column, and rows come back ordered by ID ascending.
        Cursor cursor = open(type).query(type.getSimpleName(), null, where, args, null, null, "ID");
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                for (Field field : type.getFields()) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column >= 0 && !cursor.isNull(column)) {
                        field.set(row, read(cursor, column, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
            close();
        }
        return rows;
    }

    /**
     * The reverse of values: any nonzero integer reads as true for booleans, a Date is rebuilt
     * from the stored milliseconds, and a byte is narrowed from the int. Any other field type
     * throws IllegalArgumentException.
     */
    private static Object read(Cursor cursor, int column, Class<?> type) {

        if (type == String.class) return cursor.getString(column);
        if (type == int.class || type == Integer.class) return cursor.getInt(column);
        if (type == long.class || type == Long.class) return cursor.getLong(column);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(column);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(column) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(column);
        if (type == float.class || type == Float.class) return cursor.getFloat(column);
        if (type == Date.class) return new Date(cursor.getLong(column));
        throw new IllegalArgumentException("Unsupported column type " + type);
    }

    /**
     * Leaving ID out lets SQLite assign it on insert and keeps update from rewriting it. A null
     * value becomes SQL NULL, a Date its milliseconds, a Boolean 1 or 0, a Float or Double a
     * double, other Numbers a long, and anything else its toString.
     */
    private static ContentValues values(Object row) {

        ContentValues values = new ContentValues();
        try {
            for (Field field : row.getClass().getFields()) {
                Object value = field.get(row);
                String name = field.getName();
                if (name.equals("ID")) continue;
                if (value == null) values.putNull(name);
                else if (value instanceof Date) values.put(name, ((Date) value).getTime());
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Adds the row and gives the object its new ID.
     */
    public long insert(DBOBase row) {

        // insertOrThrow raises an SQLException, such as a constraint violation, instead of
        // returning -1, so the object only gets an ID when the row was written.
        long id = open(row.getClass()).insertOrThrow(row.getClass().getSimpleName(), null, values(row));
        close();
        row.ID = (int) id;
        return id;
    }

    /**
     * Inserts a row that has no ID yet, else updates it.
     */
    public void save(DBOBase row) {

        // ID 0 marks an object never inserted. Any other ID is updated in place, and if no row has
        // that ID the update changes nothing and no row is inserted.
        if (row.ID == 0) insert(row);
        else update(row);
    }

    /**
     * Writes the object over the row with its ID.
     */
    public int update(DBOBase row) {

        // Returns how many rows matched the ID: 1 for a stored object, 0 if it was never inserted.
        int count = open(row.getClass()).update(row.getClass().getSimpleName(), values(row), "ID = ?",
                new String[]{String.valueOf(row.ID)});
        close();
        return count;
    }
}
