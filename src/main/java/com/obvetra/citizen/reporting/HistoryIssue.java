package com.obvetra.citizen.reporting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetra.TaskHelper;
import com.obvetra.common.DateFormat;
import com.obvetra.common.DownloadImageTaskCached1;
import com.obvetra.soa.model.entities.IssueStatusWcf;

import java.util.Date;
import java.util.List;

/**
 * Shows the status entries of one issue. The list is kept exactly as passed in, so later changes
 * to it show on the next redraw.
 */
public class HistoryIssue extends BaseAdapter{
    private LayoutInflater li;
    Context mContext;   
	public static final int ACTIVITY_CREATE = 10;	
	List<IssueStatusWcf> mHistoryList;

    static class ItemHolder {
    	TextView issueDate;
    	TextView comment;
    	TextView status;
    	ImageView image;

    }

    public HistoryIssue() { }

    public HistoryIssue(Context c, List<IssueStatusWcf> historyList) {    	
    	mContext = c;
    	mHistoryList = historyList;
    	li = LayoutInflater.from(mContext);
    }

    // getItem method
    public Object getItem(int position) {
        return mHistoryList.get(position);
    }

    // getItemId method
    public long getItemId(int position) {
        return mHistoryList.get(position).getId().intValue();
    }

    // getCount method
    public int getCount() {
        return mHistoryList.size();
    }

    /**
     * getView method is an override getView or rebuilding each list in case of listview is scrolled up or down. 
     */	
    public View getView(int position, View convertView, ViewGroup parent) {

    	// Views are looked up only when a row is first inflated. Recycled rows take the holder
    	// from their tag.
    	ItemHolder itemHolder = null;
        
        if (convertView == null) {
        	convertView = li.inflate(R.layout.history_issue, null);   
        	itemHolder = new ItemHolder();
        	itemHolder.issueDate = (TextView) convertView.findViewById(R.id.item_history_date);
        	itemHolder.status = (TextView) convertView.findViewById(R.id.issue_status);
        	itemHolder.comment = (TextView) convertView.findViewById(R.id.item_history_description);
        	itemHolder.image = (ImageView) convertView.findViewById(R.id.resolved_image);
    		convertView.setTag(itemHolder);

        }else {
        	itemHolder = (ItemHolder) convertView.getTag();
        }    	
        
        try {
        	 // The created value is turned into a Date and formatted through DateFormat for
        	 // display.
        	 Date date = new Date(mHistoryList.get(position).getCreated());
        	 DateFormat df = new DateFormat(date);
        	 
             itemHolder.issueDate.setText(df.getDisplayDateTime()); 
             
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        try {	
        	itemHolder.status.setText(mHistoryList.get(position).getStatus());              
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
        	itemHolder.comment.setText(mHistoryList.get(position).getComment());
		} catch ( Exception e) {
			e.printStackTrace();
		}

        try {	
        	// A download starts only for a non-empty URL. A null URL throws inside the try, so no
        	// download starts. A new download task is started every time a row is bound, and a
        	// recycled row drops the picture it showed first and any that was still on its way.
        	itemHolder.image.setImageDrawable(null);
        	itemHolder.image.setTag(mHistoryList.get(position).getImageUrl());
        	if(!mHistoryList.get(position).getImageUrl().equals(""))
        	TaskHelper.execute(new DownloadImageTaskCached1(itemHolder.image, mContext),mHistoryList.get(position).getImageUrl().toString());              
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    	return convertView;    	
    }        
}
