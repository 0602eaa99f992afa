/*
 * Holds one history row as six text fields with plain getters and setters. Each field starts as an
 * empty string, so an unset value reads as "", and every value, date and state included, is kept
 * as the given text without parsing or validation.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * One purchase recommendation of the reader's history (get_rec_buy_his).
 */
public class UserRecommendSearchResult implements Serializable {
	private String title = "";
	private String author = "";
	private String pubInfo = "";
	private String date = "";
	/**
	 * A raw string; no set of allowed values is enforced here.
	 */
	private String state = "";
	private String bz = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPubInfo() {
		return pubInfo;
	}

	public void setPubInfo(String pubInfo) {
		this.pubInfo = pubInfo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}
}
