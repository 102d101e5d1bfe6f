/*
 * Read-only view of a user record that Gson fills from the GUID, FirstName, LastName, Email,
 * Active, Password and Reset keys; there are no setters and only the default constructor.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("GUID")
    String GUID;
    @SerializedName("FirstName")
    String FirstName;
    @SerializedName("LastName")
    String LastName;
    @SerializedName("Email")
    String Email;
    /**
     * The Active key lands in isActive, which getActive reads; this field and Reset are boxed and
     * can be null.
     */
    @SerializedName("Active")
    Boolean isActive;
    @SerializedName("Password")
    String Password;
    @SerializedName("Reset")
    Boolean Reset;

    public Boolean getReset() {
        return Reset;
    }

    public String getPassword() {
        return Password;
    }

    public String getLastName() {
        return LastName;
    }

    public String getGUID() {
        return GUID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getEmail() {
        return Email;
    }

    public Boolean getActive() {
        return isActive;
    }
}
