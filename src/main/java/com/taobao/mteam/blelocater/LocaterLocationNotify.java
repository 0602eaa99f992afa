package com.taobao.mteam.blelocater;

import com.taobao.mteam.blelocater.service.LocationData;

/**
 * Listener passed to LocaterPacageManager.startLocating; onLocationChanged is called on the
 * manager's worker thread.
 */
public interface LocaterLocationNotify {
	void onLocationChanged(LocationData locationData);
}
