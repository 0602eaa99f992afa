package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 推荐期刊信息（get_resjour_detail 的一项，属性名同 JSON 键；coverPath 为本地封面路径）
 */
public class QiKanRecommendInfo implements Serializable {
	private String id = "";
	private String title_c = "";
	private String title_e = "";
	private String url = "";
	private String company = "";
	private String address = "";
	private String tel = "";
	private String email = "";
	private String zq = "";
	private String press = "";
	private String lan = "";
	private String kb = "";
	private String issn = "";
	private String xn = "";
	private String post = "";
	private String old_name = "";
	private String creat_pubdate = "";
	private String database_qg = "";
	private String hx = "";
	private String gg = "";
	private String sx = "";
	private String xk = "";
	private String qkImg = "";
	private String coverPath = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle_c() {
		return title_c;
	}

	public void setTitle_c(String title_c) {
		this.title_c = title_c;
	}

	public String getTitle_e() {
		return title_e;
	}

	public void setTitle_e(String title_e) {
		this.title_e = title_e;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getKb() {
		return kb;
	}

	public void setKb(String kb) {
		this.kb = kb;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getXn() {
		return xn;
	}

	public void setXn(String xn) {
		this.xn = xn;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getOld_name() {
		return old_name;
	}

	public void setOld_name(String old_name) {
		this.old_name = old_name;
	}

	public String getCreat_pubdate() {
		return creat_pubdate;
	}

	public void setCreat_pubdate(String creat_pubdate) {
		this.creat_pubdate = creat_pubdate;
	}

	public String getDatabase_qg() {
		return database_qg;
	}

	public void setDatabase_qg(String database_qg) {
		this.database_qg = database_qg;
	}

	public String getHx() {
		return hx;
	}

	public void setHx(String hx) {
		this.hx = hx;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getSx() {
		return sx;
	}

	public void setSx(String sx) {
		this.sx = sx;
	}

	public String getXk() {
		return xk;
	}

	public void setXk(String xk) {
		this.xk = xk;
	}

	public String getQkImg() {
		return qkImg;
	}

	public void setQkImg(String qkImg) {
		this.qkImg = qkImg;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
}
