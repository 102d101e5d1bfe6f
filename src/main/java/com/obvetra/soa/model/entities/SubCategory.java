/*
 * Gson data class for one subcategory record, mapping JSON keys to fields through SerializedName,
 * with plain getters and setters and no logic. The Major and ParentId keys are read as strings,
 * not as booleans or numbers, so callers must parse them. The id field is a boxed Integer that
 * stays null when its key is absent.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class SubCategory
{
    @SerializedName("ClosedPinUrl")
    private String closedPinUrl;

    public String getClosedPinUrl()
    {
        return closedPinUrl;
    }

    public void setClosedPinUrl(String closedPinUrl)
    {
        this.closedPinUrl = closedPinUrl;
    }

    /**
     * This annotation applies to the id field on the next declaration; the blank line between them
     * does not detach it.
     */
    @SerializedName("id")

    private Integer id;
    @SerializedName("Description")
    private String Description;
    @SerializedName("ImageUrl")
    private String imageUrl;
    /**
     * Stored as the raw string from the Major key; no conversion to a boolean happens here.
     */
    @SerializedName("Major")
    private String isMajor;
    /**
     * ParentId is kept as text even though id is an Integer, so comparing a parent with an id
     * needs a conversion first.
     */
    @SerializedName("ParentId")
    private String parentId;
    @SerializedName("PathData")
    private String pathData;

    /**
     * 
     * @return
     *     The Description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * 
     * @param Description
     *     The Description
     */
    public void setDescription(String Description) {
        this.Description = Description;
    }

    /**
     * 
     * @return
     *     The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 
     * @param imageUrl
     *     The ImageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 
     * @return
     *     The isMajor
     */
    public String getIsMajor() {
        return isMajor;
    }

    /**
     * 
     * @param isMajor
     *     The Major
     */
    public void setIsMajor(String isMajor) {
        this.isMajor = isMajor;
    }

    /**
     * 
     * @return
     *     The parentId
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * 
     * @param parentId
     *     The ParentId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * 
     * @return
     *     The pathData
     */
    public String getPathData() {
        return pathData;
    }

    /**
     * 
     * @param pathData
     *     The PathData
     */
    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }


}
