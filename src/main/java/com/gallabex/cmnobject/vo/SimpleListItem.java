/*
 * Keeps one list row's state in plain mutable fields, each starting at a default ("" or false), so
 * the no-argument constructor gives an unchecked, uncollected row with an empty id and name.
 */
package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/**
 * A row of SimpleListAdapter: an id, the text shown, and the check and collect marks.
 */
public class SimpleListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId = "";
	private String mDisplayName = "";
	private boolean bCheckState = false;
	private boolean bCollectState = false;

	public SimpleListItem() {
	}

	public SimpleListItem(String id, String displayName) {
		// The two- and three-argument constructors both pass through the four-argument one,
		// leaving the missing marks false.
		this(id, displayName, false, false);
	}

	public SimpleListItem(String id, String displayName, boolean checkState) {
		this(id, displayName, checkState, false);
	}

	/**
	 * Unlike the field defaults, a null id or name passed here is stored as it is, and the getters
	 * then return null.
	 */
	public SimpleListItem(String id, String displayName, boolean checkState, boolean collectState) {
		mId = id;
		mDisplayName = displayName;
		bCheckState = checkState;
		bCollectState = collectState;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public boolean getCheckState() {
		return bCheckState;
	}

	public void setCheckState(boolean checkState) {
		bCheckState = checkState;
	}

	public boolean getCollectState() {
		return bCollectState;
	}

	public void setCollectState(boolean collectState) {
		bCollectState = collectState;
	}
}
