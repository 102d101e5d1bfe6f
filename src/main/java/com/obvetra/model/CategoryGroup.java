package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of categories. Its Categories entries use the soa entities Category type, not this
 * package's Category.
 */
public class CategoryGroup {

    @SerializedName("id")
    private Integer mId;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("Major")
    private Boolean mMajor;

    @SerializedName("ImageUrl")
    private String mImageUrl;

    /**
     * Has no setter and the constructor leaves it null, so only Gson deserialization fills it.
     */
    @SerializedName("ActiveImageUrl")
    String activeImageUrl;

    /**
     * Has no setter and the constructor does not set it, so it is null unless it came from JSON.
     */
    @SerializedName("Categories")
    private List<com.obvetra.soa.model.entities.Category> categoryWithOrder;

    @SerializedName("PathData")
    private String mPathData;

    public CategoryGroup() {
    }

    public CategoryGroup(Integer id, String description, Boolean major, String imageUrl, String pathData) {

        this.mId = id;
        this.mDescription = description;
        this.mMajor = major;
        this.mImageUrl = imageUrl;
        this.mPathData = pathData;

    }

    public String getActiveImageUrl() {
        return activeImageUrl;
    }

    public List<com.obvetra.soa.model.entities.Category> getCategoryWithOrder() {
        return categoryWithOrder;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return mId;
    }

    /**
     * @param id the id to set
     */
    public final void setId(Integer id) {
        this.mId = id;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description to set
     */
    public final void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * @return the major
     */
    public Boolean getMajor() {
        return mMajor;
    }

    /**
     * @param major the major to set
     */
    public final void setMajor(Boolean major) {
        this.mMajor = major;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public final void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    /**
     * @return the pathData
     */
    public String getPathData() {
        return mPathData;
    }

    /**
     * @param pathData the pathData to set
     */
    public final void setPathData(String pathData) {
        this.mPathData = pathData;
    }

}
