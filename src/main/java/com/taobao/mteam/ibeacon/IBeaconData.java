/*
 * Per-beacon string key-value data with a dirty flag, latitude and longitude, and a sync that
 * takes an IBeaconDataNotifier.
 */
package com.taobao.mteam.ibeacon;

public interface IBeaconData {
	boolean isDirty();

	String get(String key);

	void set(String key, String value);

	void sync(IBeaconDataNotifier notifier);
	
	Double getLatitude();
	
	Double getLongitude();
	
	void setLatitude(Double latitude);
	
	void setLongitude(Double longitude);
}
