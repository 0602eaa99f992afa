/*
 * Serializable shelf entry with text fields, flags for selection, pdf presence and the
 * isRecommentQiKan flag, plus an arbitrary attached Object. cvtToSharedPrefsString packs a subset
 * of these into a string-keyed HashMap and hands it to ConvertOpt for encoding.
 * cvtFromSharedPrefsString reverses that through ConvertOpt.getInstance() again, so the key names
 * in both methods must stay identical. Content, ISBN, publisher and the attached Object are not
 * part of that map and come back at their defaults after a round trip.
 */
package com.telrofen.vo.bookshelf;

import com.gallabex.cmnobject.bll.func.ConvertOpt;

import java.io.Serializable;
import java.util.HashMap;

public class ShelfInfo implements Serializable {
	private String mId = "";
	private String mName = "";
	private String mParentName = "";
	private String mAuthor = "";
	private String mISBN = "";
	private String mPublish = "";

	private String mContent = "";
	private String mCoverPath = "";

	/**
	 * bSelected is written by the shared-prefs conversion, so a selection survives a round trip.
	 */
	private boolean bSelected = false;
	
	private String mPdfUrl = "";
	private String mPdfPath = "";
	private String mBh = "";
	private boolean bPdfExisted = false;
	private String mSize = "";

	/**
	 * mObject is held only in memory; mObjectString is the form that the shared-prefs conversion
	 * carries.
	 */
	private Object mObject = null;
	private String mObjectString = "";

	private boolean isRecommentQiKan = false;
	public boolean isRecommentQiKan() {
		return isRecommentQiKan;
	}

	public void setIsRecommentQiKan(boolean isRecommentQiKan) {
		this.isRecommentQiKan = isRecommentQiKan;
	}

	public String getBh() {
		return mBh;
	}

	public void setBh(String mBh) {
		this.mBh = mBh;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String size) {
		this.mSize = size;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getISBN() {
		return mISBN;
	}

	public void setISBN(String mISBN) {
		this.mISBN = mISBN;
	}

	public String getPublish() {
		return mPublish;
	}

	public void setPublish(String mPublish) {
		this.mPublish = mPublish;
	}

	public ShelfInfo() {
	}

	/**
	 * Sets only the id; every other field keeps its initialiser default.
	 */
	public ShelfInfo(String id) {
		this.setId(id);
	}

	public ShelfInfo(String id, String name, String parentname, String author,
			String coverpath) {
		this.setId(id);
		this.setName(name);
		this.setParentName(parentname);
		this.setAuthor(author);
		this.setCoverPath(coverpath);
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

	public String getParentName() {
		return mParentName;
	}

	public void setParentName(String parentName) {
		this.mParentName = parentName;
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

	public boolean isSelected() {
		return bSelected;
	}

	public void setSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}

	public String getPdfUrl() {
		return mPdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.mPdfUrl = pdfUrl;
	}

	public String getPdfPath() {
		return mPdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.mPdfPath = pdfPath;
	}

	public boolean isPdfExisted() {
		return bPdfExisted;
	}

	public void setPdfExisted(boolean bExisted) {
		bPdfExisted = bExisted;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object mObject) {
		this.mObject = mObject;
	}

	public String getObjectString() {
		return mObjectString;
	}

	public void setObjectString(String objectString) {
		this.mObjectString = objectString;
	}

	/**
	 * Booleans are written as "1" or "0", so a selected entry with no pdf gives bSelected "1" and
	 * bPdfExisted "0". String fields go in as they are, so a field set to null is put into the map
	 * as null.
	 */
	public String cvtToSharedPrefsString() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", this.getId());
		map.put("name", this.getName());
		map.put("parentName", this.getParentName());
		// The cover path key is "mCoverPath", unlike the other plain keys; the reader uses the
		// same spelling.
		map.put("mCoverPath", this.getCoverPath());
		map.put("bh", this.getBh());
		map.put("author", this.getAuthor());
		map.put("pdfurl", this.getPdfUrl());
		map.put("pdfpath", this.getPdfPath());
		map.put("objstring", this.getObjectString());
		map.put("size", this.getSize());
		if (this.isRecommentQiKan()) {
			map.put("bRecomment", "1");
		} else {
			map.put("bRecomment", "0");
		}
		if (this.isSelected()) {
			map.put("bSelected", "1");
		} else {
			map.put("bSelected", "0");
		}
		if (this.isPdfExisted()) {
			map.put("bPdfExisted", "1");
		} else {
			map.put("bPdfExisted", "0");
		}
		// The encoded format is whatever ConvertOpt produces; cvtFromSharedPrefsString depends on
		// its matching decoder.
		return ConvertOpt.getInstance().convertHashMapToString(map);
	}

	/**
	 * Each string setter receives map.get directly, so a key absent from the decoded map sets that
	 * field to null rather than leaving the empty-string default.
	 */
	public static ShelfInfo cvtFromSharedPrefsString(String s) {
		HashMap<String, String> map = ConvertOpt.getInstance()
				.convertHashMapFromString(s);
		ShelfInfo info = new ShelfInfo();
		info.setId(map.get("id"));
		info.setName(map.get("name"));
		info.setParentName(map.get("parentName"));
		info.setCoverPath(map.get("mCoverPath"));
		info.setAuthor(map.get("author"));
		info.setBh(map.get("bh"));
		info.setPdfUrl(map.get("pdfurl"));
		info.setPdfPath(map.get("pdfpath"));
		info.setObjectString(map.get("objstring"));
		info.setSize(map.get("size"));
		// For each flag, a missing key or "0" gives false and "1" gives true. Any other value also
		// ends as false, because the fresh object already starts false.
		if (map.containsKey("bRecomment")) {
			if (map.get("bRecomment").equals("1")) {
				info.setIsRecommentQiKan(true);
			} else if (map.get("bRecomment").equals("0")) {
				info.setIsRecommentQiKan(false);
			}
		} else {
			info.setIsRecommentQiKan(false);
		}
		if (map.containsKey("bSelected")) {
			if (map.get("bSelected").equals("1")) {
				info.setSelected(true);
			} else if (map.get("bSelected").equals("0")) {
				info.setSelected(false);
			}
		} else {
			info.setSelected(false);
		}
        if (map.containsKey("bPdfExisted")) {
            if (map.get("bPdfExisted").equals("1")) {
                info.setPdfExisted(true);
            } else if (map.get("bPdfExisted").equals("0")) {
                info.setPdfExisted(false);
            }
        } else {
            info.setPdfExisted(false);
        }
		return info;
	}
}
