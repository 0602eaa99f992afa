/*
 * Holds one comment record as plain getter and setter state: the five text fields start as empty
 * strings, so a getter returns "" rather than null until its setter runs, while rk, bRk and score
 * start at 0. Nothing checks or converts values, so a setter given null stores null.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

/**
 * One of the reader's book comments (get_book_comment act 4); score is filled in by the book detail screen.
 */
public class BookCommentSearchResult implements Serializable {
	private String author = "";
	private String title = "";
	private String marcNo = "";
	private String time = "";
	private String content = "";
	private int rk;
	private int bRk;
	/**
	 * Stays 0.0 until a caller sets it, so a zero here cannot be told apart from a real score of
	 * zero.
	 */
	private float score;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMarcNo() {
		return marcNo;
	}

	public void setMarcNo(String marcNo) {
		this.marcNo = marcNo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRk() {
		return rk;
	}

	public void setRk(int rk) {
		this.rk = rk;
	}

	public int getBRk() {
		return bRk;
	}

	public void setBRk(int bRk) {
		this.bRk = bRk;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
