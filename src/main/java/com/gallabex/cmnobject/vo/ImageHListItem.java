package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/**
 * A cell of ImageHListAdapter: a name, a description and the image, taken from imagePath ("" for
 * none, downloaded from imageUrl by ImageHListView), else from imageResId.
 */
public class ImageHListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mName;
	private String mDescribe;
	private String mImageUrl;
	private String mImagePath;
	private int mImageResId;

	public ImageHListItem(String name, String describe, String imageUrl, String imagePath, int imageResId) {
		mName = name;
		mDescribe = describe;
		mImageUrl = imageUrl;
		mImagePath = imagePath;
		mImageResId = imageResId;
	}

	public String getName() {
		return mName;
	}

	public String getDescribe() {
		return mDescribe;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public int getImageResId() {
		return mImageResId;
	}
}
