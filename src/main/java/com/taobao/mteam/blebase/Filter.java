/*
 * Maps one rssi reading to a filtered value; LocalRssiDataMap keeps one instance per device
 * address.
 */
package com.taobao.mteam.blebase;

public interface Filter {
	public double doFilter(double rssi);
}
