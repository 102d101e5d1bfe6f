/*
 * Gson-mapped response of a user fetch; its "User" JSON field is returned by getUser.
 */
package com.obvetra.model.user;

import com.google.gson.annotations.SerializedName;
import com.obvetra.model.User;
import com.obvetra.soa.model.entities.ResponseBase;

public class GetUserResponse extends ResponseBase {

    @SerializedName("User")
    User user;

    /** User.. */
    public User getUser() { return user; }

}
