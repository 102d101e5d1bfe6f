/*
 * A grid adapter that draws one row per issue in the shared Transporter.mHistoryList. getCount,
 * getItem and getItemId all read that list, so it must be non-null while this adapter is attached.
 * Each row is filled from its issue plus lookups: the category and, when there are several groups,
 * its group for the type label, the status from category storage, and the category icon through
 * the image cache. Most fields are set in their own try block, so one failed lookup leaves only
 * that view unchanged.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.DependencyFactory;
import com.obvetra.common.DateFormat;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.model.CategoryGroup;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.sqlite.table.tblIssue;


public class HistoryCustomActivity extends BaseAdapter {
    private LayoutInflater li;
    Context mContext;
    private CategoryRepository categoryLogic;
    private IssueStorage dataSourceIssue;
    public static final int ACTIVITY_CREATE = 10;
 
    /**
     * Caches a row's views so recycled rows skip findViewById; id records the position only when
     * the row is first inflated and is not updated on reuse.
     */
    static class ViewHolder {
        Integer id;
        TextView sr_id;
        TextView issueType;
        TextView description;
        ImageView iv;
        LinearLayout ll_iv;
        LinearLayout history_info;
        TextView captureDate;
        TextView issueStatus;

    }

    public HistoryCustomActivity() {

    }

    public HistoryCustomActivity(Context c) {
    	
    	this.mContext = c;
        if (dataSourceIssue == null)
            dataSourceIssue = new IssueStorage(mContext);

        li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        categoryLogic=  DependencyFactory.getInstance(mContext).getCategoryRepository();
    }

    /**
     * getItem method is an override getItem method.
     */
    public Object getItem(int position) {
        return Transporter.mHistoryList.get(position);
    }

    /**
     * getItemId method is an override getItemId method.
     */
    public long getItemId(int position) {
        // The issue id passes through intValue before being returned as a long.
        return Transporter.mHistoryList.get(position).getId().intValue();
    }

    /**
     *  Transporter.mHistoryList.size is an override getCount method.
     */
    public int getCount() {
        return Transporter.mHistoryList.size();
    }

    /**
     * getView method is an override getView method.
     * Builds the row for the history issue at the given position.
     */    
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
        	// Inflated with a null parent, so the grid's layout params are not applied during
        	// inflation.
        	convertView = li.inflate(R.layout.history_custom, null);           
            holder = new ViewHolder();
            holder.issueType = (TextView) convertView.findViewById(R.id.issue_type);
            holder.history_info = (LinearLayout) convertView.findViewById(R.id.history_info);
            holder.sr_id = (TextView) convertView.findViewById(R.id.sr_number);            
            holder.description = (TextView) convertView.findViewById(R.id.description);   
            holder.captureDate = (TextView) convertView.findViewById(R.id.capturedate);  
            holder.issueStatus = (TextView) convertView.findViewById(R.id.issue_status);  
            holder.iv =  (ImageView) convertView.findViewById(R.id.issue_type_image); 
            holder.ll_iv = (LinearLayout) convertView.findViewById(R.id.ll_issue_type_image);
            holder.history_info = (LinearLayout) convertView.findViewById(R.id.history_info);           
            holder.id = position;           
            convertView.setTag(holder);
               
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		try {
			
			tblIssue item= Transporter.mHistoryList.get(position);
			// A RepositoryException from this lookup jumps to the outer catch and skips every
			// later field. Rows alternate backgrounds: even positions white, odd light grey, e.g.
			// position 3 is grey.
			Category category =categoryLogic.getCategoryById(item.getCategoryId());
			
			// Colour coding for history screen
			if(position % 2 ==0)
				holder.history_info.setBackgroundColor(mContext.getResources().getColor(R.color.ColorWhite));
			else
				holder.history_info.setBackgroundColor(mContext.getResources().getColor(R.color.ColorGreyLight));

	        if(category!=null){
	        	try {
	        	// With more than one category group the label is "group-category", e.g. "Roads"
	        	// and "Pothole" give "Roads-Pothole"; with one group or none, only the category
	        	// description is shown.
	        	if (categoryLogic.getCategoryGroupCount()>1)
	        	{
		        	CategoryGroup categoryGroup = categoryLogic.getCategoryGroupForCategory(category);
		        	holder.issueType.setText(categoryGroup.getDescription() + "-" + category.getDescription());
			
	        	}
	        	else
	        		holder.issueType.setText(category.getDescription());
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	        
	        try {  
	        	// The service request number is "SR" followed by the issue id, e.g. id 42 shows
	        	// "SR42".
	        	holder.sr_id.setText("SR" + Transporter.mHistoryList.get(position).getId().toString());              
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        try{
	            // A null or empty description hides the view. The view is made visible again
	            // otherwise, because a recycled row may have hidden it.
	            if(Transporter.mHistoryList.get(position).getDescription() == null || Transporter.mHistoryList.get(position).getDescription().length() <=0){	               
	                holder.description.setVisibility(View.GONE);
	            } 
	            else	{
	            	holder.description.setVisibility(View.VISIBLE);
	            	holder.description.setText(Transporter.mHistoryList.get(position).getDescription());
	            } 
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	   
	        try { 	       	        	
	        	DateFormat df = new DateFormat(Transporter.mHistoryList.get(position).getCreatedDate());	        	
	        	holder.captureDate.setText(df.getDisplayDateTime());   
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	        
	        try {
	        	
	        	// The status text is looked up by the issue's status id in the category persistent
	        	// storage.
	        	Status  status = DependencyFactory.getInstance(mContext).getCategoryPersistantStorage().getStatus(item.getStatusId());
	        	holder.issueStatus.setText(status.getDescriptionString());
			} catch (Exception e) {
				e.printStackTrace();
			}		
	        try{
	        	if(category!=null){
	        		try {
	        			
						// Loads the category icon into this row's ImageView through the shared
						// image cache; without a category no load is started.
						DependencyFactory.getInstance(mContext).getImageCache().getImageInto(category.getImageUrl() , holder.iv);
						
					} catch (Exception e) {
						e.getMessage();
					}
	        	}
		    		
	        } 
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
  	    	
		} catch (RepositoryException e) {
			e.printStackTrace();
		}    	
        return convertView;
    }
    
}
