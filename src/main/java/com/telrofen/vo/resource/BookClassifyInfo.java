/*
 * Holds one subject classification entry as a code and name pair, plus a selection flag; every
 * field starts non-null, so a fresh instance can be read before any setter runs.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 四级学科信息
 */

public class BookClassifyInfo implements Serializable{

	/**
	 * 学科编号
	 */
	private String xkbh1 = "";
	
	/**
	 * 学科名称
	 */
	private String xk1 = ""; 
	
	/**
	 * 是否被选中
	 */
	private boolean bSelected = false;
	
	public boolean isSelected() {
		return bSelected;
	}

	/**
	 * The selection flag is independent of the code and name, so setting either of them leaves it
	 * unchanged.
	 */
	public void setSelected(boolean selected) {
		bSelected = selected;
	}

	public String getXkbh1() {
		return xkbh1;
	}

	public void setXkbh1(String xkbh1) {
		this.xkbh1 = xkbh1;
	}

	public String getXk1() {
		return xk1;
	}

	public void setXk1(String xk1) {
		this.xk1 = xk1;
	}
}
