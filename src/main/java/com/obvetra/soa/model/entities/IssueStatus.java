/*
 * Holds one status entry for an issue as Gson maps it: status id, comment, web user id, creation
 * Date and attachment URL. Every instance-level compare method delegates to the static
 * Comparators.CREATED. The nested Comparators class also orders by issue id, or by issue id and
 * then date. Each comparator dereferences or unboxes the fields it reads, so an entry missing one
 * of those values throws NullPointerException.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class IssueStatus implements Comparator<IssueStatus> {
    @SerializedName(value = "id")
    private Integer mId;
    @SerializedName(value = "IssueId")
    private Integer mIssueId;
    @SerializedName(value = "StatusId")
    private Integer mStatusId;
    @SerializedName(value = "Comment")
    private String mComment;
    @SerializedName(value = "WebUserId")
    private Integer mWebUserId;
    /**
     * Gson builds this Date directly from the "Created" value, so parsing follows the date
     * handling of whichever Gson instance is used.
     */
    @SerializedName(value = "Created")
    private Date mCreated;
    /**
     * Read from the "AttachmentUrl" key, though the accessors call it the image URL.
     */
    @SerializedName(value = "AttachmentUrl")
    private String mImageUrl;

    /**
     * @return The id
     */
    public Integer getId() {
        return mId;
    }

    /**
     * @param id The id
     */
    public final void setId(Integer id) {
        mId = id;
    }

    /**
     * @return The IssueId
     */
    public Integer getIssueId() {
        return mIssueId;
    }

    /**
     * @param IssueId The IssueId
     */
    public final void setIssueId(Integer IssueId) {
        mIssueId = IssueId;
    }

    /**
     * @return The StatusId
     */
    public Integer getStatusId() {
        return mStatusId;
    }

    /**
     * @param StatusId The StatusId
     */
    public final void setStatusId(Integer StatusId) {
        mStatusId = StatusId;
    }

    /**
     * @return The Comment
     */
    public String getComment() {
        return mComment;
    }

    /**
     * @param Comment The Comment
     */
    public final void setComment(String comment) {
        mComment = comment;
    }

    /**
     * @return The Created
     */
    public Date getCreated() {
        return mCreated;
    }

    /**
     * @param Created The Created
     */
    public final void setCreated(Date Created) {
        mCreated = Created;
    }

    /**
     * @return The WebUserId
     */
    public Integer getWebUserId() {
        return mWebUserId;
    }

    /**
     * @param WebUserId The WebUser
     */
    public final void setWebUserId(Integer WebUserId) {
        mWebUserId = WebUserId;
    }

    /**
     * @return The AttachmentUrl
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param AttachmentUrl The AttachmentUrl
     */
    public final void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }


    public List<IssueStatus> SortByCreateDate(){
        List<IssueStatus> statusList = new LinkedList<IssueStatus>();
       Collections.sort(statusList,Comparators.CREATED);
       return statusList;
    }

    /**
     * Lets any instance serve as a Comparator. Its own fields are not read; the two arguments are
     * compared by creation date.
     */
    @Override
    public int compare(IssueStatus o, IssueStatus m){
        return Comparators.CREATED.compare(o, m);
    }
    /**
     * Java prefers fixed-arity overloads, so calls with one or two statuses bind to the other
     * compare methods. This one is reached only with three or more arguments or an explicit array.
     */
    public int compare(IssueStatus o, IssueStatus...m){
        return Comparators.CREATED.compare(this, o);
    }

    /**
     * Negative when this entry was created before o, zero for equal Dates, positive when after.
     */
    public int compare(IssueStatus o){
        return Comparators.CREATED.compare(this, o);
    }

    public static class Comparators {

        /**
         * Orders by ascending Date, earliest first.
         */
        public static Comparator<IssueStatus> CREATED = new Comparator<IssueStatus>() {

            public int compare(IssueStatus o1, IssueStatus o2) {
                return o1.getCreated().compareTo(o2.getCreated());
            }

        };

        /**
         * Subtracts the unboxed ids: ids 5 and 3 give 2, so issue 3 sorts first.
         */
        public static Comparator<IssueStatus> ISSUEID = new Comparator<IssueStatus>() {
            @Override
            public int compare(IssueStatus o1, IssueStatus o2) {
                return o1.getIssueId() - o2.getIssueId();
            }
        };

        /**
         * Groups by ascending issue id and breaks ties by creation date, so two entries of issue 2
         * come in time order and both come before any entry of issue 3.
         */
        public static Comparator<IssueStatus> ISSUEID_CREATED = new Comparator<IssueStatus>() {
            @Override
            public int compare(IssueStatus o1, IssueStatus o2) {
                int i = o1.getIssueId().compareTo(o2.getIssueId());
                if (i == 0) {
                    i = o1.getCreated().compareTo(o2.getCreated());
                }
                return i;
            }
        };
    }


}
