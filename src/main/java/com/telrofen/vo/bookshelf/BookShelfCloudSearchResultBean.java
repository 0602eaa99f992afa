/*
 * Holds one saved item of the cloud shelf as twenty text fields, each starting as an empty string,
 * so a field missing from the reply reads as "" instead of null. Its field names match those of
 * BookShelfResourceDetailInfoBean, which is sent when an item is saved, except that the recommend
 * flag is named isRecommend here. This class also adds id, username, type, createtime and
 * filePath. The one-argument constructor sets only book_id, giving a key-only object whose other
 * fields stay empty.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;

/**
 * 云端收藏列表的一项（post_cloud_setting 回复 content[]，isRecommend 取自 is_recomment）
 */
public class BookShelfCloudSearchResultBean implements Serializable {
	private String id = "";
	private String book_id = "";
	private String journame = "";
	private String username = "";
	private String type = "";
	private String createtime = "";
	private String title = "";
	private String author = "";
	private String press = "";
	private String dou_score = "";
	private String isbn = "";
	private String coverPath = "";
	private String pdfPath = "";
	private String pdfUrl = "";
	private String is_down = "";
	private String bh = "";
	private String qi = "";
	/**
	 * The Java name differs from the reply key is_recomment, so automatic name-based mapping
	 * leaves this at ""; it has to be copied from that key explicitly.
	 */
	private String isRecommend = "";
	private String size = "";
	private String filePath = "";

	/**
	 * Keeps every field at "", which is the state reflective JSON readers start from before they
	 * copy keys in.
	 */
	public BookShelfCloudSearchResultBean() {

	}

	/**
	 * Makes an object that carries only an identifier, with every other field left as "". For
	 * example, new BookShelfCloudSearchResultBean("42") gives book_id "42" and an empty title.
	 */
	public BookShelfCloudSearchResultBean(String _book_id) {
		setBook_id(_book_id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getJourname() {
		return journame;
	}

	public void setJourname(String journame) {
		this.journame = journame;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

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

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getDou_score() {
		return dou_score;
	}

	public void setDou_score(String dou_score) {
		this.dou_score = dou_score;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getIs_down() {
		return is_down;
	}

	public void setIs_down(String is_down) {
		this.is_down = is_down;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getQi() {
		return qi;
	}

	public void setQi(String qi) {
		this.qi = qi;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
