/*
 * Fronts issue operations for callers: most methods forward to IssueGateway, while IssueStorage
 * holds issues saved on the device and IssueCache holds hybrid page details. Capturing an issue
 * saves it locally, sends it through the gateway, then marks the local row uploaded;
 * retryPendingIssues later resends rows read back from storage. Some methods turn GatewayException
 * into RepositoryException with a fixed message for display and drop the original exception, while
 * others let GatewayException reach the caller unchanged.
 */
package com.obvetra.repository;

import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.dataaccess.cache.IssueCache;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.gateway.IssueGateway;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.model.issue.DeleteIssueResponse;
import com.obvetra.model.issue.FlagIssueResponse;
import com.obvetra.model.issue.GetIssueRatingResponse;
import com.obvetra.model.issue.HybridPage;
import com.obvetra.model.issue.Issue;
import com.obvetra.model.issue.IssueStatusResponse;
import com.obvetra.model.issue.NewIssueResponse;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.sqlite.table.tblIssue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IssueRepository {
    private final IssueGateway issueGateway;
    private final IssueStorage issueStorage;
    private final IssueCache issueCache;

    public IssueRepository(IssueGateway issueGateway, IssueStorage issueStorage, IssueCache issueCache) {
        this.issueGateway = issueGateway;
        this.issueStorage = issueStorage;
        this.issueCache = issueCache;
    }

    /**
     * Returns only the Issues list from the gateway's user issues response; a gateway failure
     * becomes a RepositoryException with a fixed message.
     */
    public List<Issue> getIssues(String GUID) throws RepositoryException {
        try {
            return issueGateway.userIssues(GUID).Issues;
        } catch (GatewayException e) {
            throw new RepositoryException("There was a problem retrieving your issues");
        }

    }

    /**
     * The gateway takes issueId before GUID, the reverse of this method's parameter order.
     */
    public GetIssueRatingResponse getIssueRating(String GUID, int issueId) throws RepositoryException {
        try {
            return issueGateway.issueRating(issueId, GUID);
        } catch (GatewayException e) {
            throw new RepositoryException("There was a problem retrieving your issue rating");
        }
    }

    public DeleteIssueResponse deleteIssue(String GUID, int issueId) throws RepositoryException {
        try {
            return issueGateway.deleteIssue(issueId, GUID);
        } catch (GatewayException e) {
            throw new RepositoryException("There was a problem deleting your issue");
        }
    }

    public ResponseBase uploadImage(String imageGuid, String base64, int IssueId) throws RepositoryException {
        try {
            return issueGateway.uploadImage(imageGuid, IssueId, base64);
        } catch (GatewayException e) {
            throw new RepositoryException("There was a problem uploading your images");
        }
    }

    /**
     * Uses the same fixed error message as uploadImage, so callers cannot tell the two failures
     * apart by text.
     */
    public ResponseBase ratingBlob(String imageGuid, String base64, int ratingId) throws RepositoryException {
        try {
            return issueGateway.ratingBlob(ratingId, imageGuid, base64);
        } catch (GatewayException e) {
            throw new RepositoryException("There was a problem uploading your images");
        }
    }

    /**
     * Unlike the methods above, this and the following pass-throughs let GatewayException reach
     * the caller.
     */
    public List<IssueAttachment> getIssueAttachments(int issueId) throws GatewayException {
        return issueGateway.attachments(issueId);
    }

    public IssueStatusResponse getIssueTransactions(int issueId) throws GatewayException {
        return issueGateway.statuses(issueId);
    }

    /**
     * Cache-aside lookup: a null from IssueCache means the pages are not loaded yet, so they are
     * fetched from the gateway and written back for later calls.
     */
    public List<HybridPage> getHybridPageDetails() throws GatewayException {
        List<HybridPage> pages = issueCache.getHybridPage();
        if (pages == null) {
            pages = issueGateway.hybridPageDetails();
            issueCache.setHybridPages(pages);
        }
        return pages;
    }

    public FlagIssueResponse flagIssue(int issueId, String GUID, int flagId) throws GatewayException {
        FlagIssueResponse flagIssueResponse = issueGateway.flagIssue(issueId, GUID, flagId);
        return flagIssueResponse;
    }

    /**
     * Returns the rows from IssueStorage.getIssues, the same source retryPendingIssues resends
     * from.
     */
    public List<tblIssue> getPendingUploadIssues() throws RepositoryException {
        return issueStorage.getIssues();
    }

    public Integer rateIssue(int issueid, String GUID, int rating, String comment) throws GatewayException {
        return issueGateway.rateIssue(issueid, GUID, rating, comment);
    }

    /**
     * Saves first and sends second: the issue is inserted into local storage, and the row is
     * marked uploaded only after the gateway call returns. If newIssue throws, the row stays saved
     * but not marked. imageList is stored locally but not sent, while CustomFieldData is sent but
     * not stored.
     */
    public NewIssueResponse captureIssue(int userId, String GUID, String description, double Latitude, double Longitude,
                                         Date Created, int CategoryId, int SubCategoryId, int LocationId, String imageList,
                                         List<CustomFieldData> CustomFieldData) throws RepositoryException, NoConnectionException {
        try {

            // Dates are stored and sent as minute-precision text in the pattern yyyy-MM-dd HH:mm,
            // so seconds are dropped.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            long issueId = issueStorage.insertIssue(userId, GUID, description, Latitude, Longitude,
                    simpleDateFormat.format(Created), CategoryId, SubCategoryId, LocationId, imageList);

            // A row id of zero or less means the local insert failed, and the issue is then not
            // sent at all.
            if (issueId <= 0) throw new RepositoryException("Unable to log issue");

            NewIssueResponse response = issueGateway.newIssue(GUID, description, Latitude, Longitude,
                    simpleDateFormat.format(Created), CategoryId, SubCategoryId, LocationId, CustomFieldData);

            // Runs whenever newIssue returns without throwing; the response code is not checked
            // here, unlike in retryPendingIssues.
            issueStorage.setIssueUploaded(issueId);

            return response;
        } catch (GatewayException ex) {
            throw new RepositoryException(ex.getMessage());
        }
    }

    /**
     * Unlike captureIssue, sends the edit straight to the gateway with no local copy; userId is
     * not used.
     */
    public NewIssueResponse updateIssue(int issueId, int userId, String GUID, String description, double Latitude, double Longitude,
                                        Date Created, int CategoryId, int SubCategoryId, int LocationId, List<CustomFieldData> CustomFieldData) throws RepositoryException {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            NewIssueResponse response = issueGateway.updateIssue(issueId, GUID, description, Latitude, Longitude,
                    simpleDateFormat.format(Created), CategoryId, SubCategoryId, LocationId, CustomFieldData);

            return response;
        } catch (GatewayException ex) {
            throw new RepositoryException(ex.getMessage());
        }
    }

    /**
     * Resends every stored issue in list order and marks each one uploaded once the gateway
     * answers with code 1. The first other code stops the loop with a RepositoryException, and
     * issues earlier in the list stay marked uploaded. A null or empty list does nothing.
     */
    public void retryPendingIssues() throws RepositoryException, NoConnectionException {
        try {
            List<tblIssue> tblIssues = issueStorage.getIssues();

            if (tblIssues != null && tblIssues.size() > 0) {
                for (tblIssue tblIssue : tblIssues) {
                    // A created date of "0" is sent as the string "0"; any other value goes
                    // through the formatter.
                    String date = "0";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    if (!tblIssue.getCreatedDate().equals("0")) {
                        date = simpleDateFormat.format(tblIssue.getCreatedDate());
                    }

                    // Null category, subcategory and location ids fall back to 0 before sending.
                    int catId = 0;
                    if (tblIssue.getCategoryId() != null) {
                        catId = tblIssue.getCategoryId();
                    }

                    int subcatId = 0;
                    if (tblIssue.getSubCategoryId() != null) {
                        subcatId = tblIssue.getSubCategoryId();
                    }

                    int locId = 0;
                    if (tblIssue.getLocationId() != null) {
                        locId = tblIssue.getLocationId();
                    }

                    // captureIssue does not pass custom field data to storage, so retries send
                    // null for it.
                    NewIssueResponse response = issueGateway.newIssue(tblIssue.getUserGuid(), tblIssue.getDescription(), tblIssue.getLatitude(), tblIssue.getLongitude(),
                            date, catId, subcatId, locId, null);

                    if (response.getCode() == 1) {
                        issueStorage.setIssueUploaded(tblIssue.getId().intValue());
                    } else {
                        throw new RepositoryException("Unable to upload pending issues");
                    }
                }
            }
        } catch (RepositoryException e) {
            throw new RepositoryException("Unable to upload pending issues");
        } catch (GatewayException e) {
            // Gateway failures are printed to standard error before being reported with the same
            // message.
            e.printStackTrace();
            throw new RepositoryException("Unable to upload pending issues");
        }
    }
}
