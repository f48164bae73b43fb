/*
 * Creates and versions the SQLite file behind the content provider. The file holds one restaurant
 * table with an integer _ID key and a required name column. An upgrade drops the table with all
 * its rows and builds it again through onCreate.
 */
package com.fenviza.inrestoc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class for {@value DATABASE_NAME}
 *
 * <br>Has all the tables eg: {@value FenviZaContract.Restaurant#TABLE_NAME}
 */
public class FenviZaDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "inrestoc.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes the restaurant rows.
     */
    private static final int CUR_DATABASE_VERSION = 1;

    public FenviZaDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //Restaurant

        final String SQL_CREATE_RESTAURANT_TABLE = "CREATE TABLE " + FenviZaContract.Restaurant.TABLE_NAME + " (" + FenviZaContract.Restaurant._ID + " INTEGER PRIMARY KEY," + FenviZaContract.Restaurant.COLUMN_REST_NAME + " TEXT NOT NULL " + ");";
        // Declared as INTEGER PRIMARY KEY, _ID aliases SQLite's rowid, which is the id that insert
        // returns.
        sqLiteDatabase.execSQL(SQL_CREATE_RESTAURANT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // For now dropping and recreating
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FenviZaContract.Restaurant.TABLE_NAME);
        onCreate(sqLiteDatabase);

    }
}
