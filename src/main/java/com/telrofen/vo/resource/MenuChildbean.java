/*
 * Holds a single title string that starts empty, so getTitle returns "" until setTitle runs.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书的子类别信息
 */
public class MenuChildbean implements Serializable {

	/**
	 * 标题
	 */
	private String mTitle = "";

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
