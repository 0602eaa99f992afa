/*
 * Holds one journal chapter hit as a mutable record of five string fields that default to "", each
 * with a plain getter and setter.
 */
package com.telrofen.vo.resource;

public class QiKanChapterSearchResult {
    private String mId = "";
    /**
     * mTitleC and mTitleE are independent fields, so setting one leaves the other at its previous
     * value.
     */
    private String mTitleC = "";
    private String mTitleE = "";
    private String mJourCode = "";
    private String mAuthor = "";

    public QiKanChapterSearchResult() {
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitleC() {
        return mTitleC;
    }

    public void setTitleC(String titleC) {
        mTitleC = titleC;
    }

    public String getTitleE() {
        return mTitleE;
    }

    public void setTitleE(String titleE) {
        mTitleE = titleE;
    }

    public String getJourCode() {
        return mJourCode;
    }

    public void setJourCode(String jourCode) {
        mJourCode = jourCode;
    }


}
