/*
 * Plain serializable record for one indoor search hit that callers read and write through public
 * fields, with isFromSearchPubBack starting false.
 */
package com.telrofen.indoormap.view;

import java.io.Serializable;

public class IndoorSearchResult implements Serializable {
	private static final long serialVersionUID = 1L;
	//商品本来の名称
	public String mName;
	//商品のアドレス
	public String mAddress;
	//検索用ID
	public String mFindId;
	//商品があるフロア
	public int mFloor;
	public String mNaviId;
	//商品のブランドID
	public String mBrandId;
	public String mSndtType;
	//公共施設の時、trueとなる
	public boolean isFromSearchPubBack = false;
}
