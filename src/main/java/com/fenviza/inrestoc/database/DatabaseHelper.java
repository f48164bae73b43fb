/*
 * Defines the SQLite schema of the "FenviZaC" database, version 8: eight tables for customer,
 * cart, delivery address, billing, menu add-ons, customisations, customisation items and item tax.
 * The single-argument constructor opens the database file directly and runs createTables before
 * SQLiteOpenHelper opens its own connection; onCreate does nothing, so table creation rests on
 * that step. onUpgrade drops and rebuilds every table except customer_table, which is rebuilt only
 * when the old version is below 6. Later upgrades therefore keep customer data but discard cart,
 * address, billing and menu data.
 */
package com.fenviza.inrestoc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * There is no primary key here, so several rows may share the same vID.
	 */
	private static final String SQL_CREATE_CUSTOMER_TABLE = "CREATE TABLE IF NOT EXISTS customer_table " +
			"('vID' VARCHAR," +		
			"'vUserName' VARCHAR, " +
			"'vPhoneNumber' VARCHAR ," +
			"'vCustomerName' VARCHAR ," +
			"'iBirthdate' INTEGER , " +
			"'iAnniversary' INTEGER," +
			"'vDisplayPicPath' VARCHAR)";

	
	/**
	 * vID is the primary key, so a conflict-replace insert with an existing vID overwrites that
	 * cart row instead of adding a second one.
	 */
	private static final String SQL_CREATE_MENU_CART = "CREATE TABLE IF NOT EXISTS menucart_table " +
			"('vTitle' VARCHAR, " +
			"'vDescription' VARCHAR ," +
			"'vID' VARCHAR PRIMARY KEY," +
			"'iCost' INTEGER , " +
			"'iQuantity' INTEGER," +
			"'iMinQuantity' INTEGER, " +
			"'iPosItemId' VARCHAR, " +
			"'iPosCode' INTEGER," +
			"'iPosUom' VARCHAR, "+
			"'vCustString' VARCHAR, " +
			"'iTotalQuantity' INTEGER, " +
			"'vTorqusId' VARCHAR,"
			+"'iPriceFlag' INTEGER, "
			+"'iIsCombo' INTEGER)" ;

	private static final String SQL_CREATE_DELIVERY_ADDRESS ="CREATE TABLE IF NOT EXISTS deliveryaddress_table "+
			"('vName' VARCHAR, " +
			"'vPincode' VARCHAR ," +
			"'vAddress' VARCHAR ," +
			"'vID' VARCHAR,"+
			"'vLandmark' VARCHAR , " +
			"'vCity' VARCHAR, " +
			"'vState' VARCHAR, " +
			"'vPhonenumber' VARCHAR, " +
			"'iSet' INTEGER)";
	
	private static final String SQL_CREATE_ORDER_BILLING ="CREATE TABLE IF NOT EXISTS billing_table "+ 
			"('vName' VARCHAR ," +
			"'iValue' INTEGER )";
	
	/**
	 * The composite key lets one item id appear more than once for a menu item, as long as each
	 * copy is under a different vCtgName.
	 */
	private static final String SQL_CREATE_MENU_ADDONS="CREATE TABLE IF NOT EXISTS menuAddOns_table "+
			"('vMenuId' VARCHAR ,"+
			"'vItemId' VARCHAR , "+
			"'vMenuitem' VARCHAR ," +
			"'iQuantity' INTEGER,"+
			"'iCost' INTEGER, " +
			"'vCtgName' VARCHAR, "+
			"'iMin' INTEGER, " +
			"'iMax' INTEGER, " +
			"'vTorqusId' VARCHAR, " +
			"'iPriceFlag' INTEGER," +
			"'iIsCombo' INTEGER," +
			" PRIMARY KEY(vMenuId, vItemId, vCtgName))";
	
	private static final String SQL_CREATE_MENU_CUSTOMIZATION= "CREATE TABLE IF NOT EXISTS menuCustomizations_table " +
			"('vMenuId' VARCHAR ,"+
			"'vItemId' VARCHAR, "+
			"'vMenuitem' VARCHAR ," +
			"'iQuantity' INTEGER,"+
			"'iCost' INTEGER,"+
			"'bMandatory' INTEGER,"+
			"'iSelect' INTEGER, " +
			"'vTorqusId' VARCHAR, " +
			"'iPriceFlag' INTEGER, " +
			"'iIsCombo' INTEGER," +
			"PRIMARY KEY(vMenuId, vItemId))";
			
	private static final String SQL_CREATE_CUSTOMIZATION_ITEMS= "CREATE TABLE IF NOT EXISTS custItems_table " +
			"('vMenuId' VARCHAR , "+
			"'vCustId' VARCHAR ,"+
			"'vItemId' VARCHAR, "+
			"'vMenuitem' VARCHAR ," +
			"'iQuantity' INTEGER,"+
			"'iCost' INTEGER, " +
			"'vTorqusId' VARCHAR, " +
			"'iPriceFlag' INTEGER, " +
			"'iIsCombo' INTEGER," +
			" PRIMARY KEY (vMenuId, vCustId, vItemId))";
	
	private static final String SQL_CREATE_ITEM_TAX="CREATE TABLE IF NOT EXISTS item_tax " +
			"('vMenuId' VARCHAR ," +
			"'vName' VARCHAR ," +
			"'iValue' INTEGER, "+
			"'iMode' INTEGER)";
	
	
	public DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares version 8 with the version stored in the file and runs
		// onUpgrade on the first getWritableDatabase or getReadableDatabase call.
		super(context.getApplicationContext(), "FenviZaC", null, 8);
		// Because the SQL uses IF NOT EXISTS, running it on every construction is harmless for
		// tables that already exist. It does not change the columns of tables left over from an
		// older schema; onUpgrade handles that.
		SQLiteDatabase database = context.getApplicationContext().openOrCreateDatabase("FenviZaC",
				Context.MODE_PRIVATE, null);
		createTables(database);
		database.close();
	}

	/**
	 * Unlike the other constructor, this one does not run createTables, and onCreate is empty, so
	 * callers must create the tables themselves.
	 */
	public DatabaseHelper(Context appContext, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(appContext, name, factory, version);
	
	}
	

	/**
	 * The tables have no foreign keys between them, so the order of these statements does not
	 * matter.
	 */
	public void createTables(SQLiteDatabase db)
	{
		
		db.execSQL(SQL_CREATE_CUSTOMER_TABLE);
		db.execSQL(SQL_CREATE_MENU_CART);
		db.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
		db.execSQL(SQL_CREATE_ORDER_BILLING);
		db.execSQL(SQL_CREATE_MENU_ADDONS);
		db.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
		db.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);
		db.execSQL(SQL_CREATE_ITEM_TAX);
	}


	@Override
	public void onCreate(SQLiteDatabase objSQL) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase objSQL, int OldVersion, int NewVersion) {

		objSQL.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
		objSQL.execSQL("DROP TABLE IF EXISTS menucart_table");
		objSQL.execSQL("DROP TABLE IF EXISTS billing_table");
		objSQL.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
		objSQL.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
		objSQL.execSQL("DROP TABLE IF EXISTS custItems_table");
		objSQL.execSQL("DROP TABLE IF EXISTS item_tax");
		
		// For example, an upgrade from 5 to 8 rebuilds customer_table, while one from 7 to 8
		// leaves it and its rows alone.
		if (OldVersion < 6) {
			objSQL.execSQL("DROP TABLE IF EXISTS customer_table");
			objSQL.execSQL(SQL_CREATE_CUSTOMER_TABLE);
		}
		
		// These recreate the seven tables dropped above; customer_table is already present at this
		// point whatever the old version was.
		objSQL.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
		objSQL.execSQL(SQL_CREATE_MENU_CART);
		objSQL.execSQL(SQL_CREATE_ORDER_BILLING);
		objSQL.execSQL(SQL_CREATE_MENU_ADDONS);
		objSQL.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
		objSQL.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);
		objSQL.execSQL(SQL_CREATE_ITEM_TAX);
	}

}
