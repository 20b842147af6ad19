/*
 * Opens the ejn.db SQLite database at version 1 and creates the article and word tables from their
 * AObject column lists. getHelper keeps one shared instance, built from the first context passed
 * to it. onUpgrade is empty, so the schema is only created for a new database.
 */
package com.velnelia.language.e2l.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnelia.language.e2l.objects.AColumn;
import com.velnelia.language.e2l.objects.AObject;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.objects.Word;

import java.util.ArrayList;
import java.util.Arrays;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ejn.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance. Contexts passed to
     * later calls are ignored.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if (instance == null)
            instance = new DBHelper(context);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTable(db, new Article());
        this.createTable(db, new Word());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Appends "name type, " for each column, then cuts the final ", ". Two columns a T1 and b T2
     * give "create table IF NOT EXISTS table (a T1, b T2)". The object must have at least one
     * column for the trim to work.
     */
    public void createTable(SQLiteDatabase db, AObject aObject) {
        StringBuilder builder = new StringBuilder();
        for (AColumn column : aObject.getColumns()) {
            builder.append(String.format("%s %s, ", column.name, column.type));
        }
        builder.delete(builder.length() - 2, builder.length());
        String query = String.format("create table IF NOT EXISTS %s (%s)", aObject.getTableName(),
                builder.toString());
        db.execSQL(query);
    }

    /**
     * True when every declared column name appears in the table's columns. The loop stops at the
     * first missing name, so error only reaches 0 or 1.
     */
    private boolean validateTable(SQLiteDatabase db, AObject aObject) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + aObject.getTableName() + " LIMIT 1", null);

        ArrayList<String> arrName = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        int error = 0;
        for (AColumn column : aObject.getColumns()) {
            if (!arrName.contains(column.name)) {
                error++;
                break;
            }
        }

        return error <= 0;
    }
}
