/*
 * Fetches the category list from a JSON web service on a background task, then passes the response
 * to a parser through a handler. syncCategories must run first, since it sets the context and
 * handler that the task's methods read later. It starts the task only when a network connection is
 * available. The task's result is posted as a message with arg1 1, which the handler sends to
 * ValidateCategories to be parsed into a Category list. An empty response, "-10" or "-11" shows a
 * timeout or DNS message instead.
 */
package com.obvetra.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncUtil {

	Context context;
	Handler mHandler;
	
	public void syncCategories(Context _context){
		context = _context;
		// The handler is created on the calling thread, so handleMessage runs on that thread's
		// looper. Any exception while parsing is swallowed.
		mHandler = new Handler(){
    		public void handleMessage(Message msg) {
    			try {
    				switch (msg.arg1) {
    				case 1:
    					ValidateCategories(msg.obj.toString());
    					break;
    				}
    			}catch (Exception e) {
    				e.getMessage();
    			}
    		}
    	};
    	
    	if (NetworkUtil.IsNetworkConnectionAvailable(_context))
      	  TaskHelper.execute(new JsonWebServiceActionGetCategories());
		else
			AlertUtil.messageAlert(_context, "Category Sync", _context.getString(R.string.networkInactiveError));
	}
	
	private void ValidateCategories(String result){
		Type category = new TypeToken<ArrayList<Category>>() { }.getType();
		List<Category> CategoryList = new Gson().fromJson(result, category);
	}
	
	public class JsonWebServiceActionGetCategories extends AsyncTask<Category, Void, String> {
		 
        /**
         * Any exception from the web call, including one from building the URL, leaves s null.
         */
        protected String doInBackground(Category... urls) {
        	Log.d("Sync Thread", Thread.currentThread().getName());
			String s = null;
			try {
				s = JsonWebService.get(context, BuildUrlCategories());
			} catch (Exception e) {}
			return s;
        }
 
		/**
		 * A null result does nothing and shows no message.
		 */
		protected void onPostExecute(String result) {
			if(result != null){
				if (result.equals("")){
					Toast.makeText(context, context.getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
				}else if(result.equals("-10")){
					AlertUtil.messageAlert(context, "Category Sync", context.getString(R.string.connection_timeout));
					Toast.makeText(context, context.getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
				}else if(result.equals("-11")){
					AlertUtil.messageAlert(context, "Category Sync", context.getString(R.string.dns_error));
				}else{
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		}
		
		private String BuildUrlCategories(){
			Date _tempDate = new Date(); 
			Long _tempTime = new Long(0);
			// The stored value is read as epoch milliseconds. A non-numeric value throws
			// NumberFormatException, which doInBackground catches, so the result is null.
			String _lastSyncTime = FileUtil.getSharePreference(context, "LastCategorySyncTime");
			if(_lastSyncTime != null){
				_tempTime = Long.parseLong(_lastSyncTime);
				_tempDate = new Date(_tempTime);
			}
			String url =  context.getString(R.string.service_url)+
						"Data.svc/categories/?serviceToken="+context.getString(R.string.service_token)+"&lastUpdated=";
			return url;
		}
	}
	
	
}
