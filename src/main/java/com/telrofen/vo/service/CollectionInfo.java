/*
 * Serializable record of a collected item with id, name and time strings plus a selection flag
 * that callers can toggle. toString prints all four fields.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

public class CollectionInfo implements Serializable {
    private String mId;
    private String mName;
    private String mTime;
    private boolean bSelected;

    /**
     * Leaves every string null and the flag false.
     */
    public CollectionInfo() {

    }

    /**
     * Always starts unselected.
     */
    public CollectionInfo(String id, String name, String time) {
        setId(id);
        setName(name);
        setTime(time);
        setSelected(false);
    }

    /**
     * Lets the caller set the starting selection.
     */
    public CollectionInfo(String id, String name, String time, boolean value) {
        setId(id);
        setName(name);
        setTime(time);
        setSelected(value);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    @Override
    public String toString() {
        // Example output: CollectionInfo{mId='7', mName='x', mTime='t', bSelected=false}; a null
        // string prints as 'null' inside the quotes.
        return "CollectionInfo{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mTime='" + mTime + '\'' +
                ", bSelected=" + bSelected +
                '}';
    }
}
