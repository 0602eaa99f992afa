package com.telrofen.vo.service;

import java.io.Serializable;

/**
 * One entry of a selector grid (SelectorGridAdapter): its name, its icon (-1 for none) and whether it is the selected one.
 */
public class SelectorInfo implements Serializable {
	private String name = "";
	private int icon;
	private boolean selected;

	public SelectorInfo(String name, int icon, boolean selected) {
		this.name = name;
		this.icon = icon;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
