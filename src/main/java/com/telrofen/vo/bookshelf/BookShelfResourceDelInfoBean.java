/*
 * Pairs an identifier with a type string for one removal entry. The no-argument constructor leaves
 * both as "" for reflective readers, and the two-argument one sets both through the setters,
 * storing the values unchecked.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;

/**
 * 取消收藏的一项：资源 id 与资源类型（1 期刊，2 文献，3 电子书）
 */
public class BookShelfResourceDelInfoBean implements Serializable {
	private String book_id = "";
	private String type = "";

	public BookShelfResourceDelInfoBean() {

	}

	public BookShelfResourceDelInfoBean(String _book_id, String _type) {
		setBook_id(_book_id);
		setType(_type);
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
