/*
 * Serializable pair of strings, xk and title, both empty by default, so the getters return ""
 * rather than null until a setter is given null.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

public class JPushBookTypeBean implements Serializable {
    private String xk = "";
    private String title = "";

    public String getXk() {
        return xk;
    }

    public void setXk(String xk) {
        this.xk = xk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
