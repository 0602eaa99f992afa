/*
 * Request payload whose fields are filled through setters and then turned into JSON, so renaming
 * any field changes the key sent. req_type, p_num and page have no getters and can be read only
 * from the fields themselves when the object is serialized. Every field starts as an empty string,
 * so an unset one is sent as "" rather than null.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * Request for the reader's messages (post_cloud_setting req_type 6), sent as JSON; the field names are the JSON names.
 */
public class MessageRequestBean implements Serializable {
	private String username = "";
	private String bh = "";
	private String req_type = "";
	private String type = "";
	private String p_num = "";
	private String page = "";
	private String sub_id = "";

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

	public void setReq_type(String req_type) {
		this.req_type = req_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setP_num(String p_num) {
		this.p_num = p_num;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}
}
