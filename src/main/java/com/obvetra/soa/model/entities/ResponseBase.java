package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A Code and Description reply, the base of the service's replies (UserProfileUpdatedWcf and
 * AppVersion have the same keys). Code stays null when absent.
 */
public class ResponseBase
{
    @SerializedName("Code")
    private Integer mCode;
    @SerializedName("Description")
    private String mDescription;

    /**
     *
     * @return
     * The Code
     */
    public Integer getCode()
    {
        return mCode;
    }

    /**
     *
     * @param Code
     * The Code
     */
    public final void setCode(Integer Code)
    {
        this.mCode = Code;
    }

    /**
     *
     * @return
     * Description
     */
    public String getDescription()
    {
        return mDescription;
    }

    /**
     *
     * @param Description
     * The Description
     */
    public final void setDescription(String Description)
    {
        this.mDescription = Description;
    }
}
