/*
 * Maps a category from JSON through Gson: id, description, pin URL, group id, a major flag, image
 * URL, path data and a list of SubCategory objects. The full constructor sets every field, while
 * the copy constructor copies only some of them. The group id and subcategory list are public
 * fields as well as having accessors.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {
    @SerializedName("id")
    private Integer mId;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("PinUrl")
    private String mPinUrl;
    public String getmPinUrl() {
        return mPinUrl;
    }

    public void setmPinUrl(String mPinUrl) {
        this.mPinUrl = mPinUrl;
    }


    public int getCategoryGroupId() {
        return CategoryGroupId;
    }

    /**
     * Public and primitive, so it can be written directly and reads 0 when the JSON lacks
     * CategoryGroupId; it has a getter but no setter.
     */
    @SerializedName("CategoryGroupId")
    public int CategoryGroupId;
    @SerializedName("Major")
    private Boolean mMajor;
    @SerializedName("ImageUrl")
    private String mImageUrl;

    @SerializedName("PathData")
    private String mPathData;
    @SerializedName("SubCategories")
    public List<SubCategory> subCategoryList;

    public Category(Integer id, String description, Boolean major, String imageUrl, String pathData, List<SubCategory> subCategoryList, String pinUrl, int currCategoryGroupId) {
        this.mId = id;
        this.mDescription = description;
        this.mMajor = major;
        this.mImageUrl = imageUrl;
        this.mPathData = pathData;
        this.subCategoryList = subCategoryList;
        this.mPinUrl = pinUrl;
        this.CategoryGroupId = currCategoryGroupId;
    }

    public List<SubCategory> getSubCategoryList() {
        return subCategoryList;
    }
    public void setSubCategoryList(List<SubCategory> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    public Integer getId() { return mId; }
    public final void setId(Integer id) { mId = id; }

    public String getDescription() { return mDescription; }
    public final void setDescription(String description) { mDescription = description; }

    public Boolean getMajor() { return mMajor; }
    public final void setMajor(Boolean major) { mMajor = major; }

    public String getImageUrl() { return mImageUrl; }
    public final void setImageUrl(String ImageUrl) { mImageUrl = ImageUrl; }

    public String getPathData() { return mPathData; }
    public final void setPathData(String PathData) { mPathData = PathData; }

    /**
     * Copies the id, description, major flag, image URL and path data; in the copy, the pin URL
     * and subcategory list stay null and the group id stays 0.
     */
    public Category(Category category) {
        mId = category.getId();
        mDescription = category.getDescription();
        mMajor = category.getMajor();
        mImageUrl = category.getImageUrl();
        mPathData = category.getPathData();
    }
}
