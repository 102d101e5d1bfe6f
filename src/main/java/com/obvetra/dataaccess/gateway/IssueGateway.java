/*
 * Wraps the issue-related endpoints of a remote JSON service. Each public method packs its
 * arguments into a map keyed by the service's field names, posts it through the shared
 * ServiceClient to a path appended to the service_url string resource, and parses the reply into a
 * response type with a fresh Gson. A reply counts as successful only when its code equals 1,
 * except in uploadImage, which accepts any code that is not negative. Failures reach the caller as
 * GatewayException; most methods have a catch-all handler that rewraps every exception by its
 * localized message. The class keeps no mutable state between calls, so its methods can be called
 * in any order.
 */
package com.obvetra.dataaccess.gateway;

import android.content.Context;

import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.dataaccess.ServiceClient;
import com.obvetra.model.LinkIssueResponse;
import com.obvetra.model.RateIssueResponse;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.model.issue.DeleteIssueResponse;
import com.obvetra.model.issue.FlagIssueResponse;
import com.obvetra.model.issue.GetIssueRatingResponse;
import com.obvetra.model.issue.HybridPage;
import com.obvetra.model.issue.HybridPageResponse;
import com.obvetra.model.issue.IssueStatusResponse;
import com.obvetra.model.issue.NewIssueResponse;
import com.obvetra.model.issue.UserIssueResponse;
import com.obvetra.model.user.UserNotificationsResponse;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.ResponseBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueGateway {
    /**
     * Performs the post for every method; the gateway itself only builds request maps and reads
     * the returned JSON text.
     */
    private final ServiceClient serviceClient;
    /**
     * Used only to look up the R.string.service_url resource, which every method reads afresh on
     * each call.
     */
    private final Context context;

    public IssueGateway(ServiceClient serviceClient, Context context) {
        this.serviceClient = serviceClient;
        this.context = context;
    }

    /**
     * Asks the service to link IssueId with ParentId and returns the parsed response only when its
     * code is exactly 1, so a code of 0 or 2 both raise GatewayException carrying the service's
     * description.
     */
    public LinkIssueResponse linkIssue(String IssueId, String ParentId) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("IssueId", IssueId);
        requestData.put("ParentId", ParentId);
        try {
            // The base URL and the relative path are joined with no separator added, so the
            // service_url resource must end with one for paths such as api/Issue.svc/link/ to form
            // a valid address.
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/link/", requestData, true);
            LinkIssueResponse linkIssueResponse = new Gson().fromJson(returnedJson, LinkIssueResponse.class);
            if (linkIssueResponse.getCode() != 1) {
                throw new GatewayException(linkIssueResponse.getDescription());
            }
            return linkIssueResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Submits a new issue; the coordinates and ids are boxed into the map as numbers, and Created
     * is passed through as whatever string the caller has formatted.
     */
    public NewIssueResponse newIssue(String GUID, String Description, double Latitude, double Longitude, String Created, int CategoryId, int SubCategoryId, int LocationId, List<CustomFieldData> CustomFieldData) throws GatewayException, NoConnectionException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("Description", Description);
        requestData.put("Latitude", Latitude);
        requestData.put("Longitude", Longitude);
        requestData.put("Created", Created);
        requestData.put("CategoryId", CategoryId);
        requestData.put("LocationId", LocationId);
        requestData.put("SubCategoryId", SubCategoryId);
        // The custom field list is converted with ServiceClient.asJson before it goes into the
        // map, unlike every other value here, which is put in as given.
        requestData.put("CustomFieldData", ServiceClient.asJson(CustomFieldData));

        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/insert/", requestData, true);
            NewIssueResponse newIssueResponse = new Gson().fromJson(returnedJson, NewIssueResponse.class);
            // Unlike the other methods, a rejected insert reports a fixed message rather than the
            // service's description.
            if (newIssueResponse.getCode() != 1) {
                throw new GatewayException("Unable to capture issue");
            }
            return newIssueResponse;
        }  catch (IOException e) {
            throw new GatewayException(e.getLocalizedMessage());
        }

    }
    /**
     * Sends the same fields as newIssue, plus the IssueId that selects the issue, to the update
     * endpoint; the reply is parsed as NewIssueResponse, and a code other than 1 raises the
     * service's description rather than a fixed message.
     */
    public NewIssueResponse updateIssue(int IssueId, String GUID, String Description, double Latitude, double Longitude, String Created, int CategoryId, int SubCategoryId, int LocationId, List<CustomFieldData> CustomFieldData) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("Description", Description);
        requestData.put("IssueId", IssueId);
        requestData.put("Latitude", Latitude);
        requestData.put("Longitude", Longitude);
        requestData.put("Created", Created);
        requestData.put("CategoryId", CategoryId);
        requestData.put("LocationId", LocationId);
        requestData.put("SubCategoryId", SubCategoryId);
        requestData.put("CustomFieldData", ServiceClient.asJson(CustomFieldData));
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/update/", requestData, true);
            NewIssueResponse updateIssueResponse = new Gson().fromJson(returnedJson, NewIssueResponse.class);
            if (updateIssueResponse.getCode() != 1) {
                throw new GatewayException(updateIssueResponse.getDescription());
            }
            return updateIssueResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Posts issueId together with GUID to the delete endpoint and returns the parsed response only
     * on code 1.
     */
    public DeleteIssueResponse deleteIssue(int issueId, String GUID) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("IssueId", issueId);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/delete/", requestData, true);
            DeleteIssueResponse deleteIssueResponse = new Gson().fromJson(returnedJson, DeleteIssueResponse.class);
            if (deleteIssueResponse.getCode() != 1) {
                throw new GatewayException(deleteIssueResponse.getDescription());
            }
            return deleteIssueResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Sends Base64 image data tagged with imageGuid and ratingId to the PostBlob service rather
     * than Issue.svc; the reply is parsed as DeleteIssueResponse, and only its code and
     * description are checked.
     */
    public DeleteIssueResponse ratingBlob(int ratingId, String imageGuid, String base64String) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("RatingId", ratingId);
        requestData.put("ImageGuid", imageGuid);
        requestData.put("Base64String", base64String);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/PostBlob.svc/postblobrating/", requestData, true);
            DeleteIssueResponse deleteIssueResponse = new Gson().fromJson(returnedJson, DeleteIssueResponse.class);
            if (deleteIssueResponse.getCode() != 1) {
                throw new GatewayException(deleteIssueResponse.getDescription());
            }
            return deleteIssueResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Posts a numeric rating and a comment for an issue and returns just the rating id read from
     * the response, not the response object.
     */
    public int rateIssue(int issueId, String GUID, int rating, String comment) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("IssueId", issueId);
        requestData.put("Rating", rating);
        requestData.put("Comment", comment);

        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/rate/", requestData, true);
            RateIssueResponse rateIssueResponse = new Gson().fromJson(returnedJson, RateIssueResponse.class);
            if (rateIssueResponse.getCode() != 1) {
                throw new GatewayException(rateIssueResponse.getDescription());
            }
            return rateIssueResponse.ratingId();
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the rating held for issueId and GUID and returns the whole response object on code
     * 1.
     */
    public GetIssueRatingResponse issueRating(int issueId, String GUID) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("IssueId", issueId);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/issuerating/", requestData, true);
            GetIssueRatingResponse getIssueRatingResponse = new Gson().fromJson(returnedJson, GetIssueRatingResponse.class);
            if (getIssueRatingResponse.getCode() != 1) {
                throw new GatewayException(getIssueRatingResponse.getDescription());
            }
            return getIssueRatingResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Sends flagId with the issue and GUID; the method checks only the returned code before
     * handing back the parsed response.
     */
    public FlagIssueResponse flagIssue(int issueId, String GUID, int flagId) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("IssueId", issueId);
        requestData.put("FlagId", flagId);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/flag/", requestData, true);
            FlagIssueResponse flagIssueResponse = new Gson().fromJson(returnedJson, FlagIssueResponse.class);
            if (flagIssueResponse.getCode() != 1) {
                throw new GatewayException(flagIssueResponse.getDescription());
            }
            return flagIssueResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Requests the issues for GUID; the request map holds only that one key.
     */
    public UserIssueResponse userIssues(String GUID) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/userissues/", requestData, true);
            UserIssueResponse userIssuesResponse = new Gson().fromJson(returnedJson, UserIssueResponse.class);
            if (userIssuesResponse.getCode() != 1) {
                throw new GatewayException(userIssuesResponse.getDescription());
            }
            return userIssuesResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * LastUpdatedDatetime is sent as an int, not as a date string, so the caller must supply it
     * already in numeric form.
     */
    public UserNotificationsResponse userNotifications(String GUID, int LastUpdatedDatetime) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("LastUpdatedDatetime", LastUpdatedDatetime);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/usernotifications/", requestData, true);
            UserNotificationsResponse userNotificationsResponse = new Gson().fromJson(returnedJson, UserNotificationsResponse.class);
            if (userNotificationsResponse.getCode() != 1) {
                throw new GatewayException(userNotificationsResponse.getDescription());
            }
            return userNotificationsResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Posts an image as a Base64 string under imageGUID for issueId to the PostBlob service.
     */
    public ResponseBase uploadImage(String imageGUID, int issueId, String base64String) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("IssueId", issueId);
        requestData.put("Base64String", base64String);
        requestData.put("ImageGuid", imageGUID);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/PostBlob.svc/postblob/", requestData, true);
            UserNotificationsResponse addPhotoResponse = new Gson().fromJson(returnedJson, UserNotificationsResponse.class);
            // Here any code that is not negative counts as success, so 0, 1 and 2 all pass and
            // only a value such as -1 raises GatewayException, unlike the equal-to-1 test used
            // elsewhere.
            if (addPhotoResponse.getCode() < 0) {
                throw new GatewayException(addPhotoResponse.getDescription());
            }
            // Returned as ResponseBase, so callers read the common code and description through
            // that type.
            return addPhotoResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * After the code 1 check, returns the Attachments field of the parsed response directly rather
     * than the response object.
     */
    public List<IssueAttachment> attachments(int IssueId) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("IssueId", IssueId);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/attachments/", requestData, true);
            IssueAttachmentResponse attachmentResponse = new Gson().fromJson(returnedJson, IssueAttachmentResponse.class);
            if (attachmentResponse.getCode() != 1) {
                throw new GatewayException(attachmentResponse.getDescription());
            }
            return attachmentResponse.Attachments;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Fetches status records for IssueId and returns the whole response on code 1.
     */
    public IssueStatusResponse statuses(int IssueId) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("IssueId", IssueId);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Issue.svc/statuses/", requestData, true);
            IssueStatusResponse issueStatusResponse = new Gson().fromJson(returnedJson, IssueStatusResponse.class);
            if (issueStatusResponse.getCode() != 1) {
                throw new GatewayException(issueStatusResponse.getDescription());
            }
            return issueStatusResponse;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Posts an empty request map to Data.svc and, after the code 1 check, returns the HybridPages
     * list from the response.
     */
    public List<HybridPage> hybridPageDetails() throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Data.svc/hybridpage/", requestData, true);
            HybridPageResponse hybridPageResponse = new Gson().fromJson(returnedJson, HybridPageResponse.class);
            if (hybridPageResponse.getCode() != 1) {
                throw new GatewayException(hybridPageResponse.getDescription());
            }
            return hybridPageResponse.HybridPages;
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

}
