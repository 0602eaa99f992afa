/*
 * Carries one history row as mutable text fields, each starting as an empty string so getters
 * return "" until set. The setters store whatever they get, null included, and the begin and end
 * times are not parsed; they stay strings in whatever form the caller supplied.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * One returned loan of the reader's borrow history (get_borrow_record act 3).
 */
public class BorrowInfoHistorySearchResult implements Serializable {
	private String title = "";
	private String url = "";
	private String author = "";
	/**
	 * No date parsing happens here, so code that sorts or compares rows by time works on the raw
	 * string.
	 */
	private String beginTime = "";
	private String endTime = "";
	private String tmh = "";
	private String gcd = "";
	private String marcNo = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTmh() {
		return tmh;
	}

	public void setTmh(String tmh) {
		this.tmh = tmh;
	}

	public String getGcd() {
		return gcd;
	}

	public void setGcd(String gcd) {
		this.gcd = gcd;
	}

	public String getMarcNo() {
		return marcNo;
	}

	public void setMarcNo(String marcNo) {
		this.marcNo = marcNo;
	}
}
