/*
 * Process-wide singleton holding one DatabaseHelper and its writable and readable connections,
 * with thin wrappers for insert, update, delete, query and table maintenance. The first
 * getInstance call fixes the context used; later calls ignore their argument. Every method except
 * getCartCount uses the writable connection. Both bulk methods run their inserts in a single
 * transaction, so one failing row rolls back the whole batch.
 */
package com.fenviza.inrestoc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

public class DatabaseWrapper{

	private static DatabaseHelper 	mDatabaseHelper;
	private static SQLiteDatabase 	mWritableDB;
	private static SQLiteDatabase	mReadableDB;
	private static DatabaseWrapper	mDatabaseWrapper;
	private String TAG = DatabaseWrapper.class.getName();

	
	private DatabaseWrapper(Context appContext)
	{
		// Building the helper creates any missing tables. The connection requests that follow may
		// then trigger onUpgrade if the stored version is older.
		mDatabaseHelper = new DatabaseHelper(appContext);
		mWritableDB  	= mDatabaseHelper.getWritableDatabase();
		mReadableDB 	= mDatabaseHelper.getReadableDatabase();
	}


	public static synchronized DatabaseWrapper getInstance(Context appContext)
	{
		if(mDatabaseWrapper == null)
		{
			mDatabaseWrapper = new DatabaseWrapper(appContext);
		}
		return mDatabaseWrapper;
	}

	/**
	 * Returns null for an empty array, otherwise one row id per input. If any insert throws, the
	 * transaction is never marked successful, so nothing is written and every entry becomes -1.
	 * For example, with three rows where the second fails, the result is {-1, -1, -1}.
	 */
	public long[] bulkInsert(String table_t, ContentValues[] contentValues_a) {

		long[] insertedRowArr = null;
		if(contentValues_a.length > 0) {

			insertedRowArr = new long[contentValues_a.length];

			mWritableDB.beginTransaction();
			try { 
				for(int i=0;i<contentValues_a.length;i++) {
					insertedRowArr[i] = insert(table_t, contentValues_a[i]);
				}

				mWritableDB.setTransactionSuccessful();

			} catch (SQLException sqleException_i) {
				Arrays.fill(insertedRowArr, -1L);
				Log.i(TAG, "Exception in insert ::::: "+sqleException_i.getMessage());
			} finally {
				mWritableDB.endTransaction();
			}

		}

		return insertedRowArr;
	}

	public long[] bulkInsertOrReplace(String table_t, ContentValues[] contentValues_a) {

		long[] insertedRowArr = null;
		if(contentValues_a.length > 0) {

			insertedRowArr = new long[contentValues_a.length];

			mWritableDB.beginTransaction();
			String id = null;
			try { 
				for(int i=0;i<contentValues_a.length;i++) {
					id = contentValues_a[i].getAsString("vLocalId");
					// With CONFLICT_REPLACE, a row that collides on a key (such as
					// menucart_table's vID) is removed and the new one inserted in its place.
					insertedRowArr[i] = insertorreplace(table_t, id, contentValues_a[i]);
				}

				mWritableDB.setTransactionSuccessful();

			} catch (SQLException sqleException_i) {
				Arrays.fill(insertedRowArr, -1L);
				Log.i(TAG, "Exception in insert ::::: "+sqleException_i.getMessage());
			} finally {
				mWritableDB.endTransaction();
			}

		}

		return insertedRowArr;
	}

	public void createTables()
	{
		// This does nothing until the singleton has been built with an open writable connection.
		if(mDatabaseHelper != null && mWritableDB != null)
		{
			mDatabaseHelper.createTables(mWritableDB);
		}   
	}

	public long delete(String table, String whereClause, String[] whereArgs){
		return mWritableDB.delete(table,whereClause, whereArgs);
	}

	/**
	 * This also drops customer_table; createTables must be called afterwards before the tables are
	 * used again.
	 */
	public void dropTables(){

		mWritableDB.execSQL("DROP TABLE IF EXISTS customer_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menucart_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS billing_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS custItems_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS item_tax");


	}


	/**
	 * Counts cart rows, not units. Rows with quantities 3, 1 and 0 give 2.
	 */
	public int getCartCount(){
		int i = 0;

		String queryString = "SELECT  * FROM " +
				"menucart_table where iQuantity > 0";

		Cursor cursor_p =  mReadableDB.rawQuery(queryString, null);

		i = cursor_p.getCount();

		cursor_p.close();

		return i;
	}


	public long insert(String table, ContentValues values){
		return mWritableDB.insertOrThrow(table, null, values);
	}

	/**
	 * The return value has two meanings: the number of rows updated when the where clause matches,
	 * or the new row id when nothing matched and a row was inserted. A failed insert throws
	 * SQLException.
	 */
	public long insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		long rows = mWritableDB.update(table, values, whereClause, whereArgs);
		if(rows == 0)
			rows = mWritableDB.insertOrThrow(table, null, values);
		return rows;
	}


	public long insertorreplace(String table_t, String nullColumn_t, ContentValues values_t){
		return mWritableDB.insertWithOnConflict(table_t, nullColumn_t, values_t, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(String tableName_i, String[] tableColumn_a, String where, String[] whereValue_a,String orderBy_i){
		return  mWritableDB.query(tableName_i, tableColumn_a, where, whereValue_a, null, null, orderBy_i);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs){
		return mWritableDB.rawQuery(sql, selectionArgs);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mWritableDB.update(table, values, whereClause, whereArgs);
	}

	public Cursor query(String tableName_i, String[] tableColumn_a, String where, String[] whereValue_a,String groupBy ,String orderBy_i){
		return  mWritableDB.query(tableName_i, tableColumn_a, where, whereValue_a, groupBy, null, orderBy_i);
	}
}
