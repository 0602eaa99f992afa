/*
 * Stores one item of a favourites folder and converts it to and from a single string for
 * SharedPreferences. cvtToSharedPrefsString puts the six fields into a HashMap under fixed keys
 * and hands it to ConvertOpt for encoding. cvtFromSharedPrefsString reverses this and reads each
 * key back into a new bean. The keys must stay identical in both methods, or stored strings will
 * no longer restore.
 */
package com.telrofen.vo.resource;

import com.gallabex.cmnobject.bll.func.ConvertOpt;

import java.io.Serializable;
import java.util.HashMap;

/**
 * name: 安卓智慧图书馆
 * 
 * @description 该类是SharedPreferences收藏夹中的数据类型信息。
 * 				该信息与具体的某个收藏夹相关联
 */
public class CollectBookTypeBean implements Serializable{

	//主键
	private String id = "";			
	
	//收藏夹id
	private String sub_id = "";		
	
	//收藏夹名
	private String sub_name = "";	
	
	//用户名
	private String username = "";	
	
	//类型
	private String bh = "";			
	
	//对象
	private String mObjectString = "";	
	

	public String getObjectString() {
		return mObjectString;
	}

	public void setObjectString(String objectString) {
		this.mObjectString = objectString;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	/**
	 * 功能：将 CollectBookTypeBean 对象转化为字符串
	 * 
	 * 注意，该方法中的字符串将被存储在SharedPreferences本地文件中
	 */
	public String cvtToSharedPrefsString(){
		HashMap map = new HashMap();
		
		map.put("id", getId());
		map.put("sub_id", getSub_id());
		map.put("sub_name", getSub_name());
		map.put("username", getUsername());
		map.put("bh", getBh());
		// The object string goes under the key "objstring", not its field name; the restoring
		// method must read that same key.
		map.put("objstring", getObjectString());
			
		return ConvertOpt.getInstance().convertHashMapToString(map);
	}
	
	/**
	 * 功能：从字符串中还原 CollectBookTypeBean 对象
	 */
	public static CollectBookTypeBean cvtFromSharedPrefsString(String str){
		HashMap map = ConvertOpt.getInstance().convertHashMapFromString(str);
		
		CollectBookTypeBean bean = new CollectBookTypeBean();
		// Each value is cast to String. A key missing from the map gives null, so that field
		// becomes null instead of its empty default.
		bean.setId((String)map.get("id"));
		bean.setSub_id((String)map.get("sub_id"));
		bean.setSub_name((String)map.get("sub_name"));
		bean.setUsername((String)map.get("username"));
		bean.setBh((String)map.get("bh"));
		bean.setObjectString((String)map.get("objstring"));
		
		return bean;
	}
}
