/*
 * Serializable holder for one bill or payment record returned by a search. Its six string fields
 * each start as "", so a getter returns "" rather than null until its setter is called. Each
 * setter stores the given value unchanged, null included.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class BillsSearchResult implements Serializable {
	//交费时间
	private String mJssj = "";
	//缴费项目
	private String mJsxm = "";
	private String mTk = "";
	//缴费金额
	private String mJk = "";
	//缴费方式
	private String mJsfs = "";
	private String mPjh = "";

	public String getJssj() {
		return mJssj;
	}

	public void setJssj(String jssj) {
		this.mJssj = jssj;
	}

	public String getJsxm() {
		return mJsxm;
	}

	public void setJsxm(String jsxm) {
		this.mJsxm = jsxm;
	}

	public String getTk() {
		return mTk;
	}

	public void setTk(String tk) {
		this.mTk = tk;
	}

	public String getJk() {
		return mJk;
	}

	public void setJk(String jk) {
		this.mJk = jk;
	}

	public String getJsfs() {
		return mJsfs;
	}

	public void setJsfs(String jsfs) {
		this.mJsfs = jsfs;
	}

	public String getPjh() {
		return mPjh;
	}

	public void setPjh(String pjh) {
		this.mPjh = pjh;
	}

}
