/*
 * Serializable item for a shared popup list, with a title and a selected flag, both set at
 * construction and changeable later through the setters.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * 共通 popup bean 
 */
public class CmnPopupBean implements Serializable {

    //title
    private String title;
    //是否选中
    private boolean isChoose = false;

    public CmnPopupBean(String title, boolean isChoose) {
        setTitle(title);
        setIsChoose(isChoose);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The setter is setIsChoose while the getter is isChoose().
     */
    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
