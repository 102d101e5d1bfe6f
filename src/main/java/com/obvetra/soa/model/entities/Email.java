/*
 * Describes an outgoing email for Gson serialization, with JSON keys in lower camel case. It holds
 * the sending user's GUID, an integer email type, from, to, cc and bcc addresses, subject, body
 * and an attachment as raw bytes. The accessors only read and write fields, with no checks on the
 * addresses or the type code.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class Email {
    @SerializedName("userGUID")
    private String muserGUID;
    @SerializedName("emailType")
    private Integer memailType;
    @SerializedName("from")
    private String mfrom;
    @SerializedName("to")
    private String mto;
    @SerializedName("cc")
    private String mcc;
    @SerializedName("bcc")
    private String mbcc;
    @SerializedName("subject")
    private String msubject;
    @SerializedName("body")
    private String mbody;
    /**
     * The setter keeps the caller's array, not a copy, so later changes to that array change what
     * is serialized.
     */
    @SerializedName("attachment")
    private byte[] mattachment;

    public String getUserGUID() { return muserGUID; }
    public final void setUserGUID(String userGUID) { muserGUID = userGUID; }

    public Integer getEmailType() { return memailType; }
    public final void setEmailType(Integer emailType) { memailType = emailType; }

    public String getFrom() { return mfrom; }
    public final void setFrom(String from) { mfrom = from; }

    public String getTo() { return mto; }
    public final void setTo(String to) { mto = to; }

    public String getCc() { return mcc; }
    public final void setCc(String cc) { mcc = cc; }

    public String getBcc() { return mbcc; }
    public final void setBcc(String bcc) { mbcc = bcc; }

    public String getSubject() { return msubject; }
    public final void setSubject(String subject) { msubject = subject; }

    public String getBody() { return mbody; }
    public final void setBody(String body) { mbody = body; }

    public byte[] getAttachment() { return mattachment; }
    public final void setAttachment(byte[] attachment) { mattachment = attachment; }
}
