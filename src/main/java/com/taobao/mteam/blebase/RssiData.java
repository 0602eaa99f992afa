package com.taobao.mteam.blebase;

/**
 *  Rssi数据结构
 */
public class RssiData {
	
	/**
	 * Package-private fields, read and written directly inside the package.
	 */
	double rssi;			// rssi信号强度
	long time;			// rssi记录的时间，用来删除老的数据
	
}
