/*
 * Holds the details of one journal chapter hit as a mutable record of nine string fields, each
 * defaulting to "" and read or written through a matching getter and setter with no checks.
 */
package com.telrofen.vo.resource;

public class QiKanChapterDetailSearchResult {
    private String mId = "";
    private String mAbstract = "";
    private String mPdf = "";
    private String mTitle = "";
    private String mAuthor = "";
    private String mJiGou = "";
    private String mGuanJian = "";
    /**
     * mQiKanName and mQikanNum differ in the case of the k, and each pair of accessors follows its
     * own field's spelling, so the methods are getQiKanName and getQikanNum.
     */
    private String mQiKanName="";
    private String mQikanNum="";

    public QiKanChapterDetailSearchResult() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAbstract() {
        return mAbstract;
    }

    /**
     * The parameter is named anAbstract because abstract is a reserved word in Java; its value
     * goes straight into mAbstract.
     */
    public void setAbstract(String anAbstract) {
        mAbstract = anAbstract;
    }

    public String getPdf() {
        return mPdf;
    }

    public void setPdf(String pdf) {
        mPdf = pdf;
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

    public String getJiGou() {
        return mJiGou;
    }

    public void setJiGou(String jiGou) {
        mJiGou = jiGou;
    }

    public String getGuanJian() {
        return mGuanJian;
    }

    public void setGuanJian(String guanJian) {
        mGuanJian = guanJian;
    }

    public String getQiKanName() {
        return mQiKanName;
    }

    public void setQiKanName(String qiKanName) {
        mQiKanName = qiKanName;
    }

    public String getQikanNum() {
        return mQikanNum;
    }

    public void setQikanNum(String qikanNum) {
        mQikanNum = qikanNum;
    }
}
