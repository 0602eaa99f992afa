/*
 * Serializable request bean for cloud reminder and subscription settings. It holds the request
 * type, user, card number, subscription id and name, reminder days, create-or-modify type, counts,
 * message and six notice switches. Every field is a String initialized to "", so numeric counts
 * and on/off flags are all stored as text. A getter returns null only if its setter stored null,
 * and each accessor reads or replaces one field directly.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * 云设定 data bean
 */
public class RequestCloudSettingBean implements Serializable {
    //请求类型
    private String req_type = "";

    /**
     * Starts as "" like every field in this bean.
     */
    private String username = "";
    //bh(借阅证号）
    private String bh = "";
    //订阅id
    private String sub_id = "";
    //用户订阅名称
    private String sub_name = "";

    // 开启图书到期提醒的天数 用","连接
    private String rent = "";
    // 新建订阅（1）还是 修改订阅（0）
    private String type = "";
    //推送数
    private String p_num = "";


    /**
     * Starts as "" like every other field; this class puts no limit on its values.
     */
    private String push_type = "";
    //推送信息
    private String message = "";

    //借阅/续借还书提醒 参数(0 关闭/1 开启)
    private String return_date_notice = "";
    /**
     * A String like the other notice switches; this class does not restrict it to "0" or "1".
     */
    private String jour_notice = "";
    //书刊归还时提醒
    private String return_notice = "";
    //新书到馆提醒
    private String newbook_notice = "";
    //新闻公告提醒
    private String news_notice = "";
    //系统通知提醒
    private String sys_notice = "";

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getP_num() {
        return p_num;
    }

    /**
     * The push count is kept as text, so callers must convert it, and nothing here rejects
     * non-numeric input.
     */
    public void setP_num(String p_num) {
        this.p_num = p_num;
    }

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getType() {
        return type;
    }

    /**
     * As the field comment says, "1" means a new subscription and "0" a change to one; any other
     * string is stored too.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getJour_notice() {
        return jour_notice;
    }

    public void setJour_notice(String jour_notice) {
        this.jour_notice = jour_notice;
    }

    public String getReturn_notice() {
        return return_notice;
    }

    public void setReturn_notice(String return_notice) {
        this.return_notice = return_notice;
    }

    public String getNewbook_notice() {
        return newbook_notice;
    }

    public void setNewbook_notice(String newbook_notice) {
        this.newbook_notice = newbook_notice;
    }

    public String getNews_notice() {
        return news_notice;
    }

    public void setNews_notice(String news_notice) {
        this.news_notice = news_notice;
    }

    public String getSys_notice() {
        return sys_notice;
    }

    public void setSys_notice(String sys_notice) {
        this.sys_notice = sys_notice;
    }

    public String getReq_type() {
        return req_type;
    }

    public void setReq_type(String req_type) {
        this.req_type = req_type;
    }

    public String getRent() {
        return rent;
    }

    /**
     * Expects the day counts already joined with commas, e.g. "1,3" for reminders one and three
     * days ahead; this setter does no joining or splitting.
     */
    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getReturn_date_notice() {
        return return_date_notice;
    }

    /**
     * The switch is the string "0" for off or "1" for on, not a boolean.
     */
    public void setReturn_date_notice(String return_date_notice) {
        this.return_date_notice = return_date_notice;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBh() {
        return bh;
    }

    /**
     * Stores the borrowing card number as given, with no format check.
     */
    public void setBh(String bh) {
        this.bh = bh;
    }
}
