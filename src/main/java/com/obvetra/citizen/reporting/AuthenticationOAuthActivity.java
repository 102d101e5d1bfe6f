package com.obvetra.citizen.reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.MyMessage;
import com.obvetra.common.StringUtil;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.call.WebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationOAuthActivity extends BaseActivity{
	
	WebView mWebView;
	private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	Context mContext;
	Activity mActivity;
	
	LinearLayout main_frame, google_frame, facebook_frame;
	ProgressDialog mProgressBar;
	EnumTypes.OAuthType oAuthType = null;
	AppUser appUser = new AppUser();	
	Handler uiSync;
	private String ModelWindowHeader="";
	/**
	 * Holds the parsed redirect query; once non-null it marks the redirect as handled, so the
	 * second callback for the same localhost URL does not exchange the code again.
	 */
	Map<String,String> map = null;
	/**
	 * Fixed for the life of the instance: it is sent as the state parameter of the authorization
	 * URL and later compared by isExpectedState.
	 */
	private final String oAuthState = newOAuthState();
	
	/**
	 * Draws 16 bytes from SecureRandom and writes each as two lowercase hex digits, so the result
	 * is 32 characters; the mask turns byte -1 into 255 and so "ff" instead of a sign-extended
	 * value.
	 */
	static String newOAuthState()
	{
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
	
	/**
	 * Returns false when params or its "state" entry is null; anything from '#' on is cut before
	 * the comparison, so "abc#x" is compared as "abc".
	 */
	private boolean isExpectedState(Map<String,String> params)
	{
		String s = params == null ? null : params.get("state");
		if (s == null) {
			return false;
		}
		int hash = s.indexOf('#');
		if (hash >= 0) {
			s = s.substring(0, hash);
		}
		return s.equals(oAuthState);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_auth);
		
		mActivity=this;
		mContext=this;
		// Must run before SetBackUI, which shows the progress dialog created here.
		Initialize();
		
		Intent _intent = getIntent();		
		// SetBackColor and SetBackUI switch on this value, so the extra has to be present.
		oAuthType = _intent.getSerializableExtra("LogInType")!=null? (EnumTypes.OAuthType) _intent.getSerializableExtra("LogInType"):null;
		
		mWebView = (WebView) findViewById(R.id.mWebView);
		main_frame=(LinearLayout) findViewById(R.id.main_frame);
		google_frame=(LinearLayout) findViewById(R.id.google_frame);
		facebook_frame=(LinearLayout) findViewById(R.id.facebook_frame);		
		
		SetBackColor();
		SetBackUI();
		setUpWebView();
	}
	
	private void Initialize()
	{
		// arg1 == 1 marks a login step; arg2 picks service login (1) or local login (2)
		uiSync=new Handler(){
			// Created in onCreate, so messages are handled on the main thread and LocalLogin may
			// touch the UI and start activities.
			@Override
			public void handleMessage(Message msg){
				if(msg.arg1==1){
					if(msg.arg2==1){
						JRAService();
					}else if(msg.arg2==2){
						LocalLogin();
					}
				}
			}
		};
		mProgressBar=new ProgressDialog(mContext);
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage("Please wait ...");
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The later call is the one in effect, so the dialog can be cancelled.
		mProgressBar.setCancelable(true);
	}
	
	/**
	 * Also sets ModelWindowHeader, which every alert below uses as its title; for other types it
	 * stays empty.
	 */
	private void SetBackColor()
	{
		switch(oAuthType){
			case Facebook:
				main_frame.setBackgroundColor(getResources().getColor(R.color.facebook_back_color));
				ModelWindowHeader="Facebook login";
				break;
			case Google:
				main_frame.setBackgroundColor(getResources().getColor(R.color.google_back_color));
				ModelWindowHeader="Google+ login";
				break;
		}
	}
	
	/**
	 * Shows the provider frame and the spinner over a hidden WebView; used at start-up and again
	 * while the token exchange runs.
	 */
	private void SetBackUI()
	{
		mWebView.setVisibility(View.INVISIBLE);
		facebook_frame.setVisibility(View.INVISIBLE);
		google_frame.setVisibility(View.INVISIBLE);
		
		switch(oAuthType){
			case Facebook:
				facebook_frame.setVisibility(View.VISIBLE);
				break;
			case Google:
				google_frame.setVisibility(View.VISIBLE);
				break;
		}
		mProgressBar.show();
	}
	
	private void SetWebUI()
	{
		facebook_frame.setVisibility(View.INVISIBLE);
		google_frame.setVisibility(View.INVISIBLE);
		mWebView.setVisibility(View.VISIBLE);
		
		mProgressBar.hide();
	}
		
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView()
	{	
		
		// Clears all cookies so the provider page starts without a session left from an earlier
		// sign-in.
		CookieSyncManager.createInstance(mContext);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.removeAllCookie();
	    mWebView.setWebViewClient(new TwitterWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		String url="";
		
		if(oAuthType == EnumTypes.OAuthType.Google){
			url="https://accounts.google.com/o/oauth2/auth?scope=email%20profile&redirect_uri={0}&response_type=code&client_id={1}".replace("{0}", "http://localhost").replace("{1}", mContext.getString(R.string.google_app_id)) + "&state=" + oAuthState;
		}
		else if(oAuthType == EnumTypes.OAuthType.Facebook)
			url="https://www.facebook.com/dialog/oauth?redirect_uri={0}&scope=public_profile,email&client_id={1}".replace("{0}","http://localhost/").replace("{1}", mActivity.getString(R.string.facebook_app_id)) + "&state=" + oAuthState;
		else{
			finish();
		}
		mWebView.loadUrl(url);		
	}
	
     /**
      * Both shouldOverrideUrlLoading and onPageFinished can see the same localhost redirect; the
      * map check lets only the first one act.
      */
     private class TwitterWebViewClient extends WebViewClient{
    	
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
    		
    		if (url != null){
				// The prefix matches both redirect forms, with or without the trailing slash.
				if (url.startsWith("http://localhost")){
					if(map == null){
						try {
							map = StringUtil.splitQueryString(url);
		    				String code = map.get("code");
							// The code is exchanged only when it is non-empty and the state
							// matches. Otherwise, as when the user refuses, the screen closes.
							if(code != null && !code.equals("") && isExpectedState(map)){
								GetOAuthTokenAsync(code);
								SetBackUI();
							} else {
								finish();
							}
		    			}
						catch(Exception e){
				    		// If parsing throws, map is never assigned, so the next localhost
				    		// callback tries again.
				    		e.getMessage();
				    	}	    				
					}else{
						SetBackUI();
					}
				}
				else{
					SetWebUI();
				}
			}
    		// Returning false lets the WebView load every URL itself, which is why onPageFinished
    		// also receives the redirect.
    		return false;
    	}
    	
		/**
		 * Starts the provider's token request on a background task and returns at once; the reply
		 * arrives in ProcessTokenResults or TokenRequestFailed.
		 */
		private void GetOAuthTokenAsync(String Verifier)
    	{
    		switch(oAuthType){
			case Facebook:
				getFacebookAuthToken(Verifier);
				break;
			case Google:
				getGoogleAuthToken(Verifier);
				break;
    		}
    	}
    	
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if (url.startsWith("http://localhost")){
				if(map == null){
					try {
						map = StringUtil.splitQueryString(url);
	    				String code = map.get("code");
						if(code != null && !code.equals("") && isExpectedState(map)){
							GetOAuthTokenAsync(code);
							SetBackUI();
						} else {
							finish();
						}
	    			}
					catch(Exception e){
			    		e.getMessage();
			    	}
    				
				}else{
					SetBackUI();
				}
			}
			else{
				//check if valid url
					try {
						// Parsing only decides whether to show the WebView; a malformed URL leaves
						// the current screen unchanged.
						final URL oUrl = new URL(url);
						SetWebUI();
					} catch(MalformedURLException e) {
						Log.v("CitRep","Bad url");
					}	  			
			}	
		}    	  	
    }
     
	private void getFacebookAuthToken(String Verifier)
	{
		// Sent as a GET with the code, client id and secret in the query; the reply is read as
		// JSON in ProcessTokenResults.
		String url = mActivity.getString(R.string.facebook_token_url) + "?code=" + Verifier + "&client_id=" + mActivity.getString(R.string.facebook_app_id) + "&client_secret=" + mActivity.getString(R.string.facebook_secret) + "&redirect_uri=http://localhost/";
		TaskHelper.execute(new PublicFacebookJsonWebServiceAction(), url);
	}
	
	public class PublicFacebookJsonWebServiceAction extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... url) {
			Log.d("Login Thread",Thread.currentThread().getName());
			// Any exception becomes a null result, which onPostExecute treats as a failed request.
			try{
				return JsonWebService.get(mContext, url[0]);
			}
			catch(Exception e){
				Log.e("Login Thread",String.valueOf(e.getMessage()));
				return null;
			}			
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed request is reported, and the activity then closes.
			if(result!=null){
				ProcessTokenResults(result);
			} else {
				TokenRequestFailed();
			}
		}
	}
	
	private void getGoogleAuthToken(String Verifier)
	{
		// Unlike Facebook, Google's token request is a POST whose form body GoogleBuildParams
		// builds and which is sent to google_token_url.
		String params=GoogleBuildParams(Verifier);
		TaskHelper.execute(new PublicGoogleJsonWebServiceAction(), params);
	}
	
	
	public class PublicGoogleJsonWebServiceAction extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			Log.d("Login Thread",Thread.currentThread().getName());
			
			try{
				String url=mContext.getString(R.string.google_token_url);
				return WebService.sendPost(url, params[0]);
			}
			catch(Exception e){
				Log.e("Login Thread",String.valueOf(e.getMessage()));
				return null;
			}			
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				ProcessTokenResults(result);
			} else {
				TokenRequestFailed();
			}
		}
	}

	/**
	 * The activity closes only when the alert's button is pressed.
	 */
	private void TokenRequestFailed()
	{
		AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader, getString(R.string.connection_timeout), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	/**
	 * The Google reply is split into keys and values on ":", the Facebook reply is parsed as JSON;
	 * a missing token leaves access_token null or "", and the activity then closes.
	 */
	private void ProcessTokenResults(String result) {		
		String access_token="";
	    if(oAuthType == EnumTypes.OAuthType.Google){
			Map m = StringUtil.ParsWebservicePostResponse(result,":");
			access_token=(String) m.get("access_token");
	    }else if(oAuthType == EnumTypes.OAuthType.Facebook){
			try {
				JSONObject joResponse = new JSONObject(result);
				access_token=joResponse.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}   
	    }
	    
	    if(access_token!=null && !access_token.equals("")){
	    	appUser.setOAuthToken(access_token);
	    	appUser.setOAuthType(oAuthType);
	    	// BuildParams sends this empty value as OAuthTokenSecret.
	    	appUser.setTokenSecret("");
	    	// Called directly here on the main thread; the network part runs in
	    	// PublicJsonWebServiceAction.
	    	JRAService();
	    }
	    else{
	    	finish();
	    }		
	}
		
	private String GoogleBuildParams(String Verifier)
    {
    	String ret=null;
    	try
    	{
    		// Form-encoded body for the authorization_code grant; if building it throws, null is
    		// returned and posted as the body.
    		ret="code=" + Verifier + "&client_secret=" + mActivity.getString(R.string.google_secret) + "&client_id=" + mActivity.getString(R.string.google_app_id) + "&grant_type=authorization_code&redirect_uri=http://localhost";
    	}
    	catch(Exception e)
    	{
    		Log.e("TAG ",e.getMessage() + "\n" + e.getStackTrace());
    	}
    	return ret;
    }
	
	private void JRAService()
	{
		AuthenticationPublicService authenticationService =new AuthenticationPublicService(mContext);
		// BuildParams turns null first or last names into empty strings.
		Map params = authenticationService.BuildParams(appUser.getOAuthToken(),appUser.getTokenSecret(),appUser.getOAuthType(),appUser.getFirstName(),appUser.getLastName());
		TaskHelper.execute(new PublicJsonWebServiceAction(), params);		
	}

	public class PublicJsonWebServiceAction extends AsyncTask<Map,Void,String>{
		@Override
		protected String doInBackground(Map... map) {
			Log.d("Login Thread",Thread.currentThread().getName());
			try{
				// Posts the login fields to the app's own service at service_url plus
				// "User.svc/oauth/login2/".
				String _url=mContext.getString(R.string.service_url) + "User.svc/oauth/login2/";
				return JsonWebService.post(_url, map[0]);
			}catch(Exception e){
				Log.e("Login Thread",String.valueOf(e.getMessage()));
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				// "-10" and "-11" are told apart from other replies and shown as a timeout and a
				// DNS error.
				if(result.equals("-10")){
					AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader,getString(R.string.connection_timeout) , new DialogInterface.OnClickListener() {
	  					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}else if(result.equals("-11")){
					AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader,getString(R.string.dns_error), new DialogInterface.OnClickListener() {
	  					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}else{
					// A null array means the reply could not be read; otherwise element 0 is the
					// status and element 1 the guid on success. Any other status leaves the screen
					// as it is.
					String[] working= StringUtil.UserObject(result);
					if(working==null){
						AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader,getString(R.string.login_failed), new DialogInterface.OnClickListener() {
	  					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
					else if(working[0].equals("success")){
						appUser.setGuid(working[1]);
						// The values 1 and 2 match the checks in uiSync's handler, which then runs
						// LocalLogin.
						uiSync.sendMessage(new MyMessage().setMessage(1, 2, null));
					}else if(working[0].equals("false"))
					{
						AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader,"Error in authenticating your account." , new DialogInterface.OnClickListener() {
		  					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				}
			}
			else{
				AlertUtil.confirmationAlert(AuthenticationOAuthActivity.this, ModelWindowHeader, getString(R.string.connection_timeout), new DialogInterface.OnClickListener() {
  					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}
	}
	
	/**
	 * Copies appUser into a tblAppUser row, marks it active and stamps the current time in
	 * milliseconds as the last notification time.
	 */
	private void LocalLogin()
	{
		tblAppUser u=new tblAppUser();
		u.setGuid(appUser.getGuid());
		u.setEmail(appUser.getEmail());
		u.setOAuthToken(appUser.getOAuthToken());
		u.setOAuthType(appUser.getOAuthType());
		u.setFirstName(appUser.getFirstName());
		u.setLastName(appUser.getLastName());
		u.setActive(true);
		Date d=new Date();
		u.setLastNotificationTime(d.getTime());
		
		// Deleting first leaves this user as the only stored one.
		dataSourceAppUser.deleteAllUsers();
		dataSourceAppUser.insertAppUser(u);
		tblAppUser.setAppUser(u);
		startActivity(new Intent(this, MainTabActivity.class));
		// Finishing keeps Back from returning to the sign-in screen.
		finish();
	}
		
}
