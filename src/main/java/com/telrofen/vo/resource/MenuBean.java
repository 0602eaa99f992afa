/*
 * Holds a parent category for an expandable menu: a title, an expanded flag and the list of child
 * entries.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书的父类别信息
 */
public class MenuBean implements Serializable{

	/**
	 * 标题
	 */
	private String mTitle = "";
	
	/**
	 * 是否展开
	 */
	private boolean bExpand = false;
	
	/**
	 * 图书的子类别信息
	 */
	private ArrayList<MenuChildbean> mArrayList = new ArrayList<MenuChildbean>();
	
	public boolean isExpand() {
		return bExpand;
	}

	public void setExpand(boolean bExpand) {
		this.bExpand = bExpand;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this bean. setArrayList swaps in
	 * the caller's own list, which may be null.
	 */
	public ArrayList<MenuChildbean> getArrayList() {
		return mArrayList;
	}

	public void setArrayList(ArrayList<MenuChildbean> alist) {
		this.mArrayList = alist;
	}
}
