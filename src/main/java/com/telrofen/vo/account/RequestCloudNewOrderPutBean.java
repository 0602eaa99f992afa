/*
 * Request payload built through setters and converted to JSON, so each field name is the key sent
 * and renaming one changes the request. Every field starts as an empty string and so is sent as ""
 * when not set. req_type and p_num have setters only; no shown code reads them back, and they
 * reach the request only through the fields themselves.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * Request for the reader's new-book subscriptions (post_cloud_setting req_type 5), sent as JSON; the field names are the JSON names.
 */
public class RequestCloudNewOrderPutBean implements Serializable {
	private String req_type = "";
	private String username = "";
	private String bh = "";
	private String type = "";
	private String sub_id = "";
	private String sub_name = "";
	private String p_num = "";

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

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public void setP_num(String p_num) {
		this.p_num = p_num;
	}
}
