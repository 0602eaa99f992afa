/*
 * Describes a journal search result as string metadata with "" defaults, a list of years, and a
 * map from year to the issues (JourInfo) of that year. addYear appends to the year list and
 * addJourInfo files each issue under its own year. The list and the map are filled independently,
 * so the map's keys and the year list match only if callers add both consistently.
 * cvtToSharedPrefsString packs only id, titleC and company into a string through ConvertOpt.
 * cvtFromSharedPrefsString builds a new result from such a string, so every other field comes back
 * at its default.
 */
package com.telrofen.vo.resource;

import com.gallabex.cmnobject.bll.func.ConvertOpt;

import java.util.ArrayList;
import java.util.HashMap;

public class QiKanSearchResult {
    private String mId = "";
    private String mTitleC = "";
    private String mTitleE = "";
    private String mUrl = "";
    private String mPress = "";
    private String mISSN = "";
    private String mCreatPubdate = "";
    private String mImgUrl = "";
    private String mSx = "";//上线状态
    private String mXn = "";//限制年限
    private String mLan = "";
    private String mKb = "";//刊别
    private String mZq = "";//周期
    private String mAddress = "";//地址
    private String mOldName = "";
    private String mCompany = "";
    private String mDBRecord = "";// 收录于哪些数据库
    private String mCn = "";// CN号
    private String mPubWeek = "";// 出刊时间

    /**
     * Years keep their insertion order and duplicates are allowed, because addYear appends without
     * checking whether the year is already present.
     */
    private ArrayList<String> mYearArray = new ArrayList<String>();
    /**
     * Keyed by each JourInfo's year string; a HashMap gives no ordering of its keys, so mYearArray
     * is the only ordered record of years here.
     */
    private HashMap<String, ArrayList<JourInfo>> mJourInfoHashMap = new HashMap<String, ArrayList<JourInfo>>();

    private String mCoverPath = "";

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getSx() {
        return mSx;
    }

    public void setSx(String sx) {
        this.mSx = sx;
    }

    public String getXn() {
        return mXn;
    }

    public void setXn(String xn) {
        this.mXn = xn;
    }

    public String getLan() {
        return mLan;
    }

    public void setLan(String lan) {
        this.mLan = lan;
    }

    public String getKb() {
        return mKb;
    }

    public void setKb(String kb) {
        this.mKb = kb;
    }

    public String getZq() {
        return mZq;
    }

    public void setZq(String zq) {
        this.mZq = zq;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getOldName() {
        return mOldName;
    }

    public void setOldName(String oldName) {
        this.mOldName = oldName;
    }

    /**
     * A single issue entry; addJourInfo files it under the value of getYear at the moment it is
     * added, so changing the year afterwards leaves it filed under the old key.
     */
    public static class JourInfo {
        private String mYear = "";
        private String mDate = "";
        private String mCode = "";

        public String getYear() {
            return mYear;
        }

        public void setYear(String year) {
            mYear = year;
        }

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            mDate = date;
        }

        public String getCode() {
            return mCode;
        }

        public void setCode(String code) {
            mCode = code;
        }

    }

    public QiKanSearchResult() {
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

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getPress() {
        return mPress;
    }

    public void setPress(String press) {
        this.mPress = press;
    }

    public String getISSN() {
        return mISSN;
    }

    public void setISSN(String ISSN) {
        mISSN = ISSN;
    }

    public String getCreatPubdate() {
        return mCreatPubdate;
    }

    public void setCreatPubdate(String creatPubdate) {
        mCreatPubdate = creatPubdate;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getDBRecord() {
        return mDBRecord;
    }

    public void setDBRecord(String DBRecord) {
        mDBRecord = DBRecord;
    }

    public String getCn() {
        return mCn;
    }

    public void setCn(String cn) {
        mCn = cn;
    }

    public String getPubWeek() {
        return mPubWeek;
    }

    public void setPubWeek(String pubWeek) {
        mPubWeek = pubWeek;
    }

    public void addYear(String year) {
        mYearArray.add(year);
    }

    /**
     * Returns the live list rather than a copy, so any additions made through it change this
     * object.
     */
    public ArrayList<String> getYearArrayList() {
        return mYearArray;
    }

    /**
     * Fetches the list for the entry's year, or creates a new one, then appends the entry; the put
     * matters only for a new list. Example: adding entries with years "2019", "2019" and "2020"
     * gives key "2019" with two entries and "2020" with one. Entries with a null year are grouped
     * under the null key, which HashMap allows.
     */
    public void addJourInfo(JourInfo jourInfo) {
        ArrayList<JourInfo> infoList = mJourInfoHashMap.get(jourInfo.getYear());
        if (infoList == null) {
            infoList = new ArrayList<JourInfo>();
        }
        infoList.add(jourInfo);
        mJourInfoHashMap.put(jourInfo.getYear(), infoList);
    }

    /**
     * Returns null, not an empty list, for a year that has no entries, so callers must check for
     * null before iterating.
     */
    public ArrayList<JourInfo> getJourInfoArrayList(String year) {
        return mJourInfoHashMap.get(year);
    }

    public HashMap<String, ArrayList<JourInfo>> getJourInfoHashMap() {
        return mJourInfoHashMap;
    }

    /**
     * Only id, titleC and company are written. The reading side, cvtFromSharedPrefsString, passes
     * the same two literal arguments to its ConvertOpt call.
     */
    public String cvtToSharedPrefsString() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id", getId());
        hashMap.put("titleC", getTitleC());
        hashMap.put("company", getCompany());
        return (ConvertOpt.getInstance().convertHashMapToString2(hashMap,
                "fuck", "you"));
    }

    /**
     * Builds a fresh result, so every field other than id, titleC and company stays at its
     * default, including the year list and the issue map. A key missing from the parsed map gives
     * null from HashMap.get, and that null then replaces the "" default.
     */
    public static QiKanSearchResult cvtFromSharedPrefsString(String str) {
        HashMap<String, String> hashMap = ConvertOpt.getInstance()
                .convertHashMapFromString2(str, "fuck", "you");
        QiKanSearchResult result = new QiKanSearchResult();
        result.setId(hashMap.get("id"));
        result.setTitleC(hashMap.get("titleC"));
        result.setCompany(hashMap.get("company"));
        return result;
    }

}
