/*
 * Serializable holder for a configuration-failure report: operator, box, location code, problem
 * text, detail and phone number. AsyncUrcClient.feedbackConfigurationFailure passes it to the
 * client.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;

public class FeedbackInfo implements Serializable {
	private static final long serialVersionUID = 6249100481568064784L;
	
	/**
	 * operatorId and boxId are strings, while locationCode is an int that defaults to 0. Nothing
	 * here validates or cross-checks these values.
	 */
	private String operatorId;
	private String boxId;
	private int locationCode;
	private String problem;
	private String detailedProblemn;
	private String phone;
	
	public String getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public int getLocationCode() {
		return locationCode;
	}
	public void setLocationCode(int locationCode) {
		this.locationCode = locationCode;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getDetailedProblemn() {
		return detailedProblemn;
	}
	public void setDetailedProblemn(String detailedProblemn) {
		this.detailedProblemn = detailedProblemn;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	
	
}
