/*
 * Caches categories in TABLE_CATEGORY and rebuilds Category objects from it. Each category's
 * subcategory list is kept as a Gson JSON string in the SUBCATEGORIES column. Unlike
 * BumpDetectionDataSource and AppUserDataSource, close() does nothing, so the helper's database
 * stays open after each call. getCategoryAll returns every stored category, getCategoryById
 * returns one or null, and deleteCategories clears the table.
 */
package com.obvetra.sqlite.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.common.StringUtil;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.SubCategory;
import com.obvetra.sqlite.base.JRASQLiteUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryDataSource 
{
	  private SQLiteDatabase database;
	  /**
	   * Read by position in cursorToCategory, with SUBCATEGORIES at index 5 between
	   * CATEGORYPATHDATA and PINURL.
	   */
	  private String[] allColumns = { "CATEGORYID", "CATEGORYDESCRIPTION", "CATEGORYMAJOR", "CATEGORYIMAGEURL", "CATEGORYPATHDATA", "SUBCATEGORIES", "PINURL", "CATEGORYGROUP" };
	  private JRASQLiteUtil dbHelper;
	  
	  private Context mContext;
	  
	  public CategoryDataSource(Context context) 
	  {
		  dbHelper = JRASQLiteUtil.getInstance(context);
		  mContext = context;
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }
	  
	  // Leaves the shared helper open.
	  public void close() {
	  }
	
	  public Category insertCategory(Category newCategory) 
	  {
		  this.open();
		  
		  ContentValues values = new ContentValues();
		  values.put("CATEGORYID", newCategory.getId());
		  values.put("CATEGORYDESCRIPTION", newCategory.getDescription());
		  values.put("CATEGORYMAJOR", newCategory.getMajor());
		  values.put("CATEGORYIMAGEURL", newCategory.getImageUrl());
		  values.put("CATEGORYPATHDATA", newCategory.getPathData());
		  values.put("PINURL", newCategory.getmPinUrl());
		  values.put("CATEGORYGROUP", newCategory.getCategoryGroupId());
		  
		  Gson gson = new Gson();
		  // The whole subcategory list becomes one JSON text value, and a null list is written by
		  // Gson as the text null.
		  values.put("SUBCATEGORIES", gson.toJson(newCategory.getSubCategoryList()));
		 
		  try{
			  // The insert result is ignored and failures are only printed, so newCategory comes
			  // back unchanged either way.
			  database.insert("TABLE_CATEGORY", null, values);
		  }catch(Exception ex){
			  System.out.println("Insert Exception: " + ex.getMessage());
		  }
			
		  this.close();
		  return newCategory;
	  }
	  
	  public List<Category> getCategoryAll(){
		  // Takes a readable database directly instead of calling open().
		  database = dbHelper.getReadableDatabase();
		    List<Category> categoryList = new ArrayList<Category>();
		    
		    // Keeps rows with CATEGORYID greater than '0', grouped by Id, and maps each in cursor
		    // order.
		    Cursor cursor = database.query("TABLE_CATEGORY", allColumns, "CATEGORYID" + " > '" + "0" + "'", null, "Id", null, null, null); 

		    if (cursor.getCount()>0){
			    cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
			      Category category = cursorToCategory(cursor);
			      categoryList.add(category);
			      cursor.moveToNext();
			    }
		    }
		    
		    cursor.close();
		    this.close();
		      
		    // categoryList is never null, so an empty list comes back when no rows match.
		    return categoryList == null ? null : categoryList;
	  }
	 
	  public Category getCategoryById(int Id){
		this.open();
	    List<Category> categoryList = new ArrayList<Category>();
		    
	    // Id is concatenated as a plain number, and only the first matching row is returned, or
	    // null when none match.
	    Cursor cursor = database.query("TABLE_CATEGORY", allColumns, "CATEGORYID" + " = " + Id, null, null, null, null, null); 

	    if (cursor.getCount()>0){
		    cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
		      Category category = cursorToCategory(cursor);
		      categoryList.add(category);
		      cursor.moveToNext();
		    }
	    }
		    
	    cursor.close();
	    this.close();
		      
	    return cursor.getCount()>0 ? categoryList.get(0) : null;
	  }
	  
	  public void deleteCategories(){
		  this.open();
	      database.delete("TABLE_CATEGORY", null, null);
	      this.close();
	  }
	
	  private Category cursorToCategory(Cursor cursor) {

		  int currentId = cursor.getInt(0);
		  String description = cursor.getString(1);
		  boolean major = StringUtil.stringToBoolean(cursor.getString(2));
		  String imageUrl = cursor.getString(3);
		  String pathData = cursor.getString(4);
		  
		  String subCatString = cursor.getString(5);
		  List<SubCategory> subCategoryList = null;
		  // A null or empty column leaves subCategoryList null instead of an empty list. Otherwise
		  // the TypeToken lets Gson rebuild SubCategory elements rather than generic maps.
		  if (subCatString != null && !subCatString.equals("")){
			  Type listType = new TypeToken<ArrayList<SubCategory>>() {}.getType();
			  Gson gson = new Gson();
			  subCategoryList = (List<SubCategory>) gson.fromJson(subCatString, listType);
		  }
		    
		  String pinUrl = cursor.getString(6);
		  int categoryGroupId = cursor.getInt(7);
		  	  
		  Category category = new Category(currentId, description, major, imageUrl, pathData, subCategoryList, pinUrl, categoryGroupId);
		  return category;
	  }
}
