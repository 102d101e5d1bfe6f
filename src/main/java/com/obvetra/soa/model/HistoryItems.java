/*
 * Holds one service-history record as a serializable bean: a numeric service id, the date, issue
 * type, description and town as plain strings, and a list of status strings. Each value has a
 * matching getter and setter that store and return it with no validation or conversion.
 */
package com.obvetra.soa.model;

import java.io.Serializable;
import java.util.List;

public class HistoryItems implements Serializable {
	private Long _serviceId;
	private String _serviceDate;
	private String _issueType;
	private String _serviceDescription;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through the
	 * getter.
	 */
	private List<String> _serviceStatus;
	private String _town;
	
	
	
	public Long getServiceId() {
		return _serviceId;
	}
	public void setServiceId(Long _serviceId) {
		this._serviceId = _serviceId;
	}
	
	public String getServiceDate() {
		return _serviceDate;
	}
	public void setServiceDate(String _serviceDate) {
		this._serviceDate = _serviceDate;
	}
	public String getIssueType() {
		return _issueType;
	}
	public void setIssueType(String _issueType) {
		this._issueType = _issueType;
	}
	public String getServiceDescription() {
		return _serviceDescription;
	}
	public void setServiceDescription(String _serviceDescription) {
		this._serviceDescription = _serviceDescription;
	}
	public List<String> getServiceStatus() {
		return _serviceStatus;
	}
	public void setServiceStatus(List<String> _serviceStatus) {
		this._serviceStatus = _serviceStatus;
	}
	public String getTown() {
		return _town;
	}
	public void setTown(String town) {
		this._town = town;
	}
	
	

}
