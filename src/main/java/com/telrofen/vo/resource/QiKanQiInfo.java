/*
 * Describes one issue by year, issue label and code, plus a selection flag; the empty constructor
 * leaves the defaults of "" and false, and the four-argument constructor sets all four fields
 * through the setters.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

public class QiKanQiInfo implements Serializable {
    private String mYear = "";
    private String mQi = "";
    private String mCode = "";
    private boolean bSelected = false;// 选择状态

    public QiKanQiInfo(){}

    public QiKanQiInfo(String year, String qi, String code, boolean selected) {
        setYear(year);
        setQi(qi);
        setCode(code);
        setSelected(selected);
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public String getQi() {
        return mQi;
    }

    public void setQi(String qi) {
        mQi = qi;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

}
