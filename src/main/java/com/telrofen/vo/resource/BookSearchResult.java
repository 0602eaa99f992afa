/*
 * Represents one row of a catalogue search: MARC number, document type, title, author, shelf
 * number, publisher, an sn string, ISBN, score, a cover link, a local cover path, and total and
 * available copy counts. All fields start empty or zero and change only through setters, because
 * there is no constructor that takes values. This class does not implement Serializable.
 */
package com.telrofen.vo.resource;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书搜索结果
 */
public class BookSearchResult {
	
	/**
	 * MarcNO
	 */
	private String mMarcNo = "";
	
	/**
	 * 文献类型
	 */
	private String mType  = "";
	
	/**
	 * 标题
	 */
	private String mTitle = "";
	
	/**
	 * 作者
	 */
	private String mAuthor = "";
	
	/**
	 * 索书号
	 */
	private String mNo = "";
	
	/**
	 * 总册数 
	 */
	private int mTotalNum = 0;
	
	/**
	 * 可借册数
	 */
	private int mRentNum = 0;
	
	/**
	 * 出版社
	 */
	private String mPublisher = "";
	
	/**
	 * sn 字符串
	 */
	private String mSn = "";
	
	/**
	 * 封面保存路径
	 */
	private String mCoverPath = "";
	
	/**
	 * isbn
	 */
	private String mISBN = "";
	
	/**
	 * 分数
	 */
	private float mScore = 0.0f;
	
	/**
	 * 封面链接
	 */
	private String mUrl = "";	
	
	public float getScore() {
		return mScore;
	}

	public void setScore(float score) {
		this.mScore = score;
	}

	public String getISBN() {
		return mISBN;
	}

	public void setISBN(String iSBN) {
		this.mISBN = iSBN;
	}

	public String getCoverPath() {
		return mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	/**
	 * The cover link and the cover save path are separate fields, so changing one does not change
	 * the other.
	 */
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getMarcNo() {
		return mMarcNo;
	}

	public void setMarcNo(String marcNo) {
		this.mMarcNo = marcNo;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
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

	public String getNo() {
		return mNo;
	}

	public void setNo(String no) {
		this.mNo = no;
	}

	/**
	 * Total and available copies are independent ints. Nothing checks that the available count
	 * stays at or below the total, so a display such as 3 of 5 depends entirely on the source
	 * data.
	 */
	public int getTotalNum() {
		return mTotalNum;
	}

	public void setTotalNum(int totalNum) {
		this.mTotalNum = totalNum;
	}

	public int getRentNum() {
		return mRentNum;
	}

	public void setRentNum(int rentNum) {
		this.mRentNum = rentNum;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		this.mSn = sn;
	}
}
