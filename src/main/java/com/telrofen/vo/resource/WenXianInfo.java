/*
 * Holds one result row as eleven strings fixed at construction plus a collected flag. There are no
 * setters, so an object never changes after it is built. Only seven of the strings have getters,
 * so keywords, pdf, url and abs, like isCollected, are kept only as state that travels with the
 * object when it is serialized.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * One row of a literature or thesis result list. Null values are kept as "", so the list adapter
 * can read every field without checks.
 */
public class WenXianInfo implements Serializable {
    private String artid;
    private String title;
    private String kname;
    private String qi;
    private String content_type;
    private String record;
    private String author;
    private String keywords;
    private String pdf;
    private String url;
    private String abs;
    private boolean isCollected = false;

    public WenXianInfo(String artid, String title, String kname, String qi, String content_type, String record,
                       String author, String keywords, String pdf, String url, String abs, boolean isCollected) {
        this.artid = orEmpty(artid);
        this.title = orEmpty(title);
        this.kname = orEmpty(kname);
        this.qi = orEmpty(qi);
        this.content_type = orEmpty(content_type);
        this.record = orEmpty(record);
        this.author = orEmpty(author);
        this.keywords = orEmpty(keywords);
        this.pdf = orEmpty(pdf);
        this.url = orEmpty(url);
        this.abs = orEmpty(abs);
        this.isCollected = isCollected;
    }

    /**
     * Maps null to "" and returns any other value unchanged, including "" or whitespace. For
     * example, orEmpty(null) gives "" and orEmpty(" ") gives " ".
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getArtid() {
        return artid;
    }

    public String getTitle() {
        return title;
    }

    public String getKname() {
        return kname;
    }

    public String getQi() {
        return qi;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getRecord() {
        return record;
    }

    public String getAuthor() {
        return author;
    }
}
