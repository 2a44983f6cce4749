/*
 * Models one row of the SQLite APP table as a mutable object, and holds the column names plus the
 * CREATE and DROP statements built from them; all fields except icon map to a column.
 */
package com.dorbetro.inputmethod.pinyin.url.sql;

import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;

public class AppEntry implements BaseColumns {

    /**
     * Stays -1 until a value is assigned, since _ID is the INTEGER PRIMARY KEY.
     */
    public long id = -1;
    public int type;
    public String name;
    public long createTime;
    public long updateTime;
    public String arg1;
    public String arg2;
    public int flagShow;
    /**
     * Absent from COLUMNS and SQL_CREATE, so it is never stored in the table.
     */
    public Drawable icon;

    public static String TABLE_NAME = "APP";
    public static String TYPE = "TYPE";
    public static String NAME = "NAME";
    public static String CREATE_TIME = "CREATE_TIME";
    public static String UPDATE_TIME = "UPDATE_TIME";
    public static String ARG1 = "ARG1";
    public static String ARG2 = "ARG2";
    public static String FLAG_SHOW = "FLAG_SHOW";

    /**
     * Same order as SQL_CREATE, so a cursor queried with this projection has column i equal to
     * COLUMNS[i].
     */
    public static String[] COLUMNS = {_ID, TYPE, NAME, CREATE_TIME, UPDATE_TIME, ARG1, ARG2, FLAG_SHOW};

    public static String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY,"
            + TYPE + " INTEGER,"
            + NAME + " TEXT,"
            + CREATE_TIME + " INTEGER,"
            + UPDATE_TIME + " INTEGER,"
            + ARG1 + " TEXT,"
            + ARG2 + " TEXT,"
            + FLAG_SHOW + " INTEGER" + ")";

    public static String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
