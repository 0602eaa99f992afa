/*
 * Stand-in for the Sensoro beacon SDK's manager (a device SDK, not rebuilt). It holds the
 * listener that the app sets and, while started, reports to it the beacons that the device
 * (here: whoever drives the stand-in) hands to onBeacons.
 */
package com.sensoro.cloud;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.sensoro.beacon.kit.Beacon;
import com.sensoro.beacon.kit.BeaconManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SensoroManager {
	private static SensoroManager sInstance;
	private BeaconManagerListener listener;
	private boolean started;
	private final Map<String, Beacon> seen = new HashMap<String, Beacon>();

	public static synchronized SensoroManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SensoroManager();
		}
		return sInstance;
	}

	public void setCloudServiceEnable(boolean enable) {
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void setBeaconManagerListener(BeaconManagerListener listener) {
		this.listener = listener;
	}

	public void startService() throws Exception {
		started = true;
	}

	public void stopService() {
		started = false;
		seen.clear();
	}

	/** One scan's beacons, as the device reports them: new ones, gone ones, then the update. */
	public void onBeacons(ArrayList<Beacon> beacons) {
		if (!started || listener == null) {
			return;
		}
		Map<String, Beacon> now = new HashMap<String, Beacon>();
		for (Beacon beacon : beacons) {
			now.put(beacon.getSerialNumber(), beacon);
			if (!seen.containsKey(beacon.getSerialNumber())) {
				listener.onNewBeacon(beacon);
			}
		}
		for (Beacon old : seen.values()) {
			if (!now.containsKey(old.getSerialNumber())) {
				listener.onGoneBeacon(old);
			}
		}
		seen.clear();
		seen.putAll(now);
		listener.onUpdateBeacon(beacons);
	}
}
