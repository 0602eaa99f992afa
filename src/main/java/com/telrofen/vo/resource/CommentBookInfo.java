/*
 * Holds the book details shown in the review feature: title, author, publisher, ISBN, summary and
 * several further text fields, all strings that start empty. Every value, including mCnt1 and
 * mCnt2, is stored as text, so no conversion or checking happens here. Only the default
 * constructor exists.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 智慧点评中，书籍的详细信息
 */
public class CommentBookInfo implements Serializable{

	/**
	 * 书名
	 */
	private String mTitle = "";
	
	/**
	 * 作者
	 */
	private String mAuthor = "";
	
	/**
	 * 出版社
	 */
	private String mPublisher = "";

	/**
	 * 出版时间
	 */
	private String mCnt1 = "";
	
	/**
	 * 页数
	 */
	private String mCnt2 = "";
	
	/**
	 * 推荐
	 */
	private String mTubiao = "";
	
	/**
	 * isbn
	 */
	private String mIsbn = "";
	
	/**
	 * 简介
	 */
	private String mPs = "";
	
	/**
	 * 作者简介
	 */
	private String mDetailaus = "";
	
	/**
	 * 目录简介
	 */
	private String mDetailcnts = "";
	
	/**
	 * 相关图书
	 */
	private String mDetailms = "";

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	/**
	 * mCnt1 and mCnt2 are strings; a caller doing arithmetic on them must parse them first and
	 * handle empty text.
	 */
	public String getCnt1() {
		return mCnt1;
	}

	public void setCnt1(String cnt1) {
		this.mCnt1 = cnt1;
	}

	public String getCnt2() {
		return mCnt2;
	}

	public void setCnt2(String cnt2) {
		this.mCnt2 = cnt2;
	}

	public String getTubiao() {
		return mTubiao;
	}

	public void setTubiao(String tubiao) {
		this.mTubiao = tubiao;
	}

	public String getIsbn() {
		return mIsbn;
	}

	public void setIsbn(String isbn) {
		this.mIsbn = isbn;
	}

	public String getPs() {
		return mPs;
	}

	public void setPs(String ps) {
		this.mPs = ps;
	}

	public String getDetailaus() {
		return mDetailaus;
	}

	public void setDetailaus(String detailaus) {
		this.mDetailaus = detailaus;
	}

	public String getDetailcnts() {
		return mDetailcnts;
	}

	public void setDetailcnts(String detailcnts) {
		this.mDetailcnts = detailcnts;
	}

	/**
	 * Like the other detail fields, this is a single string; any structure inside it is left to
	 * the caller.
	 */
	public String getDetailms() {
		return mDetailms;
	}

	public void setDetailms(String detailms) {
		this.mDetailms = detailms;
	}	
}
