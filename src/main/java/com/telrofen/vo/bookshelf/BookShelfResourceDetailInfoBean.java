/*
 * Holds the fifteen text fields of one saved item, each starting as an empty string, so an unset
 * field is sent as "" rather than null. Its field names match those of
 * BookShelfCloudSearchResultBean apart from is_recomment, which that class calls isRecommend. Code
 * that copies between the two classes must therefore map that flag by hand.
 */
package com.telrofen.vo.bookshelf;

import java.io.Serializable;

/**
 * 收藏的一项资源（Gson，post_cloud_setting 的 rent 项）
 */
public class BookShelfResourceDetailInfoBean implements Serializable {
	private String book_id = "";
	private String title = "";
	private String author = "";
	private String press = "";
	private String dou_score = "";
	private String isbn = "";
	private String coverPath = "";
	private String pdfUrl = "";
	private String pdfPath = "";
	private String is_down = "";
	private String journame = "";
	private String size = "";
	private String qi = "";
	/**
	 * The field name is the JSON key, so renaming this field to a corrected spelling would change
	 * the key that is sent.
	 */
	private String is_recomment = "";
	private String bh = "";

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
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

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getIs_down() {
		return is_down;
	}

	public void setIs_down(String is_down) {
		this.is_down = is_down;
	}

	public String getJourname() {
		return journame;
	}

	public void setJourname(String journame) {
		this.journame = journame;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getQi() {
		return qi;
	}

	public void setQi(String qi) {
		this.qi = qi;
	}

	public String getIs_recomment() {
		return is_recomment;
	}

	public void setIs_recomment(String is_recomment) {
		this.is_recomment = is_recomment;
	}

	/**
	 * bh has no getter, so its value leaves the object only through the field itself when the
	 * object is serialized.
	 */
	public void setBh(String bh) {
		this.bh = bh;
	}
}
