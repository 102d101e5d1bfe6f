/*
 * Defines the app's local SQLite schema and opens it through Android's SQLiteOpenHelper. Table and
 * column names are public constants so queries elsewhere can share them, and the four create
 * statements are built from those constants. onCreate runs the four statements on a new database,
 * and onUpgrade drops every table and reruns onCreate. getInstance hands out one shared helper.
 */
package com.obvetra.sqlite.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.obvetra.citizen.reporting.R;

public class JRASQLiteUtil extends SQLiteOpenHelper {

	private Context context;
	
	/**
	 * Column names for TABLE_CATEGORY. It also inherits _ID and _COUNT from BaseColumns, but the
	 * create statement keys rows on COLUMN_ID instead.
	 */
	public static abstract class Category implements BaseColumns {
		
		public static final String COLUMN_NAME_ENTRY_ID = "entry_id";
		
		public static final String COLUMN_CATEGORY_MAJOR = "CATEGORYMAJOR";
		/**
		 * Same text as COLUMN_CATEGORY_ID, so either constant names this column.
		 */
		public static final String COLUMN_CATEGORY_CATEGORY_ID = "CATEGORYID";
		public static final String COLUMN_CATEGORY_DESCRIPTION = "CATEGORYDESCRIPTION";
		public static final String COLUMN_CATEGORY_IMAGEURL = "CATEGORYIMAGEURL";
		public static final String COLUMN_CATEGORY_PATHDATA = "CATEGORYPATHDATA";
		public static final String COLUMN_SUB_CATEGORIES = "SUBCATEGORIES";
		
		public static final String COLUMN_CATEGORY_PINURL = "PINURL";
		public static final String COLUMN_CATEGORY_GROUP = "CATEGORYGROUP";
	}
	
	public static final String TABLE_APPUSER = "TABLE_APPUSER";
	public static final String TABLE_ISSUE = "TABLE_ISSUE";
	public static final String TABLE_BUMP_DETECTION = "TABLE_BUMP_DETECTION";
	public static final String TABLE_CATEGORY = "TABLE_CATEGORY";
	
	
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_FIRSTNAME = "FIRSTNAME";
	public static final String COLUMN_LASTNAME = "LASTNAME";
	public static final String COLUMN_EMAIL = "EMAIL";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_LATITUDE = "LATITUDE";
	public static final String COLUMN_LONGITUDE = "LONGITUDE";
	public static final String COLUMN_REGION_ID = "REGIONID";
	public static final String COLUMN_USER_ID = "USERID";
	public static final String COLUMN_CATEGORY_ID = "CATEGORYID";
	public static final String COLUMN_SUBCATEGORY_ID = "SUBCATEGORYID";
	public static final String COLUMN_CREATED = "CREATED";
	public static final String COLUMN_MODIFIED = "MODIFIED";
	public static final String COLUMN_ACTIVE = "ACTIVE";
	public static final String COLUMN_LINKED_ISSUE_ID = "LINKEDISSUEID";
	public static final String COLUMN_IMAGE_LIST = "IMAGELIST";
	public static final String COLUMN_PASSWORD = "PASSWORD";
	public static final String COLUMN_RESET = "RESET";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_USER_GUID = "USER_GUID";
	public static final String COLUMN_OAUTH_TYPE = "OAUTH_TYPE";
	public static final String COLUMN_LOCATION_ID = "LOCATION_ID";
	public static final String COLUMN_ISSUE_UPLOADED = "ISSUE_UPLOADED";
	public static final String COLUMN_LAST_NOTIFICATION_TIME = "LAST_NOTIFICATION_TIME";
	

	// BUMP DETECTION
	public static final String COLUMN_SYNCED = "Synced";
	public static final String COLUMN_START_LATITUDE = "StartLatitude";
	public static final String COLUMN_START_LONGITUDE = "StartLongitude";
	public static final String COLUMN_END_LATITUDE = "EndLatitude";
	public static final String COLUMN_END_LONGITUDE= "EndLongitude";
	public static final String COLUMN_DURATION = "Duration";
	public static final String COLUMN_PSR = "PSR";
	public static final String COLUMN_MAX_LATITUDE = "MaxLatitude";
	public static final String COLUMN_MAX_LONGITUDE = "MaxLongitude";
	public static final String COLUMN_AXIS = "Axis";
	public static final String COLUMN_VALUE = "Value";


