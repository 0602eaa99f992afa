/*
 * Request payload carrying the reader fields plus the detail records to save in rent. rent begins
 * as an empty ArrayList, so getRent().add(...) works on a new object, and a request with nothing
 * added goes out with an empty list. The setters store what they get, so setRent keeps the
 * caller's own list, not a copy.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * post_cloud_setting 请求（Gson）：收藏资源，req_type "3"，rent 为资源明细
 */
public class BookShelfRequestPutBean implements Serializable {
	private String req_type = "";
	private String username = "";
	private String bh = "";
	private String type = "";
	private List<BookShelfResourceDetailInfoBean> rent = new ArrayList<BookShelfResourceDetailInfoBean>();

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

	public List<BookShelfResourceDetailInfoBean> getRent() {
		return rent;
	}

	public void setRent(List<BookShelfResourceDetailInfoBean> rent) {
		this.rent = rent;
	}
}
