/*
 * Process-wide wrapper around the Sensoro beacon manager. The first getInstance call fixes the
 * context through the constructor, and later context arguments are ignored unless initSensoro is
 * called again. startSensoro starts the scanning service only when Bluetooth is already on.
 */
package com.telrofen.indoormap.ibencon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sensoro.cloud.SensoroManager;

public class SensoroOpt {
	/**
	 * Request code for the enable-Bluetooth prompt, so the activity's result callback can
	 * recognise the reply.
	 */
	private int REQUEST_ENABLE_BT = 1;
	private static SensoroOpt sInstance = null;

	private Context mContext = null;
	private SensoroManager mSensoroManager = null;

	private SensoroOpt(Context context) {
		initSensoro(context);
	}

	public static synchronized SensoroOpt getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SensoroOpt(context);
		}
		return sInstance;
	}

	public SensoroManager getSensoroManager() {
		return mSensoroManager;
	}

	public void initSensoro(Context context) {
		mContext = context;
		mSensoroManager = SensoroManager.getInstance(context);
		mSensoroManager.setCloudServiceEnable(true);
	}

	public void startSensoro() {

		try {
			if (mSensoroManager !=null){
				// When Bluetooth is off, a prompt appears only if the context is an Activity, and
				// either way the service is not started on this call.
				if (!mSensoroManager.isBluetoothEnabled()) {
					Intent mIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);

					if (mContext instanceof Activity) {
						Activity mActivity = (Activity) mContext;
						mActivity
								.startActivityForResult(mIntent, REQUEST_ENABLE_BT);
					}
				} else {
					mSensoroManager.setCloudServiceEnable(true);
					mSensoroManager.startService();
				}
			}
		} catch (Exception e) {
			Log.e("SensoroOpt", "startSensoro failed", e);
		}

	}

	public void stopSensoro() {
		if (mSensoroManager != null) {
			mSensoroManager.stopService();
		}
	}
}
