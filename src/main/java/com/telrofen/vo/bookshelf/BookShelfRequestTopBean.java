/*
 * Request payload listing items alongside the reader fields. rent is an ArrayList, which keeps
 * insertion order, so adding ids A then B sends them as A, B, and that order carries into the
 * request. The list starts empty and non-null, and setRent swaps in the caller's own list rather
 * than a copy.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * post_cloud_setting 请求（Gson）：置顶，req_type "7"、type 1/2/3，rent 为 {book_id}，按给出的顺序移到最前
 */
public class BookShelfRequestTopBean implements Serializable {
	private String req_type = "";
	private String username = "";
	private String bh = "";
	private String type = "";
	private List<BookShelfResourceTopInfoBean> rent = new ArrayList<BookShelfResourceTopInfoBean>();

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

	public List<BookShelfResourceTopInfoBean> getRent() {
		return rent;
	}

	public void setRent(List<BookShelfResourceTopInfoBean> rent) {
		this.rent = rent;
	}
}
