/*
 * Holds a book's display details: name, author, publisher, cover path, and counters for
 * collections, praises and comments. The only constructor takes all seven values and routes each
 * one through its setter, so any logic later added to a setter also applies at construction. The
 * declared empty and zero defaults are overwritten at once, because no other constructor exists.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 书籍信息
 */
public class BookDetailInfo implements Serializable{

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
	 * 赞数
	 */
	private int mPraiseCount = 0;
	
	/**
	 * 评论数
	 */
	private int mCommentCount = 0;	
	
	/**
	 * The three trailing ints are positional and share one type, so swapping the collect, praise
	 * and comment counts at a call site compiles without error.
	 */
	public BookDetailInfo(String name, String author, String publisher, String coverPath, 
						  int collectCount, int praiseCount, int commentCount) {
		
		setName(name);
		setAuthor(author);
		setPublisher(publisher);
		setCoverPath(coverPath);
		setCollectCount(collectCount);
		setPraiseCount(praiseCount);
		setCommentCount(commentCount);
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

	public int getPraiseCount() {
		return mPraiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.mPraiseCount = praiseCount;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}
}
