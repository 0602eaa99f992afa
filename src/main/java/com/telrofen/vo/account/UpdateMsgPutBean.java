package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * Stores a received push as a message of the reader (post_cloud_setting req_type 6, type 2), sent as JSON; the field names are the JSON names.
 */
public class UpdateMsgPutBean implements Serializable {
	private String username = "";
	private String bh = "";
	private String req_type = "";
	private String type = "";
	private String message = "";
	private String push_type = "";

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

	public String getReq_type() {
		return req_type;
	}

	public void setReq_type(String req_type) {
		this.req_type = req_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPush_type() {
		return push_type;
	}

	public void setPush_type(String push_type) {
		this.push_type = push_type;
	}
}
