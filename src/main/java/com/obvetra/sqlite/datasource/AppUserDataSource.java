/*
 * Stores and reads app-user rows in TABLE_APPUSER through the shared JRASQLiteUtil helper, and
 * copies the user's GUID and last notification time into shared preferences. Each public method
 * calls open() for the writable database, runs its statement, then close() closes the helper, so
 * no connection is held between calls. Reads go through cursorToAppUser, which maps columns by
 * their position in allColumns. Login and getActiveAppUser return the first matching row or null.
 */
package com.obvetra.sqlite.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvetra.common.FileUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.base.JRASQLiteUtil;
import com.obvetra.sqlite.table.tblAppUser;

import java.util.ArrayList;
import java.util.List;

public class AppUserDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * cursorToAppUser reads these by index, Id at 0 through LAST_NOTIFICATION_TIME at 9, so a new
	 * column must be appended here and mapped there.
	 */
	private String[] allColumns = { "Id","FIRSTNAME","LASTNAME","EMAIL","OAUTH_TYPE","PASSWORD","RESET","ACTIVE","GUID","LAST_NOTIFICATION_TIME" };
	private JRASQLiteUtil dbHelper;
	  
	private Context mContext;
	
	public AppUserDataSource(Context context) {
		dbHelper = JRASQLiteUtil.getInstance(context);
		mContext = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	  
	/**
	 * Closes the shared helper itself, so database cannot be used again until open() runs.
	 */
	public void close() {
		dbHelper.close();
	}

	public void updateLastNotificationTime(String UserGuid, long LastNotificationTime)
	{
		this.open();
		
		ContentValues values = new ContentValues();
		values.put("LAST_NOTIFICATION_TIME", LastNotificationTime);
		// The preference is written before the update, so it changes even when no row has this
		// GUID or the update throws.
		FileUtil.setSharePreference(mContext, "LastNotificationTime", String.valueOf(LastNotificationTime));
		
		long insertId = 0;
		try{
			insertId = database.update("TABLE_APPUSER", values, "GUID=?", new String[] { String.valueOf(UserGuid) });
		}catch(Exception ex){
			System.out.println("Insert Exception: " + ex.getMessage());
		}

		this.close();
	}

	public tblAppUser insertAppUser(tblAppUser newAppUser) 
	{
		this.open();
		
		ContentValues values = new ContentValues();
		// Null names and email become empty strings, while PASSWORD and GUID are stored as given.
		values.put("FIRSTNAME", newAppUser.getFirstName()==null ? "" : newAppUser.getFirstName());
		values.put("LASTNAME", newAppUser.getLastName()==null ? "" : newAppUser.getLastName());
		values.put("EMAIL", newAppUser.getEmail()==null ? "" : newAppUser.getEmail());
		values.put("OAUTH_TYPE", newAppUser.getOAuthType().getValue());
		values.put("PASSWORD", newAppUser.getPasswordHashCurrent());
		values.put("RESET", newAppUser.getReset()==null ? false : newAppUser.getReset());
		// Every inserted user is marked active, which is what getActiveAppUser filters on.
		values.put("ACTIVE", true);
		values.put("GUID", newAppUser.getGuid());
		values.put("LAST_NOTIFICATION_TIME", newAppUser.getLastNotificationTime());
		FileUtil.setSharePreference(mContext, "LastNotificationTime", String.valueOf(newAppUser.getLastNotificationTime()));
		FileUtil.setSharePreference(mContext, "Guid", newAppUser.getGuid());
	
		long insertId = 0;
		try{
			insertId = database.insert("TABLE_APPUSER", null, values);
		}catch(Exception ex){
			System.out.println("Insert Exception: " + ex.getMessage());
		}
		
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and the id stays 0 if it
		// throws. The cast to int keeps only the low 32 bits.
		newAppUser.setId((int)insertId);
		this.close();
				
		return newAppUser;
	}
	
	public tblAppUser Login(String emailAddress, String password){
		this.open();
		
		List<tblAppUser> appUserList = new ArrayList<tblAppUser>();
		// Email and password are bound as arguments and must both match exactly the values stored
		// by insertAppUser.
		Cursor cursor = database.query("TABLE_APPUSER", allColumns,  "EMAIL=? and PASSWORD=?", new String[] { String.valueOf(emailAddress), String.valueOf(password) }, null, null, null, null);
		
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tblAppUser sighting = cursorToAppUser(cursor);
				appUserList.add(sighting);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		this.close();
	
		return cursor.getCount() > 0 ? appUserList.get(0) : null;
	}
	
	public void deleteAllUsers(){
		this.open();
        database.delete("TABLE_APPUSER", null, null);
        this.close();
	}
	
	public tblAppUser getActiveAppUser()
	{
		tblAppUser returnValue = null;
		try{
			this.open();
			
			List<tblAppUser> appUserList = new ArrayList<tblAppUser>();
			// Several rows can have ACTIVE equal to '1', but only the first one returned is used.
			Cursor cursor = database.query("TABLE_APPUSER", allColumns,  "ACTIVE = '" + "1" + "' ", null, null, null, null, null);
			
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					tblAppUser appUser = cursorToAppUser(cursor);
					appUserList.add(appUser);
					cursor.moveToNext();
				}
			}
			
			cursor.close();
			this.close();
		
			returnValue = cursor.getCount() > 0 ? appUserList.get(0) : null;
		}
		catch (Exception ex)
		{
			// Any exception is swallowed, so callers get null both when no user is active and when
			// the query fails.
			ex.getMessage();
		}
		return returnValue;
	}
	
	/**
	 * OAUTH_TYPE is read as an int and mapped back by EnumTypes.getOAuthType, the reverse of
	 * getValue() in insertAppUser. RESET and ACTIVE are read as text through
	 * StringUtil.stringToBoolean.
	 */
	private tblAppUser cursorToAppUser(Cursor cursor) {
		tblAppUser appUser = new tblAppUser();
		appUser.setId(cursor.getInt(0));
		appUser.setFirstName(cursor.getString(1));
		appUser.setLastName(cursor.getString(2));
		appUser.setEmail(cursor.getString(3));
		appUser.setOAuthType(EnumTypes.getOAuthType(cursor.getInt(4)));
		appUser.setPasswordHashCurrent(cursor.getString(5));
		appUser.setReset(StringUtil.stringToBoolean(cursor.getString(6)));
		appUser.setActive(StringUtil.stringToBoolean(cursor.getString(7)));
		appUser.setGuid(cursor.getString(8));
		appUser.setLastNotificationTime(cursor.getLong(9));
		
		return appUser;
	}
}
