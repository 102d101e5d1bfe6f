package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.common.DateUtil;
import com.obvetra.soa.model.entities.History;
import com.obvetra.soa.model.entities.Issue_around_me;
import com.obvetra.soa.model.entities.Notification;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblIssue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the Gson model of an issue. The Convert* helpers read only their arguments and never
 * this instance, so any Issue can act as the converter.
 */
public class Issue implements Sortable {
    @SerializedName("id")
    private Integer mId;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("RegionId")
    private Integer mRegionId;
    @SerializedName("LocationId")
    private Integer mLocationId;
    @SerializedName("CategoryId")
    private Integer mCategoryId;
    @SerializedName("SubCategoryId")
    private Integer mSubCategoryId;
    @SerializedName("AttachmentCount")
    private Integer mAttachmentCount;
    private boolean isUploaded;
    
    @SerializedName("UserId")
    private Integer mUserId;
    /**
     * The value may arrive in seconds or milliseconds, and getCreatedDate normalizes it.
     */
    @SerializedName("Created")
    private long mCreated;
    @SerializedName("Modified")
    private long mModified;
    @SerializedName("Active")
    private Boolean mActive;
    @SerializedName("LinkedIssueId")
    private Integer mLinkedIssueId;
    @SerializedName("StatusId")
    private Integer mStatusId;
    @SerializedName("Rating")
    private Integer mRating;
    @SerializedName("UserGuid")
    private String mUserGuid;
    /**
     * Gson builds Issue through its no-arg constructor, so this stays true when the payload lacks
     * "IsOwner". There is no setter.
     */
    @SerializedName("IsOwner")
    private boolean isOwner = true;
	/**
	 * Both flags are held as ints. Any nonzero value reads as true, and the setters write only 1
	 * or 0.
	 */
	@SerializedName("FlaggedResolvedByUser")
    private int mFlaggedResolvedByUser = 0;
    @SerializedName("FlaggedInvalidByUser")
    private int mFlaggedInvalidByUser = 0;
	    
    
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
	 * @return the isOwner
	 */
	public boolean getIsOwner() {
		return isOwner;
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
	 * @return the mSubCategoryId
	 */
	public Integer getSubCategoryId() {
		return mSubCategoryId;
	}
	/**
	 * @param subId the mSubCategoryId to set
	 */
	public final void setSubCategoryId(Integer subId) {
		this.mSubCategoryId = subId;
	}

	/**
	 * @return the mAttachmentCount
	 */
	public Integer getAttachmentCount() {
		return mAttachmentCount;
	}
	/**
	 * @param attCount the mAttachmentCount to set
	 */
	public final void setAttachmentCount(Integer attCount) {
		this.mAttachmentCount = attCount;
	}

	/**
	 * @return the mLatitude
	 */
	public double getLatitude() {
		return mLatitude;
	}
	/**
	 * @param latitude the mLatitude to set
	 */
	public final void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	/**
	 * @return the mLongitude
	 */
	public double getLongitude() {
		return mLongitude;
	}
	/**
	 * @param longitude the mLongitude to set
	 */
	public final void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	/**
	 * @return the mFlaggedResolvedByUser
	 */
	public Boolean getFlaggedResolvedByUser() {
		return mFlaggedResolvedByUser!=0;
	}
	/**
	 * @param flaggedResolvedByUser the mFlaggedResolvedByUser to set
	 */
	public final void setFlaggedResolvedByUser(Boolean flaggedResolvedByUser) {
		// A null argument throws NullPointerException when it is unboxed.
		this.mFlaggedResolvedByUser = flaggedResolvedByUser ? 1 : 0;
	}

	/**
	 * @return the mFlaggedInvalidByUser
	 */
	public Boolean getFlaggedInvalidByUser() {
		return mFlaggedInvalidByUser != 0;
	}
	/**
	 * @param flaggedInvalidByUser the mFlaggedInvalidByUser to set
	 */
	public final void setFlaggedInvalidByUser(Boolean flaggedInvalidByUser) {
		// A null argument throws NullPointerException when it is unboxed.
		this.mFlaggedInvalidByUser = flaggedInvalidByUser ? 1 : 0;
	}

	/**
	 * @return the mCategoryId
	 */
	public Integer getCategoryId() {
		return mCategoryId;
	}
	/**
	 * @param categoryId the mCategoryId to set
	 */
	public final void setCategoryId(Integer categoryId) {
		this.mCategoryId = categoryId;
	}

	/**
	 * @return the mRegionId
	 */
	public Integer getRegionId() {
		return mRegionId;
	}
	/**
	 * @param regionId the mRegionId to set
	 */
	public final void setRegionId(Integer regionId) {
		this.mRegionId = regionId;
	}

	/**
	 * @return the mLocationId
	 */
	public Integer getLocationId() {
		return mLocationId;
	}
	/**
	 * @param locId the mLocationId to set
	 */
	public final void setLocationId(Integer locId) {
		this.mLocationId = locId;
	}

	/**
	 * @return the isUploaded
	 */
	public boolean isUploaded() {
		return isUploaded;
	}
	/**
	 * @param isUploaded the isUploaded to set
	 */
	public final void setIsUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	/**
	 * @return the mUserId
	 */
	public Integer getUserId() {
		return mUserId;
	}
	/**
	 * @param userId the mUserId to set
	 */
	public final void setUserId(Integer userId) {
		this.mUserId = userId;
	}

	/**
	 * This getter rewrites mCreated in place. A 10-digit value such as 1500000000 becomes
	 * 1500000000000. That value has 13 digits, so later calls leave it alone.
	 */
	@Override
	public Date getCreatedDate() 
	{
		// A 10-digit value is in seconds; convert to milliseconds
		if(String.valueOf(mCreated).length() == 10) {
			mCreated = mCreated * 1000;
		}
		return new Date(mCreated);
	}

	/**
	 * @param created the mCreated to set
	 */
	public final void setCreated(Date created) {
		// created must be non-null.
		this.mCreated = created.getTime();
	}
	
	/**
	 * @return the mModified
	 */
	public Date getModified() {
		// There is no seconds check here, so mModified must already hold milliseconds.
		return new Date(mModified);
	}
	/**
	 * @param modified the mModified to set
	 */
	public final void setModified(Date modified) {
		this.mModified = modified.getTime();
	}

	/**
	 * @return the mActive
	 */
	public Boolean getActive() {
		return mActive;
	}
	/**
	 * @param active the mActive to set
	 */
	public final void setActive(Boolean active) {
		this.mActive = active;
	}

	/**
	 * @return the mLinkedIssueId
	 */
	public Integer getLinkedIssueId() {
		return mLinkedIssueId;
	}
	/**
	 * @param linkedIssueId the mLinkedIssueId to set
	 */
	public final void setLinkedIssueId(Integer linkedIssueId) {
		this.mLinkedIssueId = linkedIssueId;
	}

	/**
	 * @return the mStatusId
	 */
	public Integer getStatusId() {
		return mStatusId;
	}
	/**
	 * @param StatusId the mStatusId to set
	 */
	public final void setStatusId(Integer StatusId) {
		this.mStatusId = StatusId;
	}

	/**
	 * @return the mRating
	 */
	public Integer getRating() {
		return mRating;
	}
	/**
	 * @param rating the mRating to set
	 */
	public final void setRating(Integer rating) {
		this.mRating = rating;
	}

	/**
	 * @return the mUserGuid
	 */
	public String getUserGuid() {
		return mUserGuid;
	}
	/**
	 * @param userGuid the mUserGuid to set
	 */
	public final void setUserGuid(String userGuid) {
		this.mUserGuid = userGuid;
	}
	
    /**
     * Converts an Issue to a tblIssue.
     *
     * @param issue  The issue to be converted to a tblIssue
     * @return  A tblIssue object containing all the relevant fields from the issue.
     */
    public tblIssue Convert(Issue issue) {
        // Calling getCreatedDate also normalizes the argument's mCreated. isUploaded, isOwner and
        // the attachment count are not copied.
        tblIssue localIssue = new tblIssue();
        localIssue.setId(issue.getId());
        localIssue.setDescription(issue.getDescription());
        localIssue.setLatitude(issue.getLatitude());
        localIssue.setLongitude(issue.getLongitude());
        localIssue.setRegionId(issue.getRegionId());
        localIssue.setUserId(issue.getUserId());
        localIssue.setCategoryId(issue.getCategoryId());
        localIssue.setSubCategoryId(issue.getSubCategoryId());
        localIssue.setLocationId(issue.getLocationId());
        localIssue.setFlaggedInvalidByUser(issue.getFlaggedInvalidByUser());
        localIssue.setFlaggedResolvedByUser(issue.getFlaggedResolvedByUser());
        localIssue.setCreated(issue.getCreatedDate());
        localIssue.setModified(issue.getModified());
        localIssue.setActive(issue.getActive());
        localIssue.setLinkedIssueId(issue.getLinkedIssueId());
        localIssue.setStatusId(issue.getStatusId());
        localIssue.setUserGuid(issue.getUserGuid());
        localIssue.setRating(issue.getRating());
        return localIssue;
    }

    /**
     * Converts an Issue_around_me to a tblIssue.
     *
     * @param issue  An Issue_around_me object
     * @return  The converted object
     */
    public tblIssue Convert(Issue_around_me issue) {
        tblIssue localIssue = new tblIssue();
        localIssue.setId(issue.getId());
        localIssue.setDescription(issue.getDescription());
        localIssue.setLatitude(issue.getLatitude());
        localIssue.setLongitude(issue.getLongitude());
        localIssue.setRegionId(issue.getRegionId());
        localIssue.setUserId(issue.getUserId());
        localIssue.setCategoryId(issue.getCategoryId());
        // Both dates arrive as strings and are parsed by DateUtil.
        localIssue.setCreated(DateUtil.JsonDateStringToDate(issue.getCreated()));
        localIssue.setModified(DateUtil.JsonDateStringToDate(issue.getModified()));
        localIssue.setActive(issue.getActive());
        localIssue.setLinkedIssueId(issue.getLinkedIssueId());
        localIssue.setStatusId(issue.getStatusId());
        localIssue.setRating(issue.getRating());
        // Sub-category, location, flags and user GUID are never set, so they keep their tblIssue
        // defaults.
        return localIssue;
    }

    /**
     * Converts a Notification to an Issue.
     *
     * @param notification  A Notification object
     * @return  The converted object
     */
    public Issue ConvertNotification(Notification notification) {
        // The result is a tblIssue typed as Issue. Region, user and location ids are left unset.
        Issue localIssue = new tblIssue();
        localIssue.setId(notification.getIssueId());
        localIssue.setDescription(notification.getDescription());
        localIssue.setLatitude(notification.getLatitude());
        localIssue.setLongitude(notification.getLongitude());
        localIssue.setCategoryId(notification.getCategoryId());
        localIssue.setModified(notification.getModified());
        localIssue.setCreated(notification.getCreated());
        localIssue.setStatusId(notification.getStatusId());
        localIssue.setRating(notification.getRating());
        return localIssue;
    }

    /**
     * Converts a History to a tblIssue.
     *
     * @param history  A History object
     * @return  The converted object
     */
    public tblIssue ConvertHistory(History history) {
        tblIssue localIssue = new tblIssue();
        // Any exception ends copying at the failing step. Fields set before it keep their values,
        // later fields keep their defaults, and the object is still returned.
        try {
			localIssue.setId(history.getId());
			localIssue.setDescription(history.getDescription());
			localIssue.setLatitude(history.getLatitude());
			localIssue.setLongitude(history.getLongitude());
			localIssue.setCategoryId(history.getCategoryId());
			localIssue.setCreated(DateUtil.JsonDateStringToDate(history.getCreated()));
			localIssue.setModified(DateUtil.JsonDateStringToDate(history.getModified()));
			localIssue.setSubCategoryId(history.getSubCategoryId());
			localIssue.setLocationId(history.getLocationId());
			// A flag counts as set unless its value equals "0". A null value throws here and stops
			// the copy.
			localIssue.setFlaggedInvalidByUser(!history.getFlaggedInvalidByUser().equals("0"));
			localIssue.setFlaggedResolvedByUser(!history.getFlaggedResolvedByUser().equals("0"));
			// The status id is derived from the status description text, not from a numeric field.
			localIssue.setStatusId(EnumTypes.getStatusIdFromDotNetStatusDescription(history.getStatus()));
			localIssue.setRating(history.getRating());
        }
        catch(Exception e)
        {
        	e.getMessage();
        }
        return localIssue;
    }

    /**
     * Tries to convert a list of Issue to a list of tblIssue.
     *
     * @param issueList  List of Issue to be converted to a list of tblIssue
     * @return List of tblIssue objects
     */
    public List<tblIssue> ConvertList(List<Issue> issueList) {
    	// A null list throws NullPointerException, and an empty list yields an empty result. There
    	// is one output per input, in the same order.
    	List<tblIssue> tblIssueList = new ArrayList<tblIssue>();
        for (int i = 0; i < issueList.size(); i++) {
            Issue issue = issueList.get(i);
            tblIssue tblIssue = Convert(issue);
            tblIssueList.add(tblIssue);
        }
        return tblIssueList;
    }

    /**
     * Tries to convert a list of Issue_around_me to a list of Issue.
     *
     * @param IssueList  List of Issue_around_me to be converted to a list of Issue
     * @return List of Issue objects
     */
    public List<Issue> ConvertIssuesAroundMe(List<Issue_around_me> IssueList) {
    	// The elements are tblIssue instances held as Issue.
    	List<Issue> issue_list = new ArrayList<Issue>();
        for (int i = 0; i < IssueList.size(); i++) {
            Issue_around_me issue = IssueList.get(i);
            Issue alam_issue = Convert(issue);
            issue_list.add(alam_issue);
        }
        return issue_list;
    }

    /**
     * Tries to convert a list of Notification to a list of Issue.
     *
     * @param IssueList  List of Notification to be converted to a list of Issue
     * @return List of Issue objects
     */
    public List<Issue> ConvertNotifications(List<Notification> IssueList) {
    	// Each element goes through ConvertNotification, so every result is a tblIssue typed as
    	// Issue.
    	List<Issue> issue_list = new ArrayList<Issue>();
        for (int i = 0; i < IssueList.size(); i++) {
            Notification issue = IssueList.get(i);
            Issue alam_issue = ConvertNotification(issue);
            issue_list.add(alam_issue);
        }
        return issue_list;
    }

    /**
     * Tries to convert a list of History to a list of Issue.
     *
     * @param IssueList  List of History to be converted to a list of Issue
     * @return List of Issue objects
     */
    public List<Issue> ConvertHistories(List<History> IssueList) {
    	// A History that fails part-way still adds its partly filled tblIssue.
    	List<Issue> issue_list = new ArrayList<Issue>();
        for (int i = 0; i < IssueList.size(); i++) {
        	History issue = IssueList.get(i);
            Issue alam_issue = ConvertHistory(issue);
            issue_list.add(alam_issue);
        }
        return issue_list;
    }

}
