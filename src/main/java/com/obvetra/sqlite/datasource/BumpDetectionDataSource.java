/*
 * Queues detected bump events in TABLE_BUMP_DETECTION until they are synced. insert stores a bump
 * with its start, end and peak coordinates, duration, PSR, axis and value. getByBatch reads a
 * limited batch of unsynced rows, UpdateBumpListAsSynced flags them, and deleteAllSynced removes
 * them. Every method opens the shared helper and closes it again when done.
 */
package com.obvetra.sqlite.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.sqlite.base.JRASQLiteUtil;
import com.obvetra.sqlite.table.tblBumpDetection;

import java.util.ArrayList;
import java.util.List;

public class BumpDetectionDataSource 
{
	  private SQLiteDatabase database;
	  private Context mContext;
	  /**
	   * Order fixes the indices used in cursorTotblBumpDetection, Id at 0 through Value at 11.
	   */
	  private String[] allColumns = { "Id", "Synced", "StartLatitude", "StartLongitude", "EndLatitude", "EndLongitude", "Duration", "PSR", "MaxLatitude", "MaxLongitude", "Axis", "Value" };
	  private JRASQLiteUtil dbHelper;
	  
	  public BumpDetectionDataSource(Context context) 
	  {
		  mContext = context;
		  dbHelper = JRASQLiteUtil.getInstance(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  public tblBumpDetection insert(tblBumpDetection bump)
	  {
		  this.open();
		  
		  ContentValues values = new ContentValues();
		  values.put("Synced", bump.getSynced());
		  values.put("StartLatitude", bump.getStartLatitude());
		  values.put("StartLongitude", bump.getStartLongitude());
		  values.put("EndLatitude", bump.getEndLatitude());
		  values.put("EndLongitude", bump.getEndLongitude());
		  values.put("Duration", bump.getDuration());
		  values.put("PSR", bump.getPSR());
		  values.put("MaxLatitude", bump.getMaxLatitude());
		  values.put("MaxLongitude", bump.getMaxLongitude());
		  values.put("Axis", bump.getAxis());
		  values.put("Value", bump.getValue());
	
		  long insertId = 0;
		  try{
			  insertId = database.insert("TABLE_BUMP_DETECTION", null, values);
		  }catch(Exception ex){
			  System.out.println("Insert into tblBumpDetection Exception: " + ex.getMessage());
		  }
	
		  // The id is -1 if insert reported an error and 0 if it threw.
		  bump.setId((int)insertId);
		  this.close();
		  return bump;
	  }
	  
	  /**
	   * Each id is updated separately, so the database is opened and closed once per bump. The ids
	   * must be those set on rows from getByBatch or insert.
	   */
	  public void UpdateBumpListAsSynced(List<tblBumpDetection> listBumps){
		  for (int i = 0; i < listBumps.size(); i++){
			  UpdateBumpsAsSynced(listBumps.get(i).getId());
		  }
	  }
	  public void UpdateBumpsAsSynced(Integer bumpId)
	  {
		this.open();
		ContentValues values = new ContentValues();
		values.put("Synced", true);

		long insertId = 0;
		try{
			// The id goes into the where clause as quoted text, and the count of updated rows is
			// not used.
			insertId = database.update("TABLE_BUMP_DETECTION", values, "Id='" + bumpId + "'", null);
		}catch(Exception ex){
			System.out.println("Update tblBumpDetection Exception: " + ex.getMessage());
		}
	
		this.close();
	 }
	 
	 public void deleteAll()
	 {
		this.open();
		database.delete("TABLE_BUMP_DETECTION", null, null);
		this.close();
	 }
	 
	 public void deleteAllSynced()
	 {
		this.open();
		// Removes only rows flagged by UpdateBumpsAsSynced, so unsynced bumps remain for later
		// batches.
		database.delete("TABLE_BUMP_DETECTION", "Synced = '1'", null);
		this.close();
	  }
	 
	  public List<tblBumpDetection> getByBatch(){
		  
		this.open();
	    List<tblBumpDetection> bumpList = new ArrayList<tblBumpDetection>();
	    
	    // Selects rows with Synced equal to '0', grouped by Id so each row stays its own group.
	    // The limit comes from Transporter.getMaximumSectionsPerBlockBumpDetection, so a value of
	    // 50 returns at most 50 bumps per call, in no guaranteed order.
	    Cursor cursor = database.query("TABLE_BUMP_DETECTION", allColumns, "Synced" + "='" + "0" + "'", null, "Id", null, null, String.valueOf(Transporter.getMaximumSectionsPerBlockBumpDetection(mContext).intValue())); 
	    
	    if (cursor.getCount()>0){
	    	 cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      tblBumpDetection bump = cursorTotblBumpDetection(cursor);
		      bumpList.add(bump);
		      cursor.moveToNext();
		    }
	    }
	    
	    // make sure to close the cursor
	    cursor.close();
	    this.close();
	      
	    // bumpList is never null here, so an empty list, not null, comes back when nothing is
	    // pending.
	    return bumpList == null ? null : bumpList;
	  }
	
	  /**
	   * Numeric columns are read as strings and parsed, so each must hold non-null numeric text or
	   * parsing throws.
	   */
	  private tblBumpDetection cursorTotblBumpDetection(Cursor cursor) {
	    tblBumpDetection bump = new tblBumpDetection();
	    bump.setId(cursor.getInt(0));
	    bump.setSynced(StringUtil.stringToBoolean(cursor.getString(1)));
	    bump.setStartLatitude(Double.parseDouble(cursor.getString(2)));
	    bump.setStartLongitude(Double.parseDouble(cursor.getString(3)));
	    bump.setEndLatitude(Double.parseDouble(cursor.getString(4)));
	    bump.setEndLongitude(Double.parseDouble(cursor.getString(5)));
	    bump.setDuration(Long.parseLong(cursor.getString(6)));
	    bump.setPSR(Double.parseDouble(cursor.getString(7)));
	    bump.setMaxLatitude(Double.parseDouble(cursor.getString(8)));
	    bump.setMaxLongitude(Double.parseDouble(cursor.getString(9)));
	    bump.setAxis(cursor.getString(10));
	    bump.setValue(Double.parseDouble(cursor.getString(11)));
	    return bump;
	  }


}
