/*
 * Request bean carrying three string fields, req_type, username and bh, each defaulting to an
 * empty string and read or replaced through plain getter and setter pairs.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class RequestCloudSettingGetBean implements Serializable {
	private String req_type = "";
	private String username = "";
	private String bh = "";
	public String getReq_type() {
		return req_type;
	}
	public void setReq_type(String req_type) {
		this.req_type = req_type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getBh() {
		return bh;
	}
	public void setBh(String bh) {
		this.bh = bh;
	}
}
