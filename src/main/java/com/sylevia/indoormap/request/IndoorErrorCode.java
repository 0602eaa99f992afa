/*
 * Holds the integer status codes that the request code returns and passes to IndoorDataCallBack.
 * Client-side errors are CLIENT_ERR_BASE_NUM (10000) plus an offset, and the data-state codes 500,
 * 600 and 700 sit well below that range, so the two groups cannot collide.
 */
package com.sylevia.indoormap.request;

public class IndoorErrorCode {
	/** 失败 **/
	public static final int FAILURE = 2;

	/** 成功 **/
	public static final int SUCCESS = 1;

	/**
	 * Equals SUCCESS (1); OnResponseDataParse returns it when a Building is parsed.
	 */
	public static final int TRUE = 1;

	public static final int FALSE = 0;

	/** 客户端错误从10000开始 **/
	public static final int CLIENT_ERR_BASE_NUM = 10000;

	/** HTTP连接错误10012 **/
	public static final int CLIENT_ERR_HTTP = CLIENT_ERR_BASE_NUM + 12;

    /** 解数据错误 **/
	public static final int CLIENT_ERR_PARSE = CLIENT_ERR_BASE_NUM + 11;
	
	
	/** http请求返回是null的数据 **/
	public static final int CLIENT_ERR_HTTP_DATA_NULL = CLIENT_ERR_BASE_NUM + 21;
	
	/** 服务器错误**/
	public static final int CLIENT_ERR_SERVER = 10022;
	
	/** indooBuilding解析错误 **/
	public static final int CLIENT_ERR_INDOOR_DATA_PARSE = CLIENT_ERR_BASE_NUM + 18;

	

	/** indooBuilding建立连接错误 **/
	public static final int CLIENT_ERR_HTTP_CREATE = CLIENT_ERR_BASE_NUM + 15;
	
	/** indooBuilding链接服务器错误 **/
	public static final int CLIENT_ERR_HTTP_CONNECT = CLIENT_ERR_BASE_NUM + 16;
	
	/** indoorBuilding建筑解析返回空错误 **/
	public static final int CLIENT_NULL_INDOOR_BUILDING = CLIENT_ERR_BASE_NUM + 20;
 
	
	/** Http* 访问返回值为空**/
	public static final int CLIENT_NULL_RET = CLIENT_ERR_BASE_NUM +1;

    /**解析indoorbuilding文件格式损坏*/
	public static final int CLIENT_ERR_INDOOR_FORMAT_PARSE = CLIENT_ERR_BASE_NUM +19;

	/** 缓存数据错误 **/
    public static final int INDOOR_ERR_CACHE_DATA = 600;

	/** 没有新数据 **/
	public static final int INDOOR_NO_NEW_DATA = 500;
	
	/**没有数据*/
	public static final int INDOOR_NO_DATA = 700;
	
	

}
