/*
 * Listener for BleLocationManager; onLocationChanged receives each non-null update on the main
 * thread.
 */
package com.taobao.mteam.blelocater;

import com.taobao.mteam.blelocater.service.LocationData;

public interface BleLocationNotify {
	void onLocationChanged(LocationData locationData);
	void updateDataRequired(final String filePath, final int dataVersion, final BleLocationManager bleLocationManager);
}
