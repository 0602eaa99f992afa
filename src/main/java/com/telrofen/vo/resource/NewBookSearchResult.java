/*
 * Holds one new-book search result: id, title, author, ISBN, MARC number, subject, small and large
 * image URLs, summary, publication date, publisher, two further text fields, a float score and a
 * local cover path. All strings start empty and the score starts at 0.0f, and values change only
 * through setters. This class does not implement Serializable.
 */
package com.telrofen.vo.resource;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 新书搜索结果
 */
public class NewBookSearchResult {
	
	/**
	 * id
	 */
	private String mId = "";
	
	/**
	 * 标题
	 */
	private String mTitle  = "";
	
	/**
	 * 作者
	 */
	private String mAuthor = "";
	
	/**
	 * 热门图书isbn
	 */
	private String mISBN = "";
	
	/**
	 * 热门图书编号
	 */
	private String mMarcNo = "";
	
	/**
	 * 热门图书学科
	 */
	private String mXk = "";
	
	/**
	 * 热门图书图片小图路径
	 */
	private String mSmallImgUrl = "";
	
	/**
	 * 大图路径
	 */
	private String mBigImgUrl = "";
	
	/**
	 * 图书简介
	 */
	private String mContent = "";
	
	/**
	 * 图书的出版日期
	 */
	private String mPubDate = "";
	
	/**
	 * 图书的出版社
	 */
	private String mPublisher = ""; 
	
	private String mAuthorC = "";
	
	private String mMr =  "";
	
	/**
	 * 热门图书评分
	 */
	private float mScore = 0.0f;
	
	/**
	 * 封面图片路径，sd卡中
	 */
	private String mCoverPath = "";

	/**
	 * The score is a float with no range check; ranking by score must compare the float values,
	 * not their string forms.
	 */
	public float getScore() {
		return mScore;
	}

	public void setScore(float score) {
		this.mScore = score;
	}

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

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getISBN() {
		return mISBN;
	}

	public void setISBN(String iSBN) {
		this.mISBN = iSBN;
	}

	public String getMarcNo() {
		return mMarcNo;
	}

	public void setMarcNo(String marcNo) {
		this.mMarcNo = marcNo;
	}

	public String getXk() {
		return mXk;
	}

	public void setXk(String xk) {
		this.mXk = xk;
	}

	/**
	 * The small and large image URLs are separate from the local cover path, so setting a URL does
	 * not update the cover path.
	 */
	public String getSmallImgUrl() {
		return mSmallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.mSmallImgUrl = smallImgUrl;
	}

	public String getBigImgUrl() {
		return mBigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.mBigImgUrl = bigImgUrl;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	/**
	 * The publication date stays text, so sorting by it depends on its string format.
	 */
	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		this.mPubDate = pubDate;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	public String getAuthorC() {
		return mAuthorC;
	}

	public void setAuthorC(String authorC) {
		this.mAuthorC = authorC;
	}

	public String getMr() {
		return mMr;
	}

	public void setMr(String mr) {
		this.mMr = mr;
	}

	/**
	 * The cover path starts empty and changes only through its setter, so nothing here fills it
	 * from the image URLs.
	 */
	public String getCoverPath() {
		return mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}
}
