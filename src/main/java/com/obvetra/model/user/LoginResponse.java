package com.obvetra.model.user;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

/**
 * Class that carries response of a login operation
 */
public class LoginResponse extends ResponseBase {

    @SerializedName("GUID")
    String GUID;

    @SerializedName("Reset")
    boolean Reset;

    @SerializedName("Active")
    boolean Active;

    /** GUID  */
    public String getGUID() {
        return GUID;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    /** If user should change password  */
    public boolean isReset() {
        return Reset;
    }
    public void setReset(boolean reset) {
        Reset = reset;
    }

    /** If user is active */
    public boolean isActive() {
        return Active;
    }
    public void setActive(boolean active) {
        Active = active;
    }
}
