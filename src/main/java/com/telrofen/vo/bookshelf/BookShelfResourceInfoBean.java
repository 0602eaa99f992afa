/*
 * Serializable holder for a list of BookShelfResourceDetailInfoBean entries, starting as an empty
 * ArrayList.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookShelfResourceInfoBean implements Serializable {
	private List<BookShelfResourceDetailInfoBean> list = new ArrayList<BookShelfResourceDetailInfoBean>();

	/**
	 * Returns the live list, so callers can add entries to it directly.
	 */
	public List<BookShelfResourceDetailInfoBean> getList() {
		return list;
	}

	public void setList(List<BookShelfResourceDetailInfoBean> list) {
		this.list = list;
	}
}
