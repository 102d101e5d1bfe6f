/*
 * Describes a category with its image URL, pin URL and path data, plus the SubCategory list under
 * it, mapped to JSON by the SerializedName keys. Objects come from the seven-argument constructor
 * or from the copy constructor, which duplicates only the scalar description fields. Unlike the
 * other properties, subCategoryList is public, so callers can also reach it directly.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.SubCategory;

import java.util.List;

public class CategoryWithOrder {

    @SerializedName("id")
    private Integer mId;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("Major")
    private Boolean mMajor;

    @SerializedName("ImageUrl")
    private String mImageUrl;

    @SerializedName("PinUrl")
    private String mPinUrl;

    @SerializedName("PathData")
    private String mPathData;

    /**
     * Public, and also reachable through getSubCategoryList and setSubCategoryList; both routes
     * touch the same list reference.
     */
    @SerializedName("SubCategories")
    public List<SubCategory> subCategoryList;


    public String getmPinUrl() {
        return mPinUrl;
    }

    public void setmPinUrl(String mPinUrl) {
        this.mPinUrl = mPinUrl;
    }

    public CategoryWithOrder(Integer id, String description, Boolean major,
                             String imageUrl, String pathData,
                             List<SubCategory> subCategoryList,String pinUrl) {
        super();
        this.mId = id;
        this.mDescription = description;
        this.mMajor = major;
        this.mImageUrl = imageUrl;
        this.mPathData = pathData;
        // Keeps the caller's list object, so later changes to that list show here too.
        this.subCategoryList=subCategoryList;
        this.mPinUrl=pinUrl;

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
     * @param ImageUrl the imageUrl to set
     */
    public final void setImageUrl(String ImageUrl) {
        this.mImageUrl = ImageUrl;
    }

    /**
     * @return the pathData
     */
    public String getPathData() {
        return mPathData;
    }

    /**
     * @param PathData the pathData to set
     */
    public final void setPathData(String PathData) {
        this.mPathData = PathData;
    }

    public List<SubCategory> getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(List<SubCategory> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    /**
     * Copies id, description, major, image URL and path data through the getters. subCategoryList
     * and mPinUrl stay null. A null argument throws NullPointerException at the first getter call.
     */
    public CategoryWithOrder(CategoryWithOrder categoryWithOrder) {


        this.mId=categoryWithOrder.getId();
        this.mDescription=categoryWithOrder.getDescription();
        this.mMajor=categoryWithOrder.getMajor();
        this.mImageUrl=categoryWithOrder.getImageUrl();
        this.mPathData=categoryWithOrder.getPathData();
    }
}
