package com.obvetra.common.Twitter;

/**
 * The user's Twitter connection: the access token and secret and the screen name they belong to,
 * and the listener told how the sign-in dialog ended.
 */
public class TwitterApp {

    /** How the sign-in ended: a value on completion ("onBackPressed" when the user backed out). */
    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }

    private TwDialogListener listener;
    private String token;
    private String tokenSecret;
    private String username;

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
}
