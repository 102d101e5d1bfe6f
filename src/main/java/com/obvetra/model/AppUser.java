/*
 * Carries one user account as Gson maps it by the SerializedName keys: identity, contact details,
 * birth date, flags, password, and a security question and answer. Objects come either from the
 * no-argument constructor, which leaves every field at its default for setters or Gson to fill, or
 * from the eleven-argument constructor. Every field has a plain getter and a final setter.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppUser {

	@SerializedName("admin")
	private Boolean mAdmin;
	
	/**
	 * The only primitive field: when it is absent from the JSON or never set it reads false, while
	 * every other field reads null.
	 */
	@SerializedName("canBeContacted")
	private boolean mCanBeContacted;
	
	@SerializedName("contactNo")
	private String mContactNo;
	
	/**
	 * Gson's configured date handling, not this class, decides the text form of dob.
	 */
	@SerializedName("dob")
	private Date mDOB;
	
	@SerializedName("email")
	private String mEmail;
	
	@SerializedName("gender")
	private Boolean mGender;
	
	@SerializedName("generalInfo")
	private String mGeneralInfo;
	
	@SerializedName("id")
	private Integer mId;
	
	@SerializedName("name")
	private String mName;
	
	@SerializedName("password")
	private String mPassword;
	
	@SerializedName("valid")
	private Boolean mValid;
	
	@SerializedName("securityQuestion")
	private Integer mSecurityQuestion;
	
	@SerializedName("securityAnswer")
	private String mSecurityAnswer;
	
	@SerializedName("AcceptTermsAndConditions")
	private Boolean mAcceptTermsAndConditions;
	
	public AppUser(){}

	/**
	 * Sets eleven of the fourteen fields; the security question, security answer and
	 * terms-acceptance fields stay null until their setters run.
	 */
	public AppUser(Boolean admin, Boolean canBeContacted, String contactNo, Date dob, String email,
			Boolean gender, String generalInfo, Integer id, String name, String password, Boolean valid) {
		this.mAdmin = admin;
		// Unboxes the Boolean argument into the primitive field, so passing null throws
		// NullPointerException before the remaining fields are assigned.
		this.mCanBeContacted = canBeContacted;
		this.mContactNo = contactNo;
		this.mDOB = dob;
		this.mEmail = email;
		this.mGender = gender;
		this.mGeneralInfo = generalInfo;
		this.mId = id;
		this.mName = name;
		this.mPassword = password;
		this.mValid = valid;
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
	
	
	public String getEmail() {
		return mEmail;
	}
	
	public final void setEmail(String email) {
		this.mEmail = email;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @param password the password to set
	 */
	public final void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * @return the valid
	 */
	public Boolean getValid() {
		return mValid;
	}

	/**
	 * @param valid the valid to set
	 */
	public final void setValid(Boolean valid) {
		this.mValid = valid;
	}

	public Boolean getAdmin() {
		return mAdmin;
	}
	
	public final void setAdmin(Boolean admin) {
		this.mAdmin = admin;
	}
	
	public String getName() {
		return mName;
	}
	
	public final void setName(String name) {
		this.mName = name;
	}
	
	public Date getDOB() {
		return mDOB;
	}
	
	/**
	 * Stores the caller's Date object itself, so later changes to that Date show in this user.
	 */
	public final void setDOB(Date dob) {
		this.mDOB = dob;
	}
	
	public Boolean getGender() {
		return mGender;
	}
	
	public final void setGender(Boolean gender) {
		this.mGender = gender;
	}
	
	public String getContactNo() {
		return mContactNo;
	}
	
	public final void setContactNo(String contactNo) {
		this.mContactNo = contactNo;
	}
	
	public boolean getCanBeContacted() {
		return mCanBeContacted;
	}
	
	public final void setCanBeContacted(boolean canBeContacted) {
		this.mCanBeContacted = canBeContacted;
	}
	
	public String getGeneralInfo() {
		return mGeneralInfo;
	}
	
	public final void setGeneralInfo(String generalInfo) {
		this.mGeneralInfo = generalInfo;
	}

	public Integer getSecurityQuestion() {
		return mSecurityQuestion;
	}

	public final void setSecurityQuestion(Integer securityQuestion) {
		this.mSecurityQuestion = securityQuestion;
	}

	public String getSecurityAnswer() {
		return mSecurityAnswer;
	}

	public final void setSecurityAnswer(String securityAnswer) {
		this.mSecurityAnswer = securityAnswer;
	}

	public Boolean getAcceptTermsAndConditions() {
		return mAcceptTermsAndConditions;
	}

	public final void setAcceptTermsAndConditions(Boolean acceptTermsAndConditions) {
		this.mAcceptTermsAndConditions = acceptTermsAndConditions;
	}
	
	
}
