/*
 * Describes one SOAP call: endpoint URL, SOAP action, method name, parameter list, query type and
 * an image counter. The constructor fills in a default login call against the user service
 * endpoint, built from the service_url resource. Each setter overwrites one field, so callers set
 * only what differs from that default. The parameter list, type and counter start as null.
 */
package com.obvetra.soa.servicemodel;

import android.content.Context;

import com.obvetra.citizen.reporting.R;

import java.util.List;

public class SoapObjectValues {

	private String URL = null;
	private String SOAP_ACTION;
	private String METHOD_NAME;
	
	private List<SoapParameters> PARAMETERS;
	
	private EnumTypes.wcfQueryTypes _type;
	private Integer mImageCounter;

	
	private final Context context;
	
	public SoapObjectValues (final Context context) 
    {
		super();
		this.context = context;
		
		SOAP_ACTION = "http://schemas.reporting.example/blobs/login";
		METHOD_NAME = "login";
		
		URL = this.context.getString(R.string.service_url) + "user.svc";
    }
	
	/**
	 * The namespace is a fixed return value rather than a field, so no setter can change it.
	 */
	public String getNAMESPACE() {
		return "http://schemas.reporting.example/blob";
	}
	
	public String getURL() {
		return URL;
	}
	
	public void setURL(final String url) {
		URL = url;
	}
	
	public String getSOAP_ACTION() {
		return SOAP_ACTION;
	}
	
	public void setSOAP_ACTION(final String soap_action) {
		SOAP_ACTION = soap_action;
	}
	
	public String getMETHOD_NAME() {
		return METHOD_NAME;
	}
	
	public void setMETHOD_NAME(final String method_name) {
		METHOD_NAME = method_name;
	}
	
	public List<SoapParameters> getSOAP_PARAMETERS() {
		return PARAMETERS;
	}
	
	public void setSOAP_PARAMETERS(final List<SoapParameters> parameters) {
		PARAMETERS = parameters;
	}
	
	public EnumTypes.wcfQueryTypes getTYPE() {
		return _type;
	}

	public void setTYPE(final EnumTypes.wcfQueryTypes type) {
		_type = type;
	}

	public Integer getImageCounter() {
		return mImageCounter;
	}

	public void setImageCounter(final Integer imageCounter) {
		mImageCounter = imageCounter;
	}
	
}
