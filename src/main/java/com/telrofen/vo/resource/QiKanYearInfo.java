package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 期刊的一个年份及其选择状态（往期年份网格）
 */
public class QiKanYearInfo implements Serializable {
	private String mYear = "";
	private boolean bSelected = false;// 选择状态

	public QiKanYearInfo(String year, boolean selected) {
		mYear = year;
		bSelected = selected;
	}

	public String getYear() {
		return mYear;
	}

	public boolean isSelected() {
		return bSelected;
	}

	public void setSelected(boolean selected) {
		bSelected = selected;
	}
}
