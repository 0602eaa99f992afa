package com.taobao.mteam.blelocater;

import com.taobao.mteam.blelocater.service.LocationData;

/**
 * Type accepted by stopLocating, whose listener set holds BleLocationNotify objects.
 */
public interface LocaterLocationNotify {
	void onLocationChanged(LocationData locationData);
}
