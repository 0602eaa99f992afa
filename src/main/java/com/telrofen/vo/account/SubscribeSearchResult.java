/*
 * Serializable result record of ten string fields, each defaulting to an empty string, exposed
 * through getters and setters whose names drop the m prefix of the field.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class SubscribeSearchResult implements Serializable {
	private String mSsh = "";
	private String mTitle = "";
	private String mMarcNo = "";
	private String mAuthor = "";
	private String mGcd = "";
	private String mDsr = "";
	private String mEndTime = "";
	private String mQsd = "";
	private String mZt = "";
	private String mLocal = "";
	public String getSsh() {
		return mSsh;
	}
	public void setSsh(String ssh) {
		this.mSsh = ssh;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getMarcNo() {
		return mMarcNo;
	}
	/**
	 * The parameter is named marc_NO while the field and accessors use MarcNo; they hold the same
	 * value.
	 */
	public void setMarcNo(String marc_NO) {
		this.mMarcNo = marc_NO;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public String getGcd() {
		return mGcd;
	}
	public void setGcd(String gcd) {
		this.mGcd = gcd;
	}
	public String getDsr() {
		return mDsr;
	}
	public void setDsr(String dsr) {
		this.mDsr = dsr;
	}
	public String getEndTime() {
		return mEndTime;
	}
	/**
	 * end_time is kept as the raw string given; no date parsing or format check happens here.
	 */
	public void setEndTime(String end_time) {
		this.mEndTime = end_time;
	}
	public String getQsd() {
		return mQsd;
	}
	public void setQsd(String qsd) {
		this.mQsd = qsd;
	}
	public String getZt() {
		return mZt;
	}
	public void setZt(String zt) {
		this.mZt = zt;
	}
	public String getLocal() {
		return mLocal;
	}
	public void setLocal(String local) {
		this.mLocal = local;
	}
}
