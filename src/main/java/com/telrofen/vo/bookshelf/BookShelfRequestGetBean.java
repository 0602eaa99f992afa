/*
 * Serializable request bean of five string fields, req_type, username, bh, type and p_num, each
 * defaulting to an empty string with a plain getter and setter.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;

public class BookShelfRequestGetBean implements Serializable {
	private String req_type = "";
	private String username = "";
	private String bh = "";
	private String type = "";
	/**
	 * p_num is kept as a string, so no numeric range or parse check happens in this class.
	 */
	private String p_num = "";

	public String getP_num() {
		return p_num;
	}

	public void setP_num(String p_num) {
		this.p_num = p_num;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
