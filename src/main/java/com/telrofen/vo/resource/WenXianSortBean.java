/*
 * Serializable sort option pairing a display name with a flag marking it as the current choice;
 * the flag's false default is always overwritten by the single constructor's argument.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

public class WenXianSortBean implements Serializable {
    private String sortName;// 排序名称
    private boolean isChoose = false;// 是否已经选择中

    public WenXianSortBean(String sortName, boolean isChoose) {
        setSortName(sortName);
        setIsChoose(isChoose);
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

}
