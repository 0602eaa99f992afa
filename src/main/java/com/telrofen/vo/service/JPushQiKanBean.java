package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * The periodical carried by a push (read by Gson).
 */
public class JPushQiKanBean implements Serializable {
    private String id = "";
    private String title = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
