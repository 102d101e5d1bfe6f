package com.obvetra.common.Twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The user's Twitter connection: the access token and secret and the screen name they belong to,
 * and the listener told how the sign-in dialog ended. authorize() signs in with OAuth 1.0a: a
 * request token, Twitter's authorisation page in a WebView dialog that catches the callback
 * address, then the access token. The consumer key and secret and the three OAuth addresses are
 * settings (twitter_* in res/values).
 */
public class TwitterApp {

    /** How the sign-in ended: a value on completion ("onBackPressed" when the user backed out). */
    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }

    /** Twitter sends the browser here once the user has allowed the app; only the dialog sees it. */
    private static final String CALLBACK_URL = "citrep://twitter";

    private final Activity activity;
    private final Twitter twitter;
    /** RequestToken.getAuthorizationURL reads twitter4j's global configuration, so the page is built here. */
    private final String authorizeUrl;
    private RequestToken requestToken;
    private TwDialogListener listener;
    private String token;
    private String tokenSecret;
    private String username;

    public TwitterApp(Activity activity) {
        this.activity = activity;
        authorizeUrl = activity.getString(R.string.twitter_authorize_url);
        twitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret))
                .setOAuthRequestTokenURL(activity.getString(R.string.twitter_request_token_url))
                .setOAuthAccessTokenURL(activity.getString(R.string.twitter_access_token_url))
                .build()).getInstance();
    }

    public void setListener(TwDialogListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return token != null;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void resetAccessToken() {
        token = null;
        tokenSecret = null;
        username = null;
    }

    /** Starts the sign-in; the listener hears how it ended. */
    public void authorize() {
        TaskHelper.execute(new RequestTokenTask());
    }

    private class RequestTokenTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... none) {
            try {
                requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                listener.onError(error.getMessage());
            } else {
                showAuthorisationPage(authorizeUrl + "?oauth_token=" + requestToken.getToken());
            }
        }
    }

    /** Backing out of the page cancels the dialog; the callback address closes it. */
    private void showAuthorisationPage(String url) {
        final Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                if (!address.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.dismiss();
                TaskHelper.execute(new AccessTokenTask(), Uri.parse(address).getQueryParameter("oauth_verifier"));
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onComplete("onBackPressed");
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        webView.loadUrl(url);
    }

    private class AccessTokenTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected Exception doInBackground(String... verifier) {
            try {
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
                token = accessToken.getToken();
                tokenSecret = accessToken.getTokenSecret();
                username = accessToken.getScreenName();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                listener.onError(error.getMessage());
            } else {
                listener.onComplete("");
            }
        }
    }
}
