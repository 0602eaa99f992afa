/*
 * Stores one message as six text fields, each defaulting to an empty string so an unset field
 * reads as "" rather than null. The setters store values unchanged, and there is no equality or
 * ordering, so duplicate messages stay separate objects.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * One stored push message of the reader (post_cloud_setting req_type 6).
 */
public class MessageBean implements Serializable {
	private String id = "";
	private String message = "";
	/**
	 * Held as text exactly as given; no time parsing happens here.
	 */
	private String createtime = "";
	private String username = "";
	private String bh = "";
	private String type = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
