package com.gallabex.cmnobject.vo;

import android.view.View;

import java.io.Serializable;

/**
 * A row of SimpleTableAdapter: a label and either a text value or a view shown in its place. The
 * view is not serialized.
 */
public class SimpleTableItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;
	private String mValue;
	private transient View mValueView;

	public SimpleTableItem(String id, String name, String value) {
		mId = id;
		mName = name;
		mValue = value;
	}

	public SimpleTableItem(String id, String name, View valueView) {
		mId = id;
		mName = name;
		mValueView = valueView;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public View getValueView() {
		return mValueView;
	}
}
