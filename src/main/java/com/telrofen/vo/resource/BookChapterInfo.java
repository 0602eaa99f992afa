/*
 * Holds one table-of-contents entry. The three-argument constructor fixes id, name and author, and
 * of these only the name can change later; the no-argument constructor leaves all three as "". The
 * level starts at 1 until setChapterLevel changes it.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 图书或期刊的目录（章节）信息
 */
public class BookChapterInfo implements Serializable {
	private String mId = "";
	private String mName = "";
	private String mAuthor = "";
	private int mChapterLevel = 1;// 目录层级

	public BookChapterInfo() {}

	public BookChapterInfo(String id, String name, String author) {
		mId = id;
		mName = name;
		mAuthor = author;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public int getChapterLevel() {
		return mChapterLevel;
	}

	public void setChapterLevel(int chapterLevel) {
		mChapterLevel = chapterLevel;
	}
}
