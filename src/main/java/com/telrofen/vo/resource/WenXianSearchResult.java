/*
 * One document search result whose string fields all start as empty strings, so a new instance
 * returns "" from every getter until a setter is given null. cvtToSharedPrefsString packs five
 * fields, the database id, url, title, author and pdf, into one string through ConvertOpt, and
 * cvtFromSharedPrefsString unpacks them into a new instance. Every other field keeps its empty
 * default after the round trip.
 */
package com.telrofen.vo.resource;

import com.gallabex.cmnobject.bll.func.ConvertOpt;

import java.util.HashMap;

public class WenXianSearchResult {
    /**
     * Every field below also defaults to "", not null.
     */
    private String mCoverPath = "";// 封面图片路径

    private String mDBId = "";// 库类型
    private String mArtid = "";// id
    private String mTitle = "";// 题名
    private String mKname = "";// 期刊名
    private String mQi = "";
    private String mContent_type = "";// 期刊
    private String mRecord = "";// 期刊索书号
    private String mAuthor = "";// 作者
    private String mKeywords = "";// 关键字
    private String mPdf = "";
    private String mUrl = "";// 连接的地址
    private String mAbs = "";// 摘要

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    public String getDBId() {
        return mDBId;
    }

    public void setDBId(String mDBId) {
        this.mDBId = mDBId;
    }

    public String getArtid() {
        return mArtid;
    }

    public void setArtid(String mArtid) {
        this.mArtid = mArtid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getKname() {
        return mKname;
    }

    public void setKname(String mKname) {
        this.mKname = mKname;
    }

    public String getQi() {
        return mQi;
    }

    public void setQi(String mQi) {
        this.mQi = mQi;
    }

    public String getContent_type() {
        return mContent_type;
    }

    public void setContent_type(String mContent_type) {
        this.mContent_type = mContent_type;
    }

    public String getRecord() {
        return mRecord;
    }

    public void setRecord(String mRecord) {
        this.mRecord = mRecord;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String mKeywords) {
        this.mKeywords = mKeywords;
    }

    public String getPdf() {
        return mPdf;
    }

    public void setPdf(String mPdf) {
        this.mPdf = mPdf;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getAbs() {
        return mAbs;
    }

    public void setAbs(String mAbs) {
        this.mAbs = mAbs;
    }

    // 转换为可存入shared preference的字符串
    public String cvtToSharedPrefsString() {
        // The keys "db_id", "url", "title", "author" and "pdf" are shared with
        // cvtFromSharedPrefsString; renaming one on only one side makes that field come back null.
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("db_id", getDBId());
        result.put("url", getUrl());
        result.put("title", getTitle());
        result.put("author", getAuthor());
        result.put("pdf", getPdf());

        // Uses the ConvertOpt methods without extra arguments, matching convertHashMapFromString
        // in the reverse method.
        return ConvertOpt.getInstance().convertHashMapToString(result);
    }

    /**
     * A key absent from the parsed map makes get return null, and the setter stores that null over
     * the empty default; for example, data without "pdf" gives getPdf() == null while getKname()
     * stays "".
     */
    public static WenXianSearchResult cvtFromSharedPrefsString(String data) {
        HashMap<String, String> result = ConvertOpt.getInstance()
                .convertHashMapFromString(data);

        WenXianSearchResult obj = new WenXianSearchResult();

        obj.setDBId(result.get("db_id"));
        obj.setUrl(result.get("url"));
        obj.setTitle(result.get("title"));
        obj.setAuthor(result.get("author"));
        obj.setPdf(result.get("pdf"));

        return obj;
    }
}
