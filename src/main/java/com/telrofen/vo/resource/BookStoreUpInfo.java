/*
 * Records one holding copy of a book: call number, barcode, time, place and borrowing state, all
 * strings set together by the single constructor through the setters.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书的储藏信息
 */
public class BookStoreUpInfo implements Serializable{

	/**
	 * 索取号
	 */
	private String mSearchCode = "";
	
	/**
	 * 条形码
	 */
	private String mBarCode = "";
	
	/**
	 * 时间
	 */
	private String mTime = "";
	
	/**
	 * 地点
	 */
	private String mPlace = "";
	
	/**
	 * 借阅状态
	 */
	private String mState = "";

	/**
	 * All five values are strings in a fixed positional order; because they share one type,
	 * swapping the barcode and the call number compiles without error.
	 */
	public BookStoreUpInfo(String searchCode, String barCode, String time, String place, String state) {
		setSearchCode(searchCode);
		setBarCode(barCode);
		setTime(time);
		setPlace(place);
		setState(state);
	}

	public String getSearchCode() {
		return mSearchCode;
	}

	public void setSearchCode(String searchCode) {
		this.mSearchCode = searchCode;
	}

	public String getBarCode() {
		return mBarCode;
	}

	public void setBarCode(String barCode) {
		this.mBarCode = barCode;
	}

	public String getTime() {
		return mTime;
	}

	/**
	 * Time is kept as text, with no parsing or format check.
	 */
	public void setTime(String time) {
		this.mTime = time;
	}

	public String getPlace() {
		return mPlace;
	}

	public void setPlace(String place) {
		this.mPlace = place;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}
}
