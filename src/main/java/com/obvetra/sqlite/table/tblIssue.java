/*
 * Issue with three local-only fields, an image list and creation and modification times. Gson maps
 * them by their SerializedName keys. Convert copies the shared Issue fields back into a plain
 * Issue.
 */
package com.obvetra.sqlite.table;

import com.google.gson.annotations.SerializedName;
import com.obvetra.model.issue.Issue;

public class tblIssue extends Issue
{
    @SerializedName("ImageList")
    private String mImageList;

    /**
     * Primitive long, so an unset time reads as 0.
     */
    @SerializedName("LocalCreated")
    private long mLocalCreated;

    @SerializedName("LocalModified")
    private long mLocalModified;

    public String getImageList()
    {
        return mImageList;
    }

    public final void setImageList(String imageList)
    {
        mImageList = imageList;
    }

    public long getLocalCreated() {
        return mLocalCreated;
    }

    public void setLocalCreated(long localCreated) {
        this.mLocalCreated = localCreated;
    }

    public long getLocalModified() {
        return mLocalModified;
    }

    public void setLocalModified(long localModified) {
        this.mLocalModified = localModified;
    }

    /**
     * Reads only the argument and never this, so it can be called on any instance. It copies
     * fifteen fields into a new Issue. The image list and both local times are dropped. The
     * created value comes from getCreatedDate.
     */
    public Issue Convert(tblIssue tblIssue)
    {
        Issue issue = new Issue();

        issue.setId(tblIssue.getId());
        issue.setDescription(tblIssue.getDescription());
        issue.setLatitude(tblIssue.getLatitude());
        issue.setLongitude(tblIssue.getLongitude());
        issue.setCreated(tblIssue.getCreatedDate());
        issue.setModified(tblIssue.getModified());
        issue.setRegionId(tblIssue.getRegionId());
        issue.setCategoryId(tblIssue.getCategoryId());
        issue.setFlaggedResolvedByUser(tblIssue.getFlaggedResolvedByUser());
        issue.setFlaggedInvalidByUser(tblIssue.getFlaggedInvalidByUser());
        issue.setUserId(tblIssue.getUserId());
        issue.setActive(tblIssue.getActive());
        issue.setStatusId(tblIssue.getStatusId());
        issue.setUserGuid(tblIssue.getUserGuid());
        issue.setSubCategoryId(tblIssue.getSubCategoryId());

        return issue;
    }
}
