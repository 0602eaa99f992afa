/*
 * Holds one selectable database entry. The constructor fixes its id, type id and name, which have
 * no setters, while the selection flag starts false and is the only state that changes, through
 * setIsCheck.
 */
package com.telrofen.vo.resource;

import java.io.Serializable;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 文献数据库信息（get_doc_search 的 db_id、type_id、title）
 */
public class DBInfo implements Serializable {
	private String mId = "";
	private String mTypeId = "";
	private String mName = "";
	private boolean bCheck = false;// 选择状态

	public DBInfo(String id, String typeId, String name) {
		mId = id;
		mTypeId = typeId;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getTypeId() {
		return mTypeId;
	}

	public String getName() {
		return mName;
	}

	public boolean isCheck() {
		return bCheck;
	}

	public void setIsCheck(boolean check) {
		bCheck = check;
	}
}
