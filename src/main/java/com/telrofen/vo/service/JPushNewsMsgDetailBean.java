package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * The news or lecture item carried by a push (read by Gson); the same keys as a get_news item.
 */
public class JPushNewsMsgDetailBean implements Serializable {
    private String id = "";
    private String title = "";
    private String url = "";
    private String pubdate = "";
    private String author = "";
    private String school_id = "";
    private String type = "";
    private String content = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getAuthor() {
        return author;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
