/*
 * Serializable push message pairing a push_type string, empty by default, with a
 * JPushNewsMsgDetailBean content that starts null, so callers must check content before reading
 * from it.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

public class JPushNewsMsgBean implements Serializable {
    private String push_type = "";
    private JPushNewsMsgDetailBean content;

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public JPushNewsMsgDetailBean getContent() {
        return content;
    }

    public void setContent(JPushNewsMsgDetailBean content) {
        this.content = content;
    }
}
