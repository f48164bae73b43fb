/*
 * Exposes the restaurant SQLite table through a content provider that recognises one collection
 * URI. Each call matches the URI, takes a database from the helper built in onCreate and runs the
 * SQL on the restaurant table. Inserts, updates and deletes that change rows notify observers of
 * that URI. query registers returned cursors on the same URI, so those cursors hear about the
 * changes. URIs that do not match throw UnsupportedOperationException, except in bulkInsert, which
 * hands them to the base class.
 */
package com.fenviza.inrestoc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Implementation of a Content Provider
 */
public class FenviZaContentProvider extends ContentProvider {

    /**
     * Set in onCreate, which the platform calls before the data methods; every method reaches the
     * database through it.
     */
    private FenviZaDatabase mDBOpenHelper;

    /**
     * Matches only the exact authority/restaurant path. A row URI such as restaurant/2 gets
     * NO_MATCH and is rejected like any other unknown URI.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static final SQLiteQueryBuilder sRestaurantQueryBuilder;

    static {
        sRestaurantQueryBuilder = new SQLiteQueryBuilder();
    }

    private static final int RESTAURANT = 100;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = FenviZaContract.CONTENT_AUTHORITY;
        matcher.addURI(authority, FenviZaContract.PATH_RESTAURANT, RESTAURANT);
        return matcher;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case RESTAURANT:
                // The inserts share one transaction, so they commit together. A row that fails
                // makes insert return -1; it is left out of the count and does not stop the loop.
                db.beginTransaction();
                int rowsInserted = 0;
                for (ContentValues value : values) {
                    long _id = db.insert(FenviZaContract.Restaurant.TABLE_NAME, null, value);
                    if (_id != -1) {
                        rowsInserted++;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Observers are told only when at least one row went in.
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowsInserted;
            default:
                // The base implementation calls insert once per value, so an unknown URI still
                // ends in insert's UnsupportedOperationException unless the array is empty.
                return super.bulkInsert(uri, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;

        switch (match) {
            case RESTAURANT:
                // A null selection deletes every row of the table.
                rowsDeleted = db.delete(FenviZaContract.Restaurant.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }

        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {

        final int match = sUriMatcher.match(uri);

        switch (match) {
            case RESTAURANT:
                // Only the collection URI matches, so only the directory type is ever returned
                // here.
                return FenviZaContract.Restaurant.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        Uri returnUri;

        switch (match) {
            case RESTAURANT: {
                long _id = db.insert(FenviZaContract.Restaurant.TABLE_NAME, null, values);
                // On success the new row's URI is the collection URI with the id appended; for
                // example, id 5 gives .../restaurant/5.
                if (_id > 0) {

                    returnUri = FenviZaContract.Restaurant.buildRestaurantUri(_id);
                } else {
                    throw new SQLException("Failed to insert row into " +
                            uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }

        // The change is announced on the collection URI that was passed in, not on the new row's
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        mDBOpenHelper = new FenviZaDatabase(getContext());
        // Only constructs the helper; the database file is opened lazily on the first get*Database
        // call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor retCursor;
        final SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case RESTAURANT:
                retCursor = db.query(FenviZaContract.Restaurant.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }

        // Ties the cursor to the request URI so that notifyChange calls from the write methods
        // reach it.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int rowsUpdated = 0;
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case RESTAURANT:
                rowsUpdated = db.update(FenviZaContract.Restaurant.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri :" + uri);
        }

        // When zero rows are updated, no notification is sent.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
}
