/*
 * Carries a journal's basic details and a collected flag; the only constructor routes id, title,
 * press, ISSN and the flag through their setters, while the English name and cover path stay ""
 * until set separately.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

public class QiKanInfo implements Serializable {
    private String mId = "";
    private String mEname ="";
    private String mTitle = "";
    private String mPress = "";
    private String mISSN = "";
    private boolean bCollected = false;//是否已经收藏
    private String mCoverPath = "";

    /**
     * No no-argument constructor is declared, so every instance must supply these five values when
     * it is created.
     */
    public QiKanInfo(String id,String title,String press,String issn,boolean isCollected) {
        setId(id);
        setTitle(title);
        setPress(press);
        setISSN(issn);
        setCollected(isCollected);
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getEname() {
        return mEname;
    }

    public void setEname(String ename) {
        mEname = ename;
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

    public String getPress() {
        return mPress;
    }

    public void setPress(String press) {
        mPress= press;
    }
    public String getISSN() {
        return mISSN;
    }

    public void setISSN(String ISSN) {
        mISSN = ISSN;
    }
    /**
     * Returns the flag given at construction or by the latest setCollected call; nothing in this
     * class stores it anywhere else.
     */
    public boolean isCollected() {
        return bCollected;
    }

    public void setCollected(boolean isCollected) {
        bCollected = isCollected;
    }
}
