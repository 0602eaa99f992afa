/*
 * Serializable record of one borrowed item, built through one of three constructors that each fill
 * a different set of fields. A field a constructor skips keeps its initial value, "" for strings
 * or 0 for the rent count. The nine- and ten-argument forms differ only in setting Xjzt, and the
 * five-argument form goes through the setters. Publisher and ISBN are set by no constructor, only
 * by their setters. toString prints seven of the fields.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class BorrowDetailInfo implements Serializable {

    private String mPublisher = "";//出版社
    private String marcNo = "";//MARC_NO
    private String mTitle = "";//title
    private String mBorrowTime = "";
    private String mExpireTime = "";
    private String mCoverPath = "";
    private String mGcd = "";
    /**
     * An int, so it can never be null; it stays 0 when no constructor or setter supplies a value.
     */
    private int mRentNum = 0;
    private String mAuthor = "";//作者
    private String mBarcode = "";//条码
    private String mISBN = "";//ISBN
    private String mXjzt = "";//下架状态
    
    
    /**
     * The parameter order is not the field order: marcNo comes first, then barcode and author,
     * then the rent count, with the title last. Swapping two String arguments still compiles.
     * Publisher, ISBN and Xjzt stay "".
     */
    public BorrowDetailInfo(String marcNo, String mBarcode, String mAuthor, int mRentNum, String mGcd, String mCoverPath, String mExpireTime, String mBorrowTime, String mTitle) {
        super();
        this.marcNo = marcNo;
        this.mBarcode = mBarcode;
        this.mAuthor = mAuthor;
        this.mRentNum = mRentNum;
        this.mGcd = mGcd;
        this.mCoverPath = mCoverPath;
        this.mExpireTime = mExpireTime;
        this.mBorrowTime = mBorrowTime;
        this.mTitle = mTitle;
    }
    
    /**
     * Same as the nine-argument form but also sets Xjzt, which leaves only publisher and ISBN at
     * "".
     */
    public BorrowDetailInfo(String marcNo, String mBarcode, String mAuthor, int mRentNum, String mGcd, String mCoverPath, String mExpireTime, String mBorrowTime, String mTitle,String mXjzt) {
        super();
        this.marcNo = marcNo;
        this.mBarcode = mBarcode;
        this.mAuthor = mAuthor;
        this.mRentNum = mRentNum;
        this.mGcd = mGcd;
        this.mCoverPath = mCoverPath;
        this.mExpireTime = mExpireTime;
        this.mBorrowTime = mBorrowTime;
        this.mTitle = mTitle;
        this.mXjzt = mXjzt;
    }

    /**
     * Takes the title first, unlike the other two constructors. MarcNo, barcode, author, Xjzt,
     * publisher and ISBN stay "", and the rent count stays 0. The setters only assign, so this
     * gives the same result as direct assignment.
     */
    public BorrowDetailInfo( String mTitle,String mBorrowTime, String mExpireTime,String mGcd, String mCoverPath) {
        setTitle(mTitle);
        setCoverPath(mCoverPath);
        setBorrowTime(mBorrowTime);
        setExpireTime(mExpireTime);
        setGcd(mGcd);
    }

    public String getXjzt() {
        return mXjzt;
    }

    public void setXjzt(String xjzt) {
        this.mXjzt = xjzt;
    }

    public String getISBN() {
        return mISBN;
    }

    public void setISBN(String miSBN) {
        this.mISBN = miSBN;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public void setBarcode(String mBarcode) {
        this.mBarcode = mBarcode;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String mPublisher) {
        this.mPublisher = mPublisher;
    }

    public String getMarcNo() {
        return marcNo;
    }

    public void setMarcNo(String marcNo) {
        this.marcNo = marcNo;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getBorrowTime() {
        return mBorrowTime;
    }

    public void setBorrowTime(String mBorrowTime) {
        this.mBorrowTime = mBorrowTime;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(String mExpireTime) {
        this.mExpireTime = mExpireTime;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    public int getRentNum() {
        return mRentNum;
    }

    public void setRentNum(int mRentNum) {
        this.mRentNum = mRentNum;
    }

    public String getGcd() {
        return mGcd;
    }

    public void setGcd(String mGcd) {
        this.mGcd = mGcd;
    }

    @Override
    public String toString() {
        // Leaves out publisher, author, barcode, ISBN and Xjzt. A null field prints as the word
        // null, e.g. marcNo='null'.
        return "BorrowDetailInfo{" +
                "marcNo='" + marcNo + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mBorrowTime='" + mBorrowTime + '\'' +
                ", mExpireTime='" + mExpireTime + '\'' +
                ", mCoverPath='" + mCoverPath + '\'' +
                ", mGcd='" + mGcd + '\'' +
                ", mRentNum=" + mRentNum +
                '}';
    }
}
