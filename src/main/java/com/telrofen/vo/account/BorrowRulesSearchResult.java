/*
 * Serializable record of one borrowing rule returned by a search: name, holding location,
 * circulation type, numeric limits, two more strings and a rule number. Strings start as "" and
 * the two int limits as 0. Each accessor reads or replaces one field without validation.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class BorrowRulesSearchResult implements Serializable {

    private String mGzmc = "";//规则名称
    private String mSygcd = "";//使用馆藏地
    private String mLtlx = "";//流通类型
    private int mZdcs = 0;//最多借阅册数
    private int mJq = 0;//借期
    private String mYy = "";
    /**
     * Kept as a String although it holds a renewal count, unlike the int limits above, so callers
     * must parse it before doing arithmetic.
     */
    private String mXj = "";//续借次数
    private String mRuleNo = "";

    public String getGzmc() {
        return mGzmc;
    }

    public void setGzmc(String mGzmc) {
        this.mGzmc = mGzmc;
    }

    public String getSygcd() {
        return mSygcd;
    }

    public void setSygcd(String mSygcd) {
        this.mSygcd = mSygcd;
    }

    public String getLtlx() {
        return mLtlx;
    }

    public void setLtlx(String mLtlx) {
        this.mLtlx = mLtlx;
    }

    public int getZdcs() {
        return mZdcs;
    }

    public void setZdcs(int mZdcs) {
        this.mZdcs = mZdcs;
    }

    public int getJq() {
        return mJq;
    }

    public void setJq(int mJq) {
        this.mJq = mJq;
    }

    public String getYy() {
        return mYy;
    }

    public void setYy(String mYy) {
        this.mYy = mYy;
    }

    public String getXj() {
        return mXj;
    }

    public void setXj(String mXj) {
        this.mXj = mXj;
    }

    public String getRuleNo() {
        return mRuleNo;
    }

    public void setRuleNo(String mRuleNo) {
        this.mRuleNo = mRuleNo;
    }

}
