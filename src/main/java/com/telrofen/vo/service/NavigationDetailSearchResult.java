/*
 * Holds one entry's four text fields, which start as null because none has an initializer. Only
 * the title and image URL can be read back; id and content have setters alone, so they remain
 * object state that travels with serialization.
 */
package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * One floor of get_campus_detail: its title, floor-plan image URL and text.
 */
public class NavigationDetailSearchResult implements Serializable {
    private String mId;
    private String mTitle;
    private String mImageUrl;
    private String mContent;

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
