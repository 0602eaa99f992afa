/*
 * Holds one recommended title as a mutable record: string fields default to "" and a float score
 * to 0, and each is read and written through its own getter and setter with no checks.
 */
package com.telrofen.vo.resource;

/**
 * No constructor is declared, so Java supplies a public no-argument one and every field starts at
 * its default.
 */
public class RecommendQiKanSearchResult {
    private String mId = "";
    private String mTitle = "";
    private String mAuthor = "";
    private String mPublisher = "";// 出版社
    private String mMarcNo = "";
    private String mCallNo = "";
    private String mGc = "";
    private String mJycc = "";
    private String mJyb = "";
    /**
     * mSmallImgUrl and mCoverPath are independent fields; setting one does not fill in the other.
     */
    private String mSmallImgUrl = "";
    private String mCoverPath = "";
    private String mISBN = "";

    /**
     * A primitive float, so an unset score reads 0 and looks the same as a real score of zero;
     * nothing in this class computes, bounds or compares it.
     */
    private float mScore = 0;

    public float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        mScore = score;
    }

    public String getISBN() {
        return mISBN;
    }

    public void setISBN(String ISBN) {
        this.mISBN = ISBN;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getSmallImgUrl() {
        return mSmallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        mSmallImgUrl = smallImgUrl;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public String getMarcNo() {
        return mMarcNo;
    }

    public void setMarcNo(String marcNo) {
        mMarcNo = marcNo;
    }

    public String getCallNo() {
        return mCallNo;
    }

    public void setCallNo(String callNo) {
        mCallNo = callNo;
    }

    public String getGc() {
        return mGc;
    }

    public void setGc(String gc) {
        mGc = gc;
    }

    public String getJycc() {
        return mJycc;
    }

    public void setJycc(String jycc) {
        mJycc = jycc;
    }

    public String getJyb() {
        return mJyb;
    }

    public void setJyb(String jyb) {
        mJyb = jyb;
    }

}
