package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * One year of a journal in the year grid; selected marks the year whose issues are shown.
 */
public class QiKanYearInfo implements Serializable {
    private String year;
    private boolean selected = false;

    public QiKanYearInfo(String year, boolean selected) {
        this.year = year;
        this.selected = selected;
    }

    public String getYear() {
        return year;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
