/*
 * Builds the fields for the app's OAuth login request and can post them through JsonWebService.
 * BuildParams returns the map that AuthenticationOAuthActivity posts; Authentication does a
 * synchronous post and returns the reply.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.util.Log;

import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.servicemodel.EnumTypes;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationPublicService {
	
	private final Context context;
	
	public AuthenticationPublicService(Context _context)
	{
		context=_context;
	}	

	/**
	 * Returns "" rather than null when the post throws, so callers cannot tell an error from an
	 * empty reply.
	 */
	public String Authentication(String url,Map param)
	{
		String output="";
		Log.d("Login Thread",Thread.currentThread().getName());
		try{
			output=JsonWebService.post(url, param);			
		}catch(Exception e){
			Log.e("Login Thread",String.valueOf(e.getMessage()));			
		}
		return output;		
	}
	
	/**
	 * A null OAuthType makes getValue throw; the catch then returns null instead of a partial map.
	 */
	public Map BuildParams(String OAuthToken, String OAuthSecret, EnumTypes.OAuthType OAuthType, String FirstName, String LastName)
    {
    	Map<String,String> param=new HashMap<String,String>();
    	try
    	{
    		param.put("ServiceToken",context.getString(R.string.service_token));
    		param.put("OAuthToken",OAuthToken);
    		param.put("OAuthTokenSecret",OAuthSecret);
    		param.put("OAuthType",String.valueOf(OAuthType.getValue()));
    		param.put("FirstName", FirstName==null?"":FirstName);
    		param.put("LastName", LastName==null?"":LastName);   		
    	}
    	catch(Exception e)
    	{
    		Log.e("TAG ",e.getMessage() + "\n" + e.getStackTrace());
    		param=null;
    	}
    	return param;
    }
}
