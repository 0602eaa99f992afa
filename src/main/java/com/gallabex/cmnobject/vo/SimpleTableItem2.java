/*
 * Holds an id, a name and a value that are set once in the constructor and only read after that,
 * since there are no setters and, unlike SimpleTableItem, no view field.
 */
package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/**
 * A row of SimpleTableAdapter2: a label and a text value.
 */
public class SimpleTableItem2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;
	private String mValue;

	public SimpleTableItem2(String id, String name, String value) {
		mId = id;
		mName = name;
		mValue = value;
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
}
