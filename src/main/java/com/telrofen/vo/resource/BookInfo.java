/*
 * Describes a book for listings with an id, name, author, publisher, cover path, type and three
 * counts. There are two constructors: a short one for id, name, author and cover only, and a full
 * one for every field. Both assign through the setters instead of writing fields directly.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 书籍信息
 */
public class BookInfo implements Serializable{

	/**
	 * 书籍id
	 */
	private String mId = "";	
	
	/**
	 * 书籍名字
	 */
	private String mName = "";
	
	/**
	 * 作者
	 */
	private String mAuthor = "";
	
	/**
	 * 出版社
	 */
	private String mPublisher = ""; 
	
	/**
	 * 图书封面路径
	 */
	private String mCoverPath = "";
	
	/**
	 * 收藏人数
	 */
	private int mCollectCount = 0;
	
	/**
	 * 图书类型
	 */
	private String mType = "";	
	
	/**
	 * 分享量
	 */
	private int mStoreUpCount = 0;
	
	/**
	 * 可借量
	 */
	private int mAvalibleCount = 0;
	
	/**
	 * Values not taken here keep their declared defaults: publisher and type stay empty, and the
	 * collect, store-up and available counts stay 0.
	 */
	public BookInfo(String id, String name, String author, String coverPath) {
		setId(id);
		setName(name);
		setAuthor(author);
		setCoverPath(coverPath);
	}
	
	/**
	 * The parameters put coverPath before type, with the three ints last in the order collect,
	 * store-up, available. The body sets type before coverPath, which changes nothing, since each
	 * setter touches only its own field.
	 */
	public BookInfo(String id, String name, String author, String publisher, String coverPath,
					 String type, int collectCount, int storeUpCount, int avalibleCount) {
		
		setId(id);
		setName(name);
		setAuthor(author);
		setPublisher(publisher);
		setType(type);
		setCoverPath(coverPath);
		setCollectCount(collectCount);
		setStoreUpCount(storeUpCount);
		setAvalibleCount(avalibleCount);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getCoverPath() {
		return mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	public int getCollectCount() {
		return mCollectCount;
	}

	public void setCollectCount(int collectCount) {
		this.mCollectCount = collectCount;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public int getStoreUpCount() {
		return mStoreUpCount;
	}

	public void setStoreUpCount(int storeUpCount) {
		this.mStoreUpCount = storeUpCount;
	}

	public int getAvalibleCount() {
		return mAvalibleCount;
	}

	public void setAvalibleCount(int avalibleCount) {
		this.mAvalibleCount = avalibleCount;
	}
}
