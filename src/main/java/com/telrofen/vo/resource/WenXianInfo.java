package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 文献或论文列表的一项（get_doc_search_detail 的 content 项）
 */
public class WenXianInfo implements Serializable {
	private String mArtid = "";
	private String mTitle = "";
	private String mKname = "";
	private String mQi = "";
	private String mContentType = "";
	private String mRecord = "";
	private String mAuthor = "";
	private String mKeywords = "";
	private String mPdf = "";
	private String mUrl = "";
	private String mAbs = "";
	private boolean bSelected = false;// 选择状态

	public WenXianInfo(String artid, String title, String kname, String qi, String contentType, String record,
			String author, String keywords, String pdf, String url, String abs, boolean selected) {
		mArtid = artid;
		mTitle = title;
		mKname = kname;
		mQi = qi;
		mContentType = contentType;
		mRecord = record;
		mAuthor = author == null ? "" : author;
		mKeywords = keywords;
		mPdf = pdf;
		mUrl = url;
		mAbs = abs;
		bSelected = selected;
	}

	public String getArtid() {
		return mArtid;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getKname() {
		return mKname;
	}

	public String getQi() {
		return mQi;
	}

	public String getContent_type() {
		return mContentType;
	}

	public String getRecord() {
		return mRecord;
	}

	public String getAuthor() {
		return mAuthor;
	}
}
