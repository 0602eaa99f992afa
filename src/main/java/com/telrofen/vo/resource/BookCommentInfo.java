/*
 * Carries one comment on a book: a cover image path, the commenter's icon path, the comment text
 * and a username, each a plain getter and setter pair over a string that starts empty rather than
 * null.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书的评论信息
 */
public class BookCommentInfo implements Serializable{

	/**
	 * 封面路径
	 */
	private String mCoverPath = "";
	
	/**
	 * 用户图标路径
	 */
	private String mUserIconPath = "";
	
	/**
	 * 评论
	 */
	private String mComment = "";
	
	/**
	 * 用户名
	 */
	private String mUsername = "";	
	
	public String getCoverPath() {
		return mCoverPath;
	}

	/**
	 * Setters store the argument as given, so passing null replaces the empty default with null.
	 */
	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getUserIconPath() {
		return mUserIconPath;
	}

	public void setUserIconPath(String userIconPath) {
		this.mUserIconPath = userIconPath;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}

}
