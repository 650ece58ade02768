/*
 * Opens or creates the SQLite file info.db at schema version 1 and builds the info_list,
 * comment_list and like_list tables from the column names that those three classes declare. Each
 * table has an _id INTEGER PRIMARY KEY and integer id columns that default to 0.
 */
package com.pribevan.idongyang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "info.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_INFO = "CREATE TABLE "+InfoList.TABLE+"("
            +InfoList.ID+" INTEGER NOT NULL PRIMARY KEY,"
            +InfoList.INFOID+" INTEGER NOT NULL DEFAULT 0,"
            +InfoList.TYPE+" INTEGER NOT NULL DEFAULT 0)";
    private static final String CREATE_COMMENT = "CREATE TABLE "+CommentList.TABLE+"("
            +CommentList.ID+" INTEGER NOT NULL PRIMARY KEY,"
            +CommentList.COMMENTID+" INTEGER NOT NULL DEFAULT 0)";
    private static final String CREATE_LIKE = "CREATE TABLE "+LikeList.TABLE+"("
            +LikeList.ID+" INTEGER NOT NULL PRIMARY KEY,"
            +LikeList.LIKEID+" INTEGER NOT NULL DEFAULT 0)";


    public SQLOpenHelper(Context context) {
        // The null argument selects the default cursor factory; the name and version fix which
        // file is opened and when onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when info.db does not exist yet, creating all three tables in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_INFO);
        db.execSQL(CREATE_COMMENT);
        db.execSQL(CREATE_LIKE);
    }

    /**
     * Nothing runs here, so raising DATABASE_VERSION leaves the existing tables and rows as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
