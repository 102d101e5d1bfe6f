/*
 * Gson reply model whose public field receives the JSON key Attachments as a list of
 * IssueAttachment, null when absent.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class IssueAttachmentResponse extends ResponseBase {

    @SerializedName("Attachments")
    public List<IssueAttachment> Attachments;    
}
