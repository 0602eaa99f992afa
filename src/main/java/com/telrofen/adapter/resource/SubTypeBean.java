/*
 * Holds one subject category as five String fields, each with a plain getter and setter that do no
 * checking or conversion; a field that was never set reads back as null.
 */
package com.telrofen.adapter.resource;

/**
 * 新书分类（get_subject_list 的一项）：id、title、px、schoolId、value
 */
public class SubTypeBean {
    private String id;
    private String title;
    private String px;
    private String schoolId;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
