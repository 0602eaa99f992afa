/*
 * Holds the four text fields of a looked-up book with getters and setters. Each starts as an empty
 * string, so a form filled from an object on which nothing was set shows blanks rather than null;
 * a setter given null stores null.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * A book found by its ISBN (get_erweima_content), used to fill the purchase recommendation form.
 */
public class RecommendBookInfoBean implements Serializable {
	private String title = "";
	private String author = "";
	private String publisher = "";
	private String isbn = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
}
