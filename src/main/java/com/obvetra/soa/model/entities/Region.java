package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a region with its description, a text polygon and its list of coordinates.
 */
public class Region
{
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("id")
    private Integer mId;
    @SerializedName("TextPolygon")
    private String mTextPolygon;
    /**
     * Filled from the Coordinates key.
     */
    @SerializedName("Coordinates")
    private List<GeoLocation> geoLocationList;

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

    public List<GeoLocation> getGeoLocationList()
    {
        return geoLocationList;
    }

    /**
     *
     * @param locationList
     * The Locations List for the Polygon
     */
    public final void setDescription(List<GeoLocation> locationList)
    {
        // This overload of setDescription stores the coordinate list, not the description text.
        // The String overload sets the description.
        this.geoLocationList = locationList;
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
        // Returns the description so the object displays by name. It returns null when no
        // description was set.
        return this.mDescription;
    }


}
