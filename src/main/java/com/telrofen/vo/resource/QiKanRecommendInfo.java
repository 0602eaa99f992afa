/*
 * Holds one journal's text fields, each starting as an empty string. Most fields are write-only
 * here: only id, title_c, company, issn, qkImg and coverPath have getters. The others are kept
 * only as object state and travel with the object when it is serialized, but no method reads them
 * back.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * One recommended journal of get_resjour_detail, with the local path of its cover.
 */
public class QiKanRecommendInfo implements Serializable {
    private String id = "";
    /**
     * title_c has a getter but title_e does not, so only title_c can be read back through a
     * method.
     */
    private String title_c = "";
    private String title_e = "";
    private String url = "";
    private String company = "";
    private String address = "";
    private String tel = "";
    private String email = "";
    private String zq = "";
    private String press = "";
    private String lan = "";
    private String kb = "";
    private String issn = "";
    private String xn = "";
    private String post = "";
    private String old_name = "";
    private String creat_pubdate = "";
    private String database_qg = "";
    private String hx = "";
    private String gg = "";
    private String sx = "";
    private String xk = "";
    private String qkImg = "";
    /**
     * Not one of the received journal fields; it stays "" until a caller stores a path, so "" here
     * means no cover path has been recorded yet.
     */
    private String coverPath = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle_c() {
        return title_c;
    }

    public void setTitle_c(String title_c) {
        this.title_c = title_c;
    }

    public void setTitle_e(String title_e) {
        this.title_e = title_e;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setZq(String zq) {
        this.zq = zq;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setKb(String kb) {
        this.kb = kb;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public void setXn(String xn) {
        this.xn = xn;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setOld_name(String old_name) {
        this.old_name = old_name;
    }

    public void setCreat_pubdate(String creat_pubdate) {
        this.creat_pubdate = creat_pubdate;
    }

    public void setDatabase_qg(String database_qg) {
        this.database_qg = database_qg;
    }

    public void setHx(String hx) {
        this.hx = hx;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public void setSx(String sx) {
        this.sx = sx;
    }

    public void setXk(String xk) {
        this.xk = xk;
    }

    /**
     * Returns the value exactly as set, or "" if it was never set; nothing here checks it against
     * coverPath.
     */
    public String getQkImg() {
        return qkImg;
    }

    public void setQkImg(String qkImg) {
        this.qkImg = qkImg;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