	/**
	 * EMAIL is the only column declared not null, so an insert without it fails; the OAuth type is
	 * stored as text even though OAuthType has an int id.
	 */
	private static final String CREATE_TABLE_APPUSER =
				"create table "+TABLE_APPUSER+"("+
			    COLUMN_ID+" integer primary key autoincrement, "+
				COLUMN_FIRSTNAME+" text null,"+
				COLUMN_LASTNAME+" text null,"+
				COLUMN_EMAIL+" text not null,"+  
				COLUMN_OAUTH_TYPE+" text null,"+  
				COLUMN_PASSWORD+" text null,"+  
				COLUMN_RESET+" boolean null,"+
				COLUMN_ACTIVE+" boolean null,"+
				COLUMN_GUID+" text,"+
				COLUMN_LAST_NOTIFICATION_TIME+" integer null"+				
				");";

	
	private static final String CREATE_TABLE_CATEGORY =
		"create table "+TABLE_CATEGORY+"("+
		COLUMN_ID+" integer primary key autoincrement, "+
		Category.COLUMN_CATEGORY_CATEGORY_ID+" integer,"+
		Category.COLUMN_CATEGORY_DESCRIPTION+" text null,"+
		Category.COLUMN_CATEGORY_IMAGEURL+" text null,"+
		Category.COLUMN_CATEGORY_MAJOR+" integer,"+								
		Category.COLUMN_CATEGORY_PATHDATA+" text,"+					
		Category.COLUMN_SUB_CATEGORIES+" text,"+
		Category.COLUMN_CATEGORY_PINURL+" text,"+
		Category.COLUMN_CATEGORY_GROUP+" integer"+
		");";
	
	
	/**
	 * CREATED is text while MODIFIED is an integer, so the two time columns must be read back
	 * differently; SQLite accepts the boolean and float declarations through type affinity.
	 */
	private static final String CREATE_TABLE_ISSUES =
		"create table "+TABLE_ISSUE+"("+
	    COLUMN_ID+" integer primary key autoincrement, "+
		COLUMN_DESCRIPTION+" text null,"+ 
		COLUMN_LATITUDE+" float null,"+
		COLUMN_LONGITUDE+" float null,"+
		COLUMN_REGION_ID+" integer null,"+
		COLUMN_USER_ID+" integer null,"+
		COLUMN_CATEGORY_ID+" integer null,"+
		COLUMN_CREATED+" text null,"+
		COLUMN_MODIFIED+" integer null,"+
		COLUMN_ACTIVE+" boolean null,"+
		COLUMN_LINKED_ISSUE_ID+" integer null,"+
		COLUMN_IMAGE_LIST+" text null,"+
		COLUMN_USER_GUID+" text null,"+
		COLUMN_LOCATION_ID+" integer null,"+
		COLUMN_ISSUE_UPLOADED+" integer null,"+
		COLUMN_SUBCATEGORY_ID+" integer null"+				
		");";
	 
	/**
	 * Rows hold start, end and max coordinate pairs with duration, PSR, axis text and value;
	 * Synced has no default, so it stays null unless an insert sets it.
	 */
	private static final String CREATE_TABLE_BUMP_DETECTION =
		"create table "+TABLE_BUMP_DETECTION+"("+
		COLUMN_ID+" integer primary key autoincrement, "+
		COLUMN_SYNCED+" boolean null,"+ 
		COLUMN_START_LATITUDE+" float null,"+
		COLUMN_START_LONGITUDE+" float null,"+
		COLUMN_END_LATITUDE+" float null,"+
		COLUMN_END_LONGITUDE+" float null,"+
		COLUMN_DURATION+" float null,"+
		COLUMN_PSR+" float null,"+
		COLUMN_MAX_LATITUDE+" float null,"+
		COLUMN_MAX_LONGITUDE+" float null,"+
		COLUMN_AXIS+" text null,"+
		COLUMN_VALUE+" float null"+				
		");";
	
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here
     * erases all stored data.
     */
    private static final int DATABASE_VERSION = 26; 
    
    /**
     * Shared helper, created on the first getInstance call and reused afterwards.
     */
    private static JRASQLiteUtil dbHelper; 
    private static SQLiteDatabase local_database;  
    
	/**
	 * The database file name comes from the local_db_name string resource, and passing null
	 * selects the default cursor factory.
	 */
	public JRASQLiteUtil(Context context) {
		super(context, context.getString(R.string.local_db_name), null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_APPUSER);
		database.execSQL(CREATE_TABLE_ISSUES);
		database.execSQL(CREATE_TABLE_BUMP_DETECTION);		
		database.execSQL(CREATE_TABLE_CATEGORY);
		
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(JRASQLiteUtil.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPUSER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUMP_DETECTION);		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);		
	    onCreate(db);
	}

	/**
	 * The first call builds the helper from the application context rather than the caller's;
	 * later calls return that same helper and ignore the context they pass.
	 */
	public static JRASQLiteUtil getInstance(Context context) {
        if (dbHelper == null) 
            dbHelper = new JRASQLiteUtil(context.getApplicationContext()); 
		
		return dbHelper;
	}

}
