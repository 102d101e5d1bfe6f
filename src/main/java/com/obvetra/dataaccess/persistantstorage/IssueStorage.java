/*
 * Stores locally captured issues in the TABLE_ISSUE SQLite table and maps rows back to tblIssue
 * objects. Each public method first calls open, which fetches the writable database from the
 * shared JRASQLiteUtil instance, so callers need no separate open step. Inserts build
 * ContentValues keyed by column name. Reads request allColumns, whose order fixes the cursor
 * positions that cursorToAppUser relies on. Marking an issue uploaded removes its row from the
 * table.
 */
package com.obvetra.dataaccess.persistantstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvetra.common.DateUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.sqlite.base.JRASQLiteUtil;
import com.obvetra.sqlite.table.tblIssue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IssueStorage {

    private JRASQLiteUtil dbHelper;
    private SQLiteDatabase database;

    private final Context context;

    public IssueStorage(Context context) {
        this.context = context;
        dbHelper = JRASQLiteUtil.getInstance(context);
    }

    /**
     * Order matters: cursorToAppUser reads values by position, so adding or reordering entries
     * here needs matching changes there.
     */
    private String[] allColumns = { "Id", "DESCRIPTION", "LATITUDE", "LONGITUDE",
            "REGIONID", "USERID", "CATEGORYID", "CREATED", "MODIFIED", "ACTIVE", "LINKEDISSUEID", "IMAGELIST", "USER_GUID", "LOCATION_ID", "ISSUE_UPLOADED", "SUBCATEGORYID"
    };

    /**
     * Runs at the start of each operation, so the database field is set before any insert, query
     * or delete uses it.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
    }

    /**
     * Deletes the issue's row rather than setting ISSUE_UPLOADED. A delete that matches no row,
     * such as one for an unknown id, raises SQLException.
     */
    public void setIssueUploaded(long issueId) throws SQLException {
        open();
        int affectedRows = database.delete("TABLE_ISSUE", "Id = " + issueId, null);
        if(affectedRows <= 0){
            throw new SQLException("Issue not updated");
        }
    }

    /**
     * Inserts a new issue with fixed defaults: region, modification time and linked issue are 0,
     * ACTIVE is true and ISSUE_UPLOADED is 0. No Id value is supplied.
     */
    public long insertIssue(int userId, String GUID, String description, double Latitude, double Longitude, String Created, int CategoryId, int SubCategoryId, int LocationId, String imageList) {
         open();
        long insertId = 0;
        ContentValues values = new ContentValues();
        values.put("DESCRIPTION", description);
        values.put("LATITUDE", Latitude);
        values.put("LONGITUDE", Longitude);
        values.put("REGIONID", 0);
        values.put("USERID", userId);
        values.put("CATEGORYID", CategoryId);
        values.put("CREATED", Created);
        values.put("MODIFIED", 0);
        values.put("ACTIVE", true);
        values.put("LINKEDISSUEID", 0);
        values.put("IMAGELIST", imageList);
        values.put("USER_GUID", GUID);
        values.put("LOCATION_ID", LocationId);
        values.put("SUBCATEGORYID", SubCategoryId);
        values.put("ISSUE_UPLOADED", 0);
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. If it throws
            // instead, the message is printed and 0 is returned.
            insertId = database.insert("TABLE_ISSUE", null, values);
        }
        catch (Exception ex)
        {
            System.out.println("Insert Exception: " + ex.getMessage());
        }
        close();
        return insertId;
    }

    /**
     * Copies every field of the given issue, including its Id, but writes ISSUE_UPLOADED as 0
     * regardless. It returns the same instance with its id replaced by the insert result, which is
     * -1 on a failed insert and 0 if insert threw.
     */
    public tblIssue insertIssue(tblIssue issue) {
        open();
        long insertId = 0;
        ContentValues values = new ContentValues();
        values.put("Id", issue.getId());
        values.put("DESCRIPTION", issue.getDescription());
        values.put("LATITUDE", issue.getLatitude());
        values.put("LONGITUDE", issue.getLongitude());
        values.put("REGIONID", issue.getRegionId());
        values.put("USERID", issue.getUserId());
        values.put("CATEGORYID", issue.getCategoryId());
        values.put("CREATED",  issue.getLocalCreated());
        values.put("MODIFIED", issue.getLocalModified());
        values.put("ACTIVE", issue.getActive());
        values.put("LINKEDISSUEID", issue.getLinkedIssueId());
        values.put("IMAGELIST", issue.getImageList());
        values.put("USER_GUID", issue.getUserGuid());
        values.put("LOCATION_ID", issue.getLocationId());
        values.put("SUBCATEGORYID", issue.getSubCategoryId());
        values.put("ISSUE_UPLOADED", 0);
        try
        {
            insertId = database.insert("TABLE_ISSUE", null, values);
        }
        catch (Exception ex)
        {
            System.out.println("Insert Exception: " + ex.getMessage());
        }
        issue.setId((int) insertId);
        return issue;
    }

    public List<tblIssue> getIssues() {
        List<tblIssue> issues = new ArrayList<tblIssue>();

        open();
        // Locking on the database object serialises this read with any other code that locks on
        // the same instance.
        synchronized (this.database) {
            Cursor cursor = database.query("TABLE_ISSUE", allColumns, null, null, null, null, null);

            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblIssue issue = cursorToAppUser(cursor);
                issues.add(issue);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return issues;
    }

    /**
     * Returns the first row whose Id matches, or null when none does. The id is concatenated into
     * the selection text rather than bound as an argument.
     */
    public tblIssue getIssueById(long Id) {
        open();
        Cursor cursor = null;
        List<tblIssue> issues = new ArrayList<tblIssue>();
        tblIssue returnIssue = null;
        cursor = database.query("TABLE_ISSUE", allColumns,
                "Id = " + Id, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblIssue issue = cursorToAppUser(cursor);
                issues.add(issue);
                cursor.moveToNext();
            }
        }
        cursor.close();
        close();
        if (cursor.getCount() > 0) {
            returnIssue = issues.get(0);
        }
        return returnIssue;
    }

    /**
     * CREATED as insertIssue is given it by captureIssue, "yyyy-MM-dd HH:mm"; other text as
     * DateUtil reads it.
     */
    private static Date storedDate(String text) {
        // Parses the fixed pattern first. A ParseException, or the NullPointerException a null
        // column produces, hands the same text to DateUtil.stringToDate instead.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
        } catch (ParseException | NullPointerException e) {
            return DateUtil.stringToDate(text);
        }
    }

    /**
     * Reads one row by column position in allColumns order. Numeric columns are fetched as strings
     * and parsed, so a NULL in latitude, longitude or any integer id column throws instead of
     * giving a default. CREATED goes through storedDate while MODIFIED goes straight to DateUtil,
     * and ISSUE_UPLOADED counts as true only when it equals 1.
     */
    private tblIssue cursorToAppUser(Cursor cursor) {
        tblIssue issue = new tblIssue();
        issue.setId(cursor.getInt(0));
        issue.setDescription(cursor.getString(1));
        issue.setLatitude(Double.parseDouble(cursor.getString(2)));
        issue.setLongitude(Double.parseDouble(cursor.getString(3)));
        issue.setRegionId(Integer.valueOf(cursor.getString(4)));
        issue.setUserId(Integer.valueOf(cursor.getString(5)));
        issue.setCategoryId(Integer.valueOf(cursor.getString(6)));
        issue.setCreated(storedDate(cursor.getString(7)));
        issue.setModified(DateUtil.stringToDate(cursor.getString(8)));
        issue.setActive(StringUtil.stringToBoolean(cursor.getString(9)));
        issue.setLinkedIssueId(Integer.valueOf(cursor.getString(10)));
        issue.setImageList(cursor.getString(11));
        issue.setUserGuid(cursor.getString(12));
        issue.setLocationId(Integer.valueOf(cursor.getString(13)));
        issue.setIsUploaded((cursor.getInt(14) == 1));
        issue.setSubCategoryId(cursor.getInt(15));
        return issue;
    }
}
