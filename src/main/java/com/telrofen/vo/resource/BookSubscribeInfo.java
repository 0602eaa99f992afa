/*
 * Holds reservation data for a title: a MARC number, a location, cumulative, borrowed and reserved
 * counts, days kept, and a start value held as text. There is only the default constructor, so
 * each value is filled through its own setter.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书的订购信息
 */
public class BookSubscribeInfo implements Serializable{
	
	/**
	 * marcNO
	 */
	private String mMarcNO = "";
	
	/**
	 * 馆藏地
	 */
	private String mGcd = "";
	
	/**
	 * 累计
	 */
	private int mTotalNum = 0;
	
	/**
	 * 借阅册
	 */
	private int mRentNum = 0;
	
	/**
	 * 预约册
	 */
	private int mSubscribeDay = 0;
	
	/**
	 * 保留天数
	 */
	private int mKeepDay = 0;
	
	/**
	 * 起始时间
	 */
	private String mQsd = "";

	public String getMarcNO() {
		return mMarcNO;
	}

	public void setMarcNO(String marcNO) {
		this.mMarcNO = marcNO;
	}

	public String getGcd() {
		return mGcd;
	}

	public void setGcd(String gcd) {
		this.mGcd = gcd;
	}

	public int getTotalNum() {
		return mTotalNum;
	}

	public void setTotalNum(int totalNum) {
		this.mTotalNum = totalNum;
	}

	public int getRentNum() {
		return mRentNum;
	}

	public void setRentNum(int rentNum) {
		this.mRentNum = rentNum;
	}

	public int getSubscribeDay() {
		return mSubscribeDay;
	}

	public void setSubscribeDay(int subscribeDay) {
		this.mSubscribeDay = subscribeDay;
	}

	/**
	 * The counts and kept days are plain ints that default to 0, with no bounds check.
	 */
	public int getKeepDay() {
		return mKeepDay;
	}

	public void setKeepDay(int keepDay) {
		this.mKeepDay = keepDay;
	}

	/**
	 * The start value is a string, not a date type, so no parsing or validation happens here.
	 */
	public String getQsd() {
		return mQsd;
	}

	public void setQsd(String qsd) {
		this.mQsd = qsd;
	}
}
