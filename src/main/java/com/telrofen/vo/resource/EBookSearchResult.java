/*
 * Holds one electronic-book result from a catalogue search: identifiers, title, source, author,
 * publication date, classification, several URL and image fields, abstract, ISBN, press and a
 * full-text path. Unlike most sibling classes, its fields have no initial values, so every getter
 * returns null until the matching setter runs. This class does not implement Serializable.
 */
package com.telrofen.vo.resource;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 三级目录搜索电子书籍结果
 */
public class EBookSearchResult {
	
	/**
	 * id
	 */
	private String mId;
	
	/**
	 * 书名
	 */
	private String mTitle;

	/**
	 * 校图编码
	 */
	private String mSchoolBh;
	
	/**
	 * 源数据库
	 */
	private String mSourceType;
	
	/**
	 * 作者
	 */
	private String mAuthor;
	
	/**
	 * 出版时间
	 */
	private String mPubDate;
	
	/**
	 * 封面路径
	 */
	private String mCoverPath;
	
	/**
	 * 图书信息
	 */
	private String mContents;
	
	/**
	 * 中图法分类(Chinese Library Classification)
	 */
	private String mClc;
	
	/**
	 * 路径
	 */
	private String mUrl;
	
	/**
	 * 封面
	 */
	private String mIco;
	
	/**
	 * 图书预览图片
	 */
	private String mImgs;
	
	/**
	 * 该图书在电子资源中的编号
	 */
	private String mBh;
	
	/**
	 * 摘要
	 */
	private String mAbs;
	
	/**
	 * isbn
	 */
	private String mIsbn;
	
	/**
	 * 出版社
	 */
	private String mPress;
	
	/**
	 * 图片路径
	 */
	private String mEbookCoverPath;
	
	/**
	 * The e-book cover path and the plain cover path are two separate fields; each setter touches
	 * only its own, so callers must pick one and use it consistently.
	 */
	public String getEbookCoverPath() {
		return mEbookCoverPath;
	}

	public void setEbookCoverPath(String ebookCoverPath) {
		this.mEbookCoverPath = ebookCoverPath;
	}

	public String getCoverPath() {
		return mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	/**
	 * 电子书籍全文路径
	 */
	private String mFulltext;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSchoolBh() {
		return mSchoolBh;
	}

	public void setSchoolBh(String schoolBh) {
		this.mSchoolBh = schoolBh;
	}

	public String getSourceType() {
		return mSourceType;
	}

	public void setSourceType(String sourceType) {
		this.mSourceType = sourceType;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	/**
	 * The publication date is kept as text and is never parsed here.
	 */
	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		this.mPubDate = pubDate;
	}

	public String getContents() {
		return mContents;
	}

	public void setContents(String contents) {
		this.mContents = contents;
	}

	/**
	 * Classification text is stored as given, unparsed.
	 */
	public String getClc() {
		return mClc;
	}

	public void setClc(String clc) {
		this.mClc = clc;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * The ico, imgs and url values are independent strings; none is derived from another here.
	 */
	public String getIco() {
		return mIco;
	}

	public void setIco(String ico) {
		this.mIco = ico;
	}

	public String getImgs() {
		return mImgs;
	}

	public void setImgs(String imgs) {
		this.mImgs = imgs;
	}

	public String getIsbn() {
		return mIsbn;
	}

	public void setIsbn(String isbn) {
		this.mIsbn = isbn;
	}

	public String getPress() {
		return mPress;
	}

	public void setPress(String press) {
		this.mPress = press;
	}

	/**
	 * The full-text path stays null until it is set, so callers must check for null before using
	 * it.
	 */
	public String getFulltext() {
		return mFulltext;
	}

	public void setFulltext(String fulltext) {
		this.mFulltext = fulltext;
	}

	/**
	 * mBh is distinct from mSchoolBh and mId; the three identifiers are set separately and never
	 * cross-checked.
	 */
	public String getBh() {
		return mBh;
	}

	public void setBh(String bh) {
		this.mBh = bh;
	}

	public String getAbs() {
		return mAbs;
	}

	public void setAbs(String abs) {
		this.mAbs = abs;
	}
}
