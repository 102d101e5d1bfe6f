package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A Code and Description reply with the same keys as UserProfileUpdatedWcf. Code stays null when
 * absent.
 */
public class WcfSimpleReturn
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
