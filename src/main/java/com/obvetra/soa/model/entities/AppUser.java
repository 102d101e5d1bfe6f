/*
 * Carries a user account between the app and a JSON service through Gson. Each field's
 * SerializedName sets its JSON key, and the getters and setters only read and write the fields,
 * with no checks. Besides identity and names, it holds OAuth credentials, current and new
 * passwords with their hash forms, reset and active flags, and a last-notification timestamp. A
 * copy constructor builds a new user from an existing one but carries over only some of the
 * fields.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.servicemodel.EnumTypes;

public class AppUser {
    @SerializedName("OAuthToken")
    private String mOAuthToken;
    @SerializedName("OAuthTokenSecret")
    private String mOAuthTokenSecret;
    @SerializedName("OAuthType")
    private EnumTypes.OAuthType mOAuthType;
    @SerializedName("id")
    private Integer mId;
    @SerializedName("guid")
    private String mGuid;
    @SerializedName("FirstName")
    private String mFirstName;
    @SerializedName("LastName")
    private String mLastName;
    @SerializedName("Email")
    private String mEmail;
    @SerializedName("PasswordCurrent")
    private String mPasswordCurrent;
    @SerializedName("PasswordNew")
    private String mPasswordNew;
    @SerializedName("PasswordHashCurrent")
    private String mPasswordHashCurrent;
    @SerializedName("PasswordHashNew")
    private String mPasswordHashNew;
    @SerializedName("Reset")
    private Boolean mReset;
    @SerializedName("Active")
    private Boolean mActive;
    /**
     * Primitive long, so it reads 0 rather than null when the JSON has no LastNotificationTime key
     * or the object comes from the no-argument constructor; every other field is a reference type
     * and stays null in that case.
     */
    @SerializedName("LastNotificationTime")
    private long mLastNotificationTime;

    public AppUser() { }

    public String getOAuthToken() { return mOAuthToken; }

    public final void setOAuthToken(String oAuthToken) { mOAuthToken = oAuthToken; }

    /**
     * The accessor names say TokenSecret, but they read and write the field serialized as
     * OAuthTokenSecret.
     */
    public String getTokenSecret() { return mOAuthTokenSecret; }

    public final void setTokenSecret(String oAuthTokenSecret) { mOAuthTokenSecret = oAuthTokenSecret; }

    public EnumTypes.OAuthType getOAuthType() { return mOAuthType; }

    public final void setOAuthType(EnumTypes.OAuthType oAuthType) { mOAuthType = oAuthType; }

    public Integer getId() { return mId; }

    public final void setId(Integer id) { mId = id; }

    public String getGuid() { return mGuid; }

    public final void setGuid(String guid) { mGuid = guid; }

    public String getFirstName() { return mFirstName; }

    public final void setFirstName(String firstName) { mFirstName = firstName; }

    public String getLastName() { return mLastName; }

    public final void setLastName(String lastName) { mLastName = lastName; }

    public String getEmail() { return mEmail; }

    public final void setEmail(String email) { mEmail = email; }

    public String getPasswordCurrent() { return mPasswordCurrent; }

    public final void setPasswordCurrent(String passwordCurrent) {
        mPasswordCurrent = passwordCurrent;
    }

    public String getPasswordNew() { return mPasswordNew; }

    public final void setPasswordNew(String passwordNew) { mPasswordNew = passwordNew; }

    public String getPasswordHashCurrent() { return mPasswordHashCurrent; }

    public final void setPasswordHashCurrent(String passwordHashCurrent) {
        mPasswordHashCurrent = passwordHashCurrent;
    }

    public String getPasswordHashNew() { return mPasswordHashNew; }

    public final void setPasswordHashNew(String passwordHashNew) {
        mPasswordHashNew = passwordHashNew;
    }

    public Boolean getReset() {
        return mReset;
    }

    public final void setReset(Boolean reset) {
        mReset = reset;
    }

    public Boolean getActive() {
        return mActive;
    }

    public final void setActive(Boolean Active) {
        mActive = Active;
    }


    public long getLastNotificationTime() {
        return mLastNotificationTime;
    }

    public final void setLastNotificationTime(long lastNotificationTime) {
        mLastNotificationTime = lastNotificationTime;
    }

    /**
     * Copies the id, names, email, both passwords, both password hashes, the reset and active
     * flags and the guid. The OAuth token, secret and type stay null and the last notification
     * time stays 0, so a copy needs those set separately.
     */
    public AppUser(AppUser appUser) {
        mId = appUser.getId();
        mFirstName = appUser.getFirstName();
        mLastName = appUser.getLastName();
        mEmail = appUser.getEmail();
        mPasswordCurrent = appUser.getPasswordCurrent();
        mPasswordNew = appUser.getPasswordNew();
        mPasswordHashNew = appUser.getPasswordHashNew();
        mPasswordHashCurrent = appUser.getPasswordHashCurrent();
        mReset = appUser.getReset();
        mActive = appUser.getActive();
        mGuid = appUser.getGuid();
    }
}
