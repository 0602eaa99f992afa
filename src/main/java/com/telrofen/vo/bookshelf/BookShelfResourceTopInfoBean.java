/*
 * Serializable value holding a single book_id string that defaults to empty.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;

public class BookShelfResourceTopInfoBean implements Serializable {
	private String book_id = "";

	/**
	 * This constructor is declared explicitly because declaring the one-argument constructor
	 * removes the implicit no-arg one.
	 */
	public BookShelfResourceTopInfoBean() {

	}

	public BookShelfResourceTopInfoBean(String _book_id) {
		setBook_id(_book_id);
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
}
