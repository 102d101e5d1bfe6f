package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

/**
 * Category as read from JSON. Every field is boxed, so keys missing from the payload come back as
 * null.
 */
public class Category {

	@SerializedName("id")
	private Integer mId;

	@SerializedName("Description")
	private String mDescription;

	@SerializedName("Major")
	private Boolean mMajor;
	
	@SerializedName("ImageUrl")
	private String mImageUrl;

	@SerializedName("PathData")
	private String mPathData;

	public Category() {
	}

	public Category(Integer id, String description, Boolean major, String imageUrl, String pathData) {

		this.mId = id;
		this.mDescription = description;
		this.mMajor = major;
		this.mImageUrl = imageUrl;
		this.mPathData = pathData;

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
