/*
 * Plain record of one update entry: an id, a version string, an update code, a path and a creation
 * time. It does not implement Serializable. Strings start as "" and ints as 0, and each accessor
 * reads or replaces one field with no checks.
 */
package com.telrofen.vo.account;

/**
 * 更新信息
 */
public class DownloadInfo {
    private int mId = 0;
    private String mVersion = "";
    /**
     * An int, so a missing value reads as 0 rather than null.
     */
    private int mCode = 0;//更新代码
    private String mPath = "";
    private String mCreate_time = "";

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }


    public String getPath() {
        return mPath;
    }


    public void setPath(String mPath) {
        this.mPath = mPath;
    }


    public String getCreate_time() {
        return mCreate_time;
    }


    public void setCreate_time(String mCreate_time) {
        this.mCreate_time = mCreate_time;
    }

}
