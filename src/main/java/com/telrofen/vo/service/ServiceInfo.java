package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * One entry of the service grid (id, name, icon, highlight) or of the add-service list (name,
 * description, added). An icon of -1 means none.
 */
public class ServiceInfo implements Serializable {
    private String mId;
    private String mName;
    private int mIcon = -1;
    private boolean bSelected;
    private String mDescribe;
    private boolean bAdded;

    public ServiceInfo(String id, String name, int icon, boolean selected) {
        mId = id;
        mName = name;
        mIcon = icon;
        bSelected = selected;
    }

    public ServiceInfo(String name, String describe, boolean added) {
        mName = name;
        mDescribe = describe;
        bAdded = added;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setIsSelected(boolean selected) {
        this.bSelected = selected;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public boolean isAdded() {
        return bAdded;
    }
}
