/*
 * Holds one search hit as a plain mutable record: string fields start as "" and the two counters
 * as 0, and every getter or setter reads or writes exactly one field with no validation,
 * conversion or cross-field check.
 */
package com.telrofen.vo.resource;

public class QRSearchResult {
    /**
     * The "" defaults let a getter return an empty string rather than null for a field no setter
     * has touched; passing null to a setter replaces that default with null.
     */
    private String mSchool_bh = "";
    private String mSource_type = "";
    private String mClc = "";// 中图分类号
    private String mUrl = "";
    private String mImgs = "";
    private String mBh = "";
    private String mAbs = "";// 摘要，图片文件描述
    private String mId = "";// 唯一性识别码
    private String mTitle = "";
    private String mAuthor = "";
    /**
     * Kept as a string rather than a date type, so this class neither checks nor parses its
     * format.
     */
    private String mPubdata = "";
    private String mContents = "";// 内容
    private String mISBN = "";
    private String mFulltext = "";// 全文内容
    private String mPublisher = "";// 出版社
    private String mSmallImgUrl = "";
    private String mType = "";// 期刊种类
    private String mNo = "";// 期刊期号
    /**
     * These counters are primitive ints, so they can never be null; an unset count reads 0, which
     * looks the same as a real zero.
     */
    private int mTotalNum = 0;
    private int mRentNum = 0;
    private String mSn = "";
    /**
     * mMarcNo, mCallNo, mGc, mJycc and mJyb are held as opaque strings; this class neither parses
     * nor checks them.
     */
    private String mMarcNo = "";
    private String mCallNo = "";
    private String mGc = "";
    private String mJycc = "";
    private String mJyb = "";
    /**
     * mSmallImgUrl and mCoverPath are separate fields with their own setters; neither is derived
     * from the other or from mImgs.
     */
    private String mCoverPath = "";
    /**
     * This field is separate from mFulltext and only setFulltexturl changes it, so setting either
     * one leaves the other as it was.
     */
    private String mFulltexturl = "";

    /**
     * No-argument constructor; a result is filled in afterwards through the setters, one field per
     * call.
     */
    public QRSearchResult() {
    }

    public String getSchool_bh() {
        return mSchool_bh;
    }

    public void setSchool_bh(String school_bh) {
        mSchool_bh = school_bh;
    }

    public String getSource_type() {
        return mSource_type;
    }

    public void setSource_type(String source_type) {
        mSource_type = source_type;
    }

    public String getClc() {
        return mClc;
    }

    public void setClc(String clc) {
        mClc = clc;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getmImgs() {
        return mImgs;
    }

    public void setImgs(String imgs) {
        mImgs = imgs;
    }

    public String getBh() {
        return mBh;
    }

    public void setBh(String bh) {
        mBh = bh;
    }

    public String getAbs() {
        return mAbs;
    }

    public void setAbs(String abs) {
        mAbs = abs;
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        this.mFulltext = fulltext;
    }

    public String getFulltexturl() {
        return mFulltexturl;
    }

    public void setFulltexturl(String fulltexturl) {
        this.mFulltexturl = fulltexturl;
    }

    public String getPubdata() {
        return mPubdata;
    }

    public void setPubdata(String pubdata) {
        this.mPubdata = pubdata;
    }

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        this.mContents = contents;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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

    public String getSmallImgUrl() {
        return mSmallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        mSmallImgUrl = smallImgUrl;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    /**
     * The parameter is named path, but its value is stored in mCoverPath; there is no separate
     * path field.
     */
    public void setCoverPath(String path) {
        mCoverPath = path;
    }

    public String getISBN() {
        return mISBN;
    }

    public void setISBN(String ISBN) {
        this.mISBN = ISBN;
    }

    public String getSn() {
        return mSn;
    }

    public void setSn(String sn) {
        mSn = sn;
    }

    public String getMarcNo() {
        return mMarcNo;
    }

    public void setMarcNo(String marcNo) {
        this.mMarcNo = marcNo;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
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

    public String getNo() {
        return mNo;
    }

    public void setNo(String no) {
        this.mNo = no;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(int totalNum) {
        mTotalNum = totalNum;
    }

    public int getRentNum() {
        return mRentNum;
    }

    /**
     * The value is stored as given; nothing here enforces any relation to mTotalNum, such as one
     * count bounding the other.
     */
    public void setRentNum(int rentNum) {
        mRentNum = rentNum;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

}
