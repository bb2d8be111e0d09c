/*
 * One step of an order's logistics: a status text, the operator's name and the operator's time,
 * all kept as raw strings with plain accessors.
 */
package com.welvinia.paopao.model;

/**
 * 物流
 */
public class FlowInfo {
	private String statusDescription;
	private String operatorName;
	private String operatorTime;

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOperatorTime() {
		return operatorTime;
	}

	public void setOperatorTime(String operatorTime) {
		this.operatorTime = operatorTime;
	}
}
