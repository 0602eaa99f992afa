/*
 * Serializable value holding book_id, num and return_date as strings, all set by its only
 * constructor.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class ReturnBookDetailInfoBean implements Serializable {
	private String book_id = "";
	private String num = "";
	private String return_date = "";
	/**
	 * Being the only constructor, it leaves no no-arg form. It routes through the setters, so any
	 * check added there also applies at construction.
	 */
	public ReturnBookDetailInfoBean(String _book_id, String _num, String _return_date) {
		setBook_id(_book_id);
		setNum(_num);
		setReturn_date(_return_date);
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getReturn_date() {
		return return_date;
	}
	public void setReturn_date(String return_date) {
		this.return_date = return_date;
	}
}
