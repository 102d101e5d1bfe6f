package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Same JSON keys as Region except Coordinates, so it carries no coordinate list.
 */
public class RegionV2
{
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("id")
    private Integer mId;
    @SerializedName("TextPolygon")
    private String mTextPolygon;

    /**
     *
     * @return
     * The Id
     */
    public Integer getId()
    {
        return mId;
    }

    /**
     *
     * @param Id
     * The Id
     */
    public final void setId(Integer Id)
    {
        this.mId = Id;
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

    /**
     *
     * @return
     * The mTextPolygon
     */
    public String getTextPolygon() { return mTextPolygon; }

    /**
     *
     * @param TextPolygon
     * The Text Polygon
     */
    public final void setTextPolygon(String TextPolygon)
    {
        this.mTextPolygon = TextPolygon;
    }

    /**
     * override to &quot;toString&quot; so that it shows the region description
     * rather than the memory reference
     * @return
     */
    @Override
    public String toString()
    {
        // The display text is the description, and it is null when never set.
        return this.mDescription;
    }


}
