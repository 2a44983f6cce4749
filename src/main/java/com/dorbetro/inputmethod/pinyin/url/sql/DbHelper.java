/*
 * Opens the "applist" database at schema version 1 and creates the APP table on first use; any
 * version change discards all rows.
 */
package com.dorbetro.inputmethod.pinyin.url.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "applist", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppEntry.SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first keeps onCreate from failing on an existing table.
        db.execSQL(AppEntry.SQL_DROP);
        onCreate(db);
    }
}
