/*
 * Serializable bean for a book's reservation details: twelve strings covering holding place, copy
 * counts, queue, call number and pickup terms, plus two string lists. The constructor sets every
 * string to "" and both lists to null. Each accessor reads or replaces one field directly, so
 * callers must null-check getQsd and getTake_local before iterating.
 */
package com.telrofen.vo.account;

import java.io.Serializable;
import java.util.List;

/**
 * 圖書詳細的 預約 data bean
 */
public class BookSubscribeInfoBean implements Serializable {

    //馆藏地
    private String gcd;
    //可借复本
    private String kjfb;
    //在柜复本
    private String zgfb;
    //预约队列
    private String yyys;
    //是否开放
    private String zt;
    //索书号
    private String callno1;
    //书刊位置
    private String location1;
    //取书期限
    private String preg_days1;
    //保留天数
    private String pregKeepDays1;
    //是否可借
    private String countt;
    //是否可以归还
    private String checkt;
    //MARC号
    private String marc_no;
    /**
     * Stays null until setQsd is called and then holds exactly the list that was passed in.
     */
    private List<String> qsd = null;
    //選取的取書館
    private List<String> take_local = null;

    /**
     * Only the two lists have initializers, so without these assignments every string field would
     * start null instead of "".
     */
    public BookSubscribeInfoBean() {
        gcd = "";
        kjfb = "";
        zgfb = "";
        yyys = "";
        zt = "";
        callno1 = "";
        location1 = "";
        preg_days1 = "";
        pregKeepDays1 = "";
        countt = "";
        checkt = "";
        marc_no = "";
        qsd = null;
        take_local = null;
    }

    /**
     * Returns the stored list itself, so changes made through the result also change this bean; it
     * is null until setTake_local receives a list.
     */
    public List<String> getTake_local() {
        return take_local;
    }

    /**
     * Keeps the caller's reference rather than a copy; passing null puts the field back in its
     * constructed state.
     */
    public void setTake_local(List<String> take_local) {
        this.take_local = take_local;
    }

    public String getGcd() {
        return gcd;
    }

    public void setGcd(String gcd) {
        this.gcd = gcd;
    }

    public String getKjfb() {
        return kjfb;
    }

    public void setKjfb(String kjfb) {
        this.kjfb = kjfb;
    }

    public String getZgfb() {
        return zgfb;
    }

    public void setZgfb(String zgfb) {
        this.zgfb = zgfb;
    }

    public String getYyys() {
        return yyys;
    }

    public void setYyys(String yyys) {
        this.yyys = yyys;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getCallno1() {
        return callno1;
    }

    public void setCallno1(String callno1) {
        this.callno1 = callno1;
    }

    public String getLocation1() {
        return location1;
    }

    public void setLocation1(String location1) {
        this.location1 = location1;
    }

    public String getPreg_days1() {
        return preg_days1;
    }

    public void setPreg_days1(String preg_days1) {
        this.preg_days1 = preg_days1;
    }

    public String getPregKeepDays1() {
        return pregKeepDays1;
    }

    public void setPregKeepDays1(String pregKeepDays1) {
        this.pregKeepDays1 = pregKeepDays1;
    }

    public String getCountt() {
        return countt;
    }

    public void setCountt(String countt) {
        this.countt = countt;
    }

    public String getCheckt() {
        return checkt;
    }

    public void setCheckt(String checkt) {
        this.checkt = checkt;
    }

    public String getMarc_no() {
        return marc_no;
    }

    public void setMarc_no(String marc_no) {
        this.marc_no = marc_no;
    }

    /**
     * Like getTake_local, this hands back the same list object and may return null.
     */
    public List<String> getQsd() {
        return qsd;
    }

    /**
     * Stores the reference as given, so later edits to the caller's list show up here.
     */
    public void setQsd(List<String> qsd) {
        this.qsd = qsd;
    }
}
