/*
 * Serializable holder for one document's detail: title, abstract and author, each in a primary and
 * an English form, plus an identifier, keywords and a language field. Three constructors take
 * longer and longer argument lists and set fields through the setters; any field a shorter
 * constructor does not take stays null. There is no no-argument constructor.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * adding or changing fields changes it.
 */
public class WenXianDetailBean implements Serializable {
    private String title;// 标题
    private String en_title;// 英文标题
    private String doi;// 唯一标识
    private String abstracts;// 摘要
    private String en_abstracts;// 英文摘要
    private String author;// 作者
    private String en_author;// 英文作者
    private String keywords;// 关键字
    private String cnt;// 语种

    /**
     * Seven-argument form; keywords and cnt stay null.
     */
    public WenXianDetailBean(String title, String en_title, String doi,
            String abstracts, String en_abstracts, String author,
            String en_author) {
        setTitle(title);
        setEn_title(en_title);
        setDoi(doi);
        setAbstracts(abstracts);
        setEn_abstracts(en_abstracts);
        setAuthor(author);
        setEn_author(en_author);
    }

    /**
     * Eight-argument form; cnt stays null.
     */
    public WenXianDetailBean(String title, String en_title, String doi,
            String abstracts, String en_abstracts, String author,
            String en_author, String keywords) {
        setTitle(title);
        setEn_title(en_title);
        setDoi(doi);
        setAbstracts(abstracts);
        setEn_abstracts(en_abstracts);
        setAuthor(author);
        setEn_author(en_author);
        setKeywords(keywords);
    }

    /**
     * The only constructor that sets every field.
     */
    public WenXianDetailBean(String title, String en_title, String doi,
            String abstracts, String en_abstracts, String author,
            String en_author, String keywords, String cnt) {
        setTitle(title);
        setEn_title(en_title);
        setDoi(doi);
        setAbstracts(abstracts);
        setEn_abstracts(en_abstracts);
        setAuthor(author);
        setEn_author(en_author);
        setKeywords(keywords);
        setCnt(cnt);
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEn_title() {
        return en_title;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public String getDoi() {
        return doi;
    }

    public void setDoi(String doi) {
        this.doi = doi;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getEn_abstracts() {
        return en_abstracts;
    }

    public void setEn_abstracts(String en_abstracts) {
        this.en_abstracts = en_abstracts;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEn_author() {
        return en_author;
    }

    public void setEn_author(String en_author) {
        this.en_author = en_author;
    }

}
