/*
 * Generic reflection-based storage. Each AObject supplies its table name, columns and id columns,
 * and CommonDao builds ContentValues, where clauses and selection arguments from them. Loading
 * creates a fresh object of the same runtime class through its no-arg constructor, then getAObject
 * copies the cursor values into public fields named like the columns. Failures in reflection or
 * field lookup are printed and skipped, not thrown.
 */
package com.velnelia.language.e2l.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnelia.helper.StringHelper;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.AColumn;
import com.velnelia.language.e2l.objects.AObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommonDao {
    /**
     * Inserts only when no row matches the id columns. In that case it returns the new row id,
     * which SQLiteDatabase.insert gives as -1 on failure. If the row exists, it returns that row's
     * _id, or 0 when _id is null, and leaves the row unchanged.
     */
    public static long insert(DBHelper dbHelper, AObject aObject) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long newRowId = 0;
        AObject existing = CommonDao.selectById(dbHelper, aObject);
        if (existing == null) {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            for (AColumn column : aObject.getColumns()) {
                column.putContentValue(values);
            }

            // Insert the new row, returning the primary key value of the new row
            newRowId = db.insert(aObject.getTableName(), null, values);
            Logger.debug(aObject.getTableName() + " - " + newRowId);
        } else {
            if (existing._id != null) {
                newRowId = existing._id.intValue();
            }
        }

        return newRowId;
    }

    /**
     * Returns one id per input object, in the same order, each from insert's rules.
     */
    public static List<Long> insertList(DBHelper dbHelper, List<AObject> aObjects) {
        List<Long> results = new ArrayList<Long>();
        for (AObject aObject : aObjects) {
            results.add(CommonDao.insert(dbHelper, aObject));
        }
        return results;
    }

    /**
     * Overwrites every column of the rows matching the id columns. The updated-row count is only
     * logged, so the result is true even when nothing matched.
     */
    public static boolean update(DBHelper dbHelper, AObject aObject) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        for (AColumn column : aObject.getColumns()) {
            column.putContentValue(values);
        }

        long newRowId = db.update(aObject.getTableName(), values, getWhereClauseById(aObject),
                getColumnValueArray(aObject.getIdColumns()));
        Logger.debug(aObject.getTableName() + " - " + newRowId);

        return true;
    }

    /**
     * Reads only the first matching row. Returns null when none matches or when the object cannot
     * be constructed.
     */
    public static AObject selectById(DBHelper dbHelper, AObject aObject) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.query(aObject.getTableName(), getColumnNameArray(aObject.getColumns()),
                getWhereClauseById(aObject), getColumnValueArray(aObject.getIdColumns()), null, null, null);

        AObject loaded = null;
        if (c.moveToFirst()) {
            try {
                loaded = (AObject) Class.forName(aObject.getClass().getName()).getConstructor().newInstance();
                loaded = getAObject(c, loaded);
            } catch (ClassNotFoundException | InvocationTargetException | InstantiationException |
                     NoSuchMethodException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (!c.isClosed()) {
            c.close();
        }

        Logger.debug(aObject.getTableName() + " - " + (loaded == null ? "null" : loaded._id));
        return loaded;
    }

    /**
     * Loads every row of the table, with no filter and no ordering. A row whose object cannot be
     * made is left out.
     */
    public static List<AObject> selectAll(DBHelper dbHelper, AObject aObject) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.query(aObject.getTableName(), getColumnNameArray(aObject.getColumns()), null, null, null, null, null);

        List<AObject> results = new ArrayList<AObject>();
        Logger.debug(aObject.getTableName() + " - " + c.getCount());
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                AObject loaded = null;
                try {
                    loaded = (AObject) Class.forName(aObject.getClass().getName()).getConstructor().newInstance();
                    loaded = getAObject(c, loaded);
                    results.add(loaded);
                } catch (ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        return results;
    }

    /**
     * The "1 = 1" start lets every id column be appended as " and name = ?". With id columns [id]
     * the clause is "1 = 1\n and id = ? ". With no id columns it matches every row.
     */
    protected static String getWhereClauseById(AObject aObject) {
        StringBuilder builder = new StringBuilder();
        builder.append("1 = 1");
        for (AColumn column : aObject.getIdColumns()) {
            builder.append(String.format("\n and %s = ? ", column.name));
        }

        return builder.toString();
    }

    protected static String[] getColumnNameArray(List<AColumn> columns) {
        List<String> arrName = new ArrayList<String>();
        for (AColumn column : columns) {
            arrName.add(column.name);
        }
        return arrName.toArray(new String[arrName.size()]);
    }

    /**
     * Iterates getIdColumns in the same order as getWhereClauseById, so each value lines up with
     * its "?" placeholder.
     */
    protected static String[] getColumnValueArray(List<AColumn> columns) {
        List<String> arrValue = new ArrayList<String>();
        for (AColumn column : columns) {
            arrValue.add(StringHelper.getString(column.value, column.type));
        }
        return arrValue.toArray(new String[arrValue.size()]);
    }

    /**
     * Sets each column's cursor value into the public field of the same name. If a field is
     * missing or the types do not match, that field keeps its prior value and the rest are still
     * copied.
     */
    public static AObject getAObject(Cursor c, AObject aObject) {
        ArrayList<AColumn> list = new ArrayList<AColumn>(aObject.getColumns());
        for (AColumn aColumn : list) {
            try {
                Field field = aObject.getClass().getField(aColumn.name);
                field.set(aObject, aColumn.getValueFromCursor(c));
            } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | SQLException |
                     IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return aObject;
    }
}
