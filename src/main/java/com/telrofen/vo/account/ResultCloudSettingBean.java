/*
 * Serializable result bean holding an id, a username, a bh value and six notice strings. Every
 * field starts as an empty string, so a getter returns "" rather than null until its setter is
 * called. Each setter stores exactly what it is given.
 */
package com.telrofen.vo.account;

import java.io.Serializable;

public class ResultCloudSettingBean implements Serializable {
	private String id = "";
	private String username = "";
	private String bh = "";
	/**
	 * The six notice fields are plain strings with no parsing or validation here, so whatever text
	 * form the producer uses passes through unchanged.
	 */
	private String return_date_notice = "";
	private String jour_notice = "";
	private String return_notice = "";
	private String newbook_notice = "";
	private String news_notice = "";
	private String sys_notice = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJour_notice() {
		return jour_notice;
	}
	public void setJour_notice(String jour_notice) {
		this.jour_notice = jour_notice;
	}
	public String getReturn_notice() {
		return return_notice;
	}
	public void setReturn_notice(String return_notice) {
		this.return_notice = return_notice;
	}
	public String getNewbook_notice() {
		return newbook_notice;
	}
	public void setNewbook_notice(String newbook_notice) {
		this.newbook_notice = newbook_notice;
	}
	public String getNews_notice() {
		return news_notice;
	}
	public void setNews_notice(String news_notice) {
		this.news_notice = news_notice;
	}
	public String getSys_notice() {
		return sys_notice;
	}
	public void setSys_notice(String sys_notice) {
		this.sys_notice = sys_notice;
	}
	/**
	 * The accessors are not in field order; the pair for return_date_notice sits after the one for
	 * sys_notice.
	 */
	public String getReturn_date_notice() {
		return return_date_notice;
	}
	public void setReturn_date_notice(String return_date_notice) {
		this.return_date_notice = return_date_notice;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getBh() {
		return bh;
	}
	public void setBh(String bh) {
		this.bh = bh;
	}
}
