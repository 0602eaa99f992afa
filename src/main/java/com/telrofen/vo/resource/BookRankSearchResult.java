/*
 * Holds one entry of a ranking search result: identifiers (id, MARC number, call number, ISBN),
 * title, author and publisher text, borrowing figures, a small image URL, a cover path and a float
 * score. The borrowing count and rate are kept as strings, so a caller must parse them before any
 * numeric sorting or arithmetic. This class does not implement Serializable.
 */
package com.telrofen.vo.resource;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书排行榜中的搜索结果
 */
public class BookRankSearchResult {

	/**
	 * id
	 */
	private String mId = "";
	
	/**
	 * 标题
	 */
	private String mTitle = "";
	
	/**
	 * 作者
	 */
	private String mAuthor = "";
	
	/**
	 * 出版社
	 */
	private String mPublisher = "";

	/**
	 * marc号
	 */
	private String mMarcNo = "";
	
	/**
	 * 索取号
	 */
	private String mCallNo = "";
	
	/**
	 * 馆藏
	 */
	private String mGc = "";
	
	/**
	 * 借阅册次
	 */
	private String mJycc = "";
	
	/**
	 * 借阅率
	 */
	private String mJyb = "";

	/**
	 * 小图片路径
	 */
	private String mSmallImgUrl = "";
	
	/**
	 * 封面图片路径，sd卡中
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
	 * The score defaults to 0.0f and is stored as given, with no range enforced.
	 */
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
	 * Setting the small image URL leaves the cover path unchanged; the two are independent fields
	 * and each must be set on its own.
	 */
	public String getSmallImgUrl() {
		return mSmallImgUrl;
	}

	public void setSmallImgUrl(String mSmallImgUrl) {
		this.mSmallImgUrl = mSmallImgUrl;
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

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	public String getMarcNo() {
		return mMarcNo;
	}

	public void setMarcNo(String marcNo) {
		this.mMarcNo = marcNo;
	}

	public String getCallNo() {
		return mCallNo;
	}

	public void setCallNo(String callNo) {
		this.mCallNo = callNo;
	}

	public String getGc() {
		return mGc;
	}

	public void setGc(String gc) {
		this.mGc = gc;
	}

	/**
	 * Both borrowing values are strings, so a value must be parsed before comparing: in string
	 * order "9" sorts after "12".
	 */
	public String getJycc() {
		return mJycc;
	}

	public void setJycc(String jycc) {
		this.mJycc = jycc;
	}

	public String getJyb() {
		return mJyb;
	}

	public void setJyb(String jyb) {
		this.mJyb = jyb;
	}
}
