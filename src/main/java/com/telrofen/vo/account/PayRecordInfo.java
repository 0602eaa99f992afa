/*
 * Record of one payment-record entry: barcode, MARC number, title, author, due date, holding
 * location and four more strings. It does not implement Serializable. No field has an initializer
 * and there is no constructor, so every getter returns null until its setter runs. Setters assign
 * without checks.
 */
package com.telrofen.vo.account;

/**
 * 缴费记录 返回的信息
 *
 */
public class PayRecordInfo {

    //条码号
    private String mTmh;
    /**
     * Like every field here, it starts null and is read and written only through its accessor
     * pair.
     */
    private String mSsh;
    //marcno
    private String mMarcNo;
    //标题
    private String mTitle;
    //作者
    private String mAuthor;
    //归还期限
    private String mEndTime;
    //馆藏地
    private String mGcd;
    /**
     * mYk, mSj and mZt start null as well, so callers must null-check them as they would the
     * described fields.
     */
    private String mYk;
    private String mSj;
    private String mZt;

    public String getTmh() {
        return mTmh;
    }

    public void setTmh(String mTmh) {
        this.mTmh = mTmh;
    }

    public String getSsh() {
        return mSsh;
    }

    public void setSsh(String mSsh) {
        this.mSsh = mSsh;
    }

    public String getMarcNo() {
        return mMarcNo;
    }

    public void setMarcNo(String mMarcNo) {
        this.mMarcNo = mMarcNo;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getGcd() {
        return mGcd;
    }

    public void setGcd(String mGcd) {
        this.mGcd = mGcd;
    }

    public String getYk() {
        return mYk;
    }

    public void setYk(String mYk) {
        this.mYk = mYk;
    }

    public String getSj() {
        return mSj;
    }

    public void setSj(String mSj) {
        this.mSj = mSj;
    }

    public String getZt() {
        return mZt;
    }

    public void setZt(String mZt) {
        this.mZt = mZt;
    }
}
