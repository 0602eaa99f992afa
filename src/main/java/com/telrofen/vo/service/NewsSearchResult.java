/*
 * Holds one news item as eight text fields, each with a getter and a setter. None has an
 * initializer, so a getter returns null, not "", until its setter runs. Values pass through
 * unchanged, so the publication date stays the text given, and id, school id and type are plain
 * strings. Unlike JPushNewsMsgDetailBean, whose fields default to "", this class needs null checks
 * when it is filled from a source that omits values.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * One news or lecture item of get_news (or of a news push), handed to NewsDetailActivity through
 * DataStoreOpt.
 */
public class NewsSearchResult implements Serializable {
    private String mId;
    private String mTitle;
    private String mUrl;
    private String mPubDate;
    private String mAuthor;
    private String mSchoolId;
    private String mType;
    private String mContent;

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

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getPubDate() {
        return mPubDate;
    }

    public void setPubDate(String pubDate) {
        this.mPubDate = pubDate;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getSchoolId() {
        return mSchoolId;
    }

    public void setSchoolId(String schoolId) {
        this.mSchoolId = schoolId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
