/*
 * Serializable set of string fields describing a borrowed book: user name, barcode, book id, num
 * and remaining days. All start as empty strings. Number-like values such as remaining_days are
 * kept as text, so callers must handle "" before parsing them.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

public class JPushReturnBookDetailBean implements Serializable {
    private String username = "";
    private String bh = "";// 书籍条形码
    private String book_id = "";
    private String num = "";
    private String remaining_days = "";// 距离剩余天数

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRemaining_days() {
        return remaining_days;
    }

    public void setRemaining_days(String remaining_days) {
        this.remaining_days = remaining_days;
    }

}
