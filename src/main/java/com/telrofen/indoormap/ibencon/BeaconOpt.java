/*
 * Picks the nearest known beacon from successive scans and announces changes by broadcast.
 * initBeacon stores the context, initializes the Sensoro wrapper and registers the listener. Each
 * scan keeps only beacons listed in the map beacon list held in DataStoreOpt, shifts three
 * per-scan maps, and scores beacons seen in all three by summing their scaled distances. A winner
 * broadcasts its MapBenconInfo, and losing the current beacon clears it and broadcasts that too.
 */
package com.telrofen.indoormap.ibencon;

import android.content.Context;
import android.content.Intent;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.sensoro.beacon.kit.Beacon;
import com.sensoro.beacon.kit.BeaconManagerListener;
import com.telrofen.indoormap.IndoorMapDefines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeaconOpt {

	private static BeaconOpt sInstance = null;

	private Context mContext = null;
	/**
	 * Latest scan, keyed by serial; the second and third maps hold the two scans before it.
	 */
	private HashMap<String, Beacon> mFirstBeaconHashMap;
	private HashMap<String, Beacon> mSecondBeaconHashMap;
	private HashMap<String, Beacon> mThirdBeaconHashMap;
	private Beacon mCurrentBeacon = null;
	/**
	 * Score of the current beacon at the moment it was chosen; it is not refreshed on later scans,
	 * so a rival is measured against this stored value.
	 */
	private int mCurrentBeaconDistance = -1;

	private BeaconOpt() {
		mFirstBeaconHashMap = new HashMap<String, Beacon>();
		mSecondBeaconHashMap = new HashMap<String, Beacon>();
		mThirdBeaconHashMap = new HashMap<String, Beacon>();
	}

	public static synchronized BeaconOpt getInstance() {
		if (sInstance == null) {
			sInstance = new BeaconOpt();
		}
		return sInstance;
	}

	/**
	 * On the first SensoroOpt.getInstance call the constructor already runs initSensoro, so it
	 * runs twice then; later calls rebind the singleton to this context.
	 */
	public void initBeacon(Context context) {
		mContext = context;
		SensoroOpt.getInstance(mContext).initSensoro(mContext);
		startSensoroService();
	}

	public void startSensoroService() {

		LogUtil.logI("kaishi");
		SensoroOpt.getInstance(mContext).getSensoroManager().setBeaconManagerListener(mBeaconManagerListener);

		try {
			SensoroOpt.getInstance(mContext).startSensoro();
			LogUtil.logI("kaishi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BeaconManagerListener mBeaconManagerListener = new BeaconManagerListener() {

		@Override
		public void onUpdateBeacon(ArrayList<Beacon> beacons) {
			List<MapBenconInfo> list = (ArrayList<MapBenconInfo>) DataStoreOpt.getInstance().getDataStore(IndoorMapDefines.DataStoreId_MapBeaconList);
			// Without a beacon list the scan is dropped before the maps shift, so the three
			// windows keep their earlier content.
			if (list == null) {
				return;
			}
			// keep the last three scans; only beacons seen in all three are candidates
			mThirdBeaconHashMap.clear();
			mThirdBeaconHashMap.putAll(mSecondBeaconHashMap);
			mSecondBeaconHashMap.clear();
			mSecondBeaconHashMap.putAll(mFirstBeaconHashMap);
			mFirstBeaconHashMap.clear();
			for (Beacon beacon : beacons) {
				boolean bIsBeaconExist = false;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getSn().equals(beacon.getSerialNumber())) {
						bIsBeaconExist = true;
						break;
					}
				}
				if (bIsBeaconExist) {
					mFirstBeaconHashMap.put(beacon.getSerialNumber(), beacon);
				}
			}
			int nMinimumDistance = -1;
			String minimumsn = "";
			for (String sn : mFirstBeaconHashMap.keySet()) {
				if (mSecondBeaconHashMap.containsKey(sn) && mThirdBeaconHashMap.containsKey(sn)) {
					// Example: accuracies of 1.2, 1.5 and 0.9 scale to 120, 150 and 90, a score of
					// 360; the strict comparison keeps the first of tied serials in map iteration
					// order.
					int nCurrentDistance = (getDistance(mFirstBeaconHashMap.get(sn))
							+ getDistance(mSecondBeaconHashMap.get(sn)) + getDistance(mThirdBeaconHashMap.get(sn)));
					if (nMinimumDistance == -1) {
						nMinimumDistance = nCurrentDistance;
						minimumsn = sn;
					} else if (nCurrentDistance < nMinimumDistance) {
						nMinimumDistance = nCurrentDistance;
						minimumsn = sn;
					}
				}
			}
			boolean bIsNewBeacon = false;
			if (mCurrentBeacon == null) {
				bIsNewBeacon = true;
			} else if (!minimumsn.equals(getSerialNumber(mCurrentBeacon))) {
				// Example: against a stored score of 350 a rival scoring 300 takes over, but
				// against 500 a rival scoring 450 does not, since 450 is not under 400.
				if (mCurrentBeaconDistance > nMinimumDistance && nMinimumDistance < 400) {
					bIsNewBeacon = true;
				}
			}
			if (bIsNewBeacon) {
				for (int i = 0; i < list.size(); i++) {
					if (minimumsn.equals(list.get(i).getSn())) {
						// The stored beacon is taken from the oldest of the three scans, and each
						// list entry sharing the serial sends its own broadcast.
						mCurrentBeacon = mThirdBeaconHashMap.get(minimumsn);
						mCurrentBeaconDistance = nMinimumDistance;

						Intent intent = new Intent();
						intent.putExtra("BundleId_Normal",
								IndoorMapDefines.BroadcastReceiver_Beacon_New);
						intent.putExtra("BundleId_Parcelable", list.get(i));
						intent.setAction(IndoorMapDefines.BroadcastReceiver_Beacon);
						mContext.sendBroadcast(intent);
					}
				}
			}

		}

		@Override
		public void onNewBeacon(Beacon beacon) {
		}

		@Override
		public void onGoneBeacon(Beacon beacon) {
			String gonesn = getSerialNumber(beacon);
			if (mCurrentBeacon != null && gonesn.equals(getSerialNumber(mCurrentBeacon))) {
				// Removing it from all three maps means it must appear in three fresh scans before
				// it can be chosen again.
				mFirstBeaconHashMap.remove(gonesn);
				mSecondBeaconHashMap.remove(gonesn);
				mThirdBeaconHashMap.remove(gonesn);

				Intent intent = new Intent();
				intent.putExtra("BundleId_Normal",
						IndoorMapDefines.BroadcastReceiver_Beacon_Gone);
				// Unlike the new-beacon case, this extra carries the library's Beacon rather than
				// a MapBenconInfo.
				intent.putExtra("BundleId_Parcelable", mCurrentBeacon);
				intent.setAction(IndoorMapDefines.BroadcastReceiver_Beacon);
				mContext.sendBroadcast(intent);

				mCurrentBeacon = null;
				mCurrentBeaconDistance = -1;
			}
		}

	};

	/**
	 * Linear search returning the distance of the first entry with a matching serial, or -1 when
	 * none matches or the list is empty.
	 */
	public int getDistance(String sn, ArrayList<DeviceBenconInfo> list) {

		int nbeaconfilter = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSn().equals(sn)) {
				nbeaconfilter = list.get(i).getDistance();
				break;
			}
		}

		return nbeaconfilter;
	}

	private String getKey(Beacon beacon) {
		if (beacon == null) {
			return null;
		}
		return beacon.getProximityUUID() + beacon.getMajor() + beacon.getMinor() + beacon.getSerialNumber();
	}

	private String getSerialNumber(Beacon beacon) {
		return beacon.getSerialNumber();
	}

	/**
	 * The cast truncates toward zero, so an accuracy of 1.234 gives 123.
	 */
	private int getDistance(Beacon beacon) {
		return (int) ((beacon.getAccuracy()) * 100);
	}

	private int getRssi(Beacon beacon) {
		return beacon.getRssi();
	}
}
