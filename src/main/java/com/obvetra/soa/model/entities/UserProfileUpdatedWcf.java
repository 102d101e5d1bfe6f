/*
 * Gson data class for a reply with a Code and a Description, keyed by those JSON names and holding
 * no logic. Code is a boxed Integer, so a reply without that key leaves it null rather than 0.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class UserProfileUpdatedWcf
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
     * The Description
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
