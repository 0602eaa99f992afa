/*
 * Serializable wrapper around a list of ReturnBookDetailInfoBean entries that starts as an empty
 * ArrayList.
 */
package com.telrofen.vo.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReturnBookInfoBean implements Serializable {
	private List<ReturnBookDetailInfoBean> list = new ArrayList<ReturnBookDetailInfoBean>();

	public List<ReturnBookDetailInfoBean> getList() {
		return list;
	}

	/**
	 * Stores the given reference as is, so a null argument is accepted and later returned by
	 * getList.
	 */
	public void setList(List<ReturnBookDetailInfoBean> list) {
		this.list = list;
	}
}
