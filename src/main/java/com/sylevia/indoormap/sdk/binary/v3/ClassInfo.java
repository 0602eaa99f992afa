/*
 * Holds one category, as a type string and a display name, plus a list of integer sub-type codes
 * that belong to it; the getters and setters read and replace the two strings, and the Add methods
 * grow the code list.
 */
package com.sylevia.indoormap.sdk.binary.v3;

import com.sylevia.indoormap.model.TypeData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClassInfo {

	public static int CLASSFY_TYPE_LENGTH = 8;
	public static int CLASSFY_NAME_LENGTH = 16;

	private String mClassfyType = null; // 大类型
	private String mClassfyName = null; // 大类名称
	/**
	 * Sub-type codes in insertion order; being an ArrayList, the same code can be stored more than
	 * once.
	 */
	private ArrayList<Integer> types;

	public ClassInfo() {
		mClassfyType = null;
		mClassfyName = null;
		types = new ArrayList<Integer>();
	}

	public ClassInfo(int type, String name) {
		// The int is kept as its decimal string, so 12 becomes "12".
		this.mClassfyType = "" + type;
		this.mClassfyName = name;
		this.types = new ArrayList<Integer>();
	}

	/**
	 * Takes the category type and name from the TypeData and seeds the code list with that same
	 * object's own type code.
	 */
	public ClassInfo(TypeData data) {
		this.mClassfyType = data.getIndoorType();
		this.mClassfyName = data.getIndoorTypeName();
		this.types = new ArrayList<Integer>();
		this.types.add(data.getType());
	}

	public ClassInfo(String type, String name) {
		this.mClassfyType = type;
		this.mClassfyName = name;
		this.types = new ArrayList<Integer>();
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it show up in this object.
	 */
	public List<Integer> getSubTypeList() {
		return this.types;
	}

	public void AddType(Integer type) {
		types.add(type);
	}

	/**
	 * Appends in the collection's iteration order; passing null throws NullPointerException from
	 * addAll.
	 */
	public void AddTypes(Collection<? extends Integer> types) {
		this.types.addAll(types);
	}

	public String getClassfyType() {
		return mClassfyType;
	}

	public void setClassfyType(String mClassfyType) {
		this.mClassfyType = mClassfyType;
	}

	public String getClassfyName() {
		return mClassfyName;
	}

	public void setClassfyName(String mClassfyName) {
		this.mClassfyName = mClassfyName;
	}
}
