/*
 * Holds one recommended-book search result: flat string fields plus journal entries grouped by
 * year, with a way to turn its id, title and press into one string for storage and back.
 * addJourInfo files each JourInfo under its year string in a map. The year list is filled
 * separately through addYear, so a caller that walks years and then looks up each year's list must
 * add the years itself. Only id, title and press survive the string round trip; every other field
 * comes back null, and the journal map and year list come back empty.
 */
package com.telrofen.vo.resource;

import com.gallabex.cmnobject.bll.func.ConvertOpt;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendbookSearchResult {
    /**
     * One journal entry; the value returned by getYear is the key addJourInfo groups it under in
     * the outer result.
     */
    public static class JourInfo {
        private String mId;
        private String mKanCode;
        private String mYear;
        private String mQI;
        private String mTname;
        private String mFulltext;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public String getKanCode() {
            return mKanCode;
        }

        public void setKanCode(String kanCode) {
            this.mKanCode = kanCode;
        }

        public String getYear() {
            return mYear;
        }

        public void setYear(String year) {
            this.mYear = year;
        }

        public String getQI() {
            return mQI;
        }

        public void setQI(String QI) {
            this.mQI = QI;
        }

        public String getTname() {
            return mTname;
        }

        public void setTname(String tname) {
            this.mTname = tname;
        }

        public String getFulltext() {
            return mFulltext;
        }

        public void setFulltext(String fulltext) {
            this.mFulltext = fulltext;
        }
    }

    private String mCoverPath;// 封面的本地存放路径
    private String mSourceType;// 电子来源书g，期刊q等
    private String mId;     // 摘录号
    private String mTitle;// 题名
    private String mSchoolBh;// 索书号
    private String mAuthor;// 作者
    private String mPubDate;// 出版时间
    private String mContents;// 主题
    private String mClc;// 入藏系统类别
    private String mUrl;// 连接的地址
    private String mIco;// 图书的图标
    private String mImgs;
    private String mIsbn;
    private String mPress;
    private String mFulltext;
    private String mBh;
    private String mAbs;
    /**
     * Maps a year string to the JourInfo entries added with that year, in the order they were
     * added; a year never added yields null from get, not an empty list.
     */
    private HashMap<String, ArrayList<JourInfo>> mJourInfoHashMap = new HashMap<String, ArrayList<JourInfo>>();
    /**
     * Years in the order addYear was called; nothing ties this list to the map's keys, and
     * duplicates are kept.
     */
    private ArrayList<String> mYearArray = new ArrayList<String>();

    /**
     * Looks up the list for the entry's year, creates it if absent, and appends; for example,
     * entries with years "2019", "2019", "2020" give {"2019": [a, b], "2020": [c]}. A null year is
     * a legal HashMap key, so entries without a year are grouped under null. The year list is not
     * touched.
     */
    public void addJourInfo(JourInfo obj) {
        String k = obj.getYear();
        ArrayList<JourInfo> olds = mJourInfoHashMap.get(k);
        if (null == olds) {
            olds = new ArrayList<JourInfo>();
        }
        olds.add(obj);
        // The put only matters for a newly created list; for an existing one it stores the same
        // reference again.
        mJourInfoHashMap.put(k, olds);
    }

    /**
     * Returns the stored list itself, so changes to it change this object; returns null when no
     * entry had that year.
     */
    public ArrayList<JourInfo> getJourInfoArrayList(String k) {
        return mJourInfoHashMap.get(k);
    }

    public void addYear(String obj) {
        mYearArray.add(obj);
    }

    /**
     * Returns the internal list, not a copy, so caller changes show up here.
     */
    public ArrayList<String> getYearArrayList() {
        return mYearArray;
    }


    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        this.mCoverPath = coverPath;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSchoolBh() {
        return mSchoolBh;
    }

    public void setSchoolBh(String schoolBh) {
        this.mSchoolBh = schoolBh;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getPubDate() {
        return mPubDate;
    }

    public void setPubDate(String pubDate) {
        this.mPubDate = pubDate;
    }

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        this.mContents = contents;
    }

    public String getClc() {
        return mClc;
    }

    public void setClc(String clc) {
        this.mClc = clc;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getIco() {
        return mIco;
    }

    public void setIco(String ico) {
        this.mIco = ico;
    }

    public String getImgs() {
        return mImgs;
    }

    public void setImgs(String imgs) {
        this.mImgs = imgs;
    }

    public String getIsbn() {
        return mIsbn;
    }

    public void setIsbn(String isbn) {
        this.mIsbn = isbn;
    }

    public String getPress() {
        return mPress;
    }

    public void setPress(String press) {
        this.mPress = press;
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        this.mFulltext = fulltext;
    }

    public String getBh() {
        return mBh;
    }

    public void setBh(String bh) {
        this.mBh = bh;
    }

    public String getAbs() {
        return mAbs;
    }

    public void setAbs(String abs) {
        this.mAbs = abs;
    }

    // 转换为可存入shared preference的字符串
    public String cvtToSharedPrefsString() {
        // The keys "id", "titleC" and "company" must match those read in cvtFromSharedPrefsString;
        // press is stored under "company".
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("id", getId());
        result.put("titleC", getTitle());
        result.put("company", getPress());

        // The two extra string arguments are the same as those passed in cvtFromSharedPrefsString,
        // and a change on one side needs the same change on the other.
        return ConvertOpt.getInstance().convertHashMapToString2(result,
                "fuck", "you");
    }

    /**
     * Rebuilds a result from a string made by cvtToSharedPrefsString, setting only id, title and
     * press; a key missing from the parsed map leaves its field null, since HashMap.get returns
     * null for it.
     */
    public static RecommendbookSearchResult cvtFromSharedPrefsString(
            String data) {
        HashMap<String, String> result = ConvertOpt.getInstance()
                .convertHashMapFromString2(data, "fuck", "you");

        RecommendbookSearchResult obj = new RecommendbookSearchResult();

        obj.setId(result.get("id"));
        obj.setTitle(result.get("titleC"));
        obj.setPress(result.get("company"));

        return obj;
    }
}
