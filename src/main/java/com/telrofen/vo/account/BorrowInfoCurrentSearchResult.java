/*
 * Serializable holder for one currently borrowed item returned by a search: title, links, author,
 * borrow and return times, type, barcode, holding, MARC number, renewal data, ISBN, publisher and
 * cover path. The only constructor sets every String field to "" and the renewal count to 0, so a
 * new instance returns no nulls. Each getter and setter then reads or replaces one field with no
 * checks.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class BorrowInfoCurrentSearchResult implements Serializable {

    /**
     * No field here has an initializer, so the constructor alone decides their starting values.
     */
    private String mTitle;
    private String mUrl;
    private String mImgUrl;
    private String mAuthor;//著者
    private String mBeginTime;//借阅时间
    private String mEndTime;//归还时间
    private String mType;//类型
    private String mBarCode;//条码
    private String mBookStore;//馆藏
    private String mMarcNo;//查询图书的信息用到
    private String mFj;//原附件
    private String mXjzt;
    private String mCheck;//能否续借

    private int mRentNum;//续借次数
    private String mISBN;//ISBN号

    /**
     * These publisher accessors sit above the field they use; Java allows that, and both work on
     * mPublisher directly.
     */
    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String mPublisher) {
        this.mPublisher = mPublisher;
    }

    /**
     * Declared below its accessors, yet the constructor still sets it to "", just like the fields
     * above.
     */
    private String mPublisher;
    private String mCoverPath;

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }

    /**
     * Every String field, the two declared further down included, is set to "" here, so a getter
     * returns null only after a setter stored null.
     */
    public BorrowInfoCurrentSearchResult() {
        super();
        this.mTitle = "";
        this.mUrl = "";
        this.mImgUrl ="";
        this.mAuthor = "";
        this.mBeginTime = "";
        this.mEndTime = "";
        this.mType = "";
        this.mBarCode = "";
        this.mBookStore = "";
        this.mMarcNo = "";
        this.mFj = "";
        this.mXjzt = "";
        this.mCheck = "";
        this.mRentNum = 0;
        this.mISBN = "";
        this.mPublisher = "";
        this.mCoverPath = "";
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the ISBN as a plain string, with no format check on what a setter stored.
     */
    public String getISBN() {
        return mISBN;
    }

    public void setISBN(String mISBN) {
        this.mISBN = mISBN;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getBarCode() {
        return mBarCode;
    }

    public void setBarCode(String mBarCode) {
        this.mBarCode = mBarCode;
    }

    public String getBookStore() {
        return mBookStore;
    }

    public void setBookStore(String mBookStore) {
        this.mBookStore = mBookStore;
    }

    public String getMarcNo() {
        return mMarcNo;
    }

    public void setMarcNo(String mMarcNo) {
        this.mMarcNo = mMarcNo;
    }

    public String getFj() {
        return mFj;
    }

    public void setFj(String mFj) {
        this.mFj = mFj;
    }

    public String getXjzt() {
        return mXjzt;
    }

    public void setXjzt(String mXjzt) {
        this.mXjzt = mXjzt;
    }

    public String getCheck() {
        return mCheck;
    }

    public void setCheck(String mCheck) {
        this.mCheck = mCheck;
    }

    public int getRentNum() {
        return mRentNum;
    }

    /**
     * Accepts any int, negatives included; nothing in this class bounds the renewal count.
     */
    public void setRentNum(int mRentNum) {
        this.mRentNum = mRentNum;
    }

}
