/*
 * Wraps the list of format-3 search categories; the constructor stores the given list and the
 * getter returns it.
 */
package com.sylevia.indoormap.sdk.binary.v3;

import java.util.List;

/**
 * The search categories of format 3.
 */
public class Classfy {
	private List<ClassInfo> mClassInfoList;

	public Classfy(List<ClassInfo> classInfoList) {
		mClassInfoList = classInfoList;
	}

	public List<ClassInfo> getClassInfoList() {
		return mClassInfoList;
	}
}
