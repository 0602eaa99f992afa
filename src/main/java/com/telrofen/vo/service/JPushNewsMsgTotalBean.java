/*
 * Serializable outer wrapper whose single content field holds a JPushNewsMsgBean and stays null
 * until set.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

public class JPushNewsMsgTotalBean implements Serializable {
    private JPushNewsMsgBean content;

    public JPushNewsMsgBean getContent() {
        return content;
    }

    public void setContent(JPushNewsMsgBean content) {
        this.content = content;
    }

}
