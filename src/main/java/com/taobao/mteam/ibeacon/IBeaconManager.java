package com.taobao.mteam.ibeacon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.taobao.mteam.ibeacon.service.IBeaconService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton through which consumers bind the scanning IBeaconService and range and monitor
 * regions. The service hands every iBeacon advert to onIBeaconScanned and closes each scan
 * cycle (about one second) with onScanCycle, which reports the beacons of each ranged region
 * and the entry into, or exit from, each monitored region (monitoring first, so an entered region is
 * already known when its beacons are ranged).
 */
public class IBeaconManager {
	/** A monitored region is left when none of its beacons was seen for this long (ms). */
	private static final long EXIT_PERIOD = 10 * 1000;

	private static IBeaconManager sInstance;

	private final Map<IBeaconConsumer, ServiceConnection> mConsumers = new HashMap<IBeaconConsumer, ServiceConnection>();
	private final List<Region> mRangedRegions = new ArrayList<Region>();
	/** Monitored regions with the time their last beacon was seen, 0 while outside. */
	private final Map<Region, Long> mMonitoredRegions = new LinkedHashMap<Region, Long>();
	private final Map<String, IBeacon> mScanned = new LinkedHashMap<String, IBeacon>();
	private RangeNotifier mRangeNotifier;
	private MonitorNotifier mMonitorNotifier;

	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (sInstance == null) {
			sInstance = new IBeaconManager();
		}
		return sInstance;
	}

	public void bind(final IBeaconConsumer consumer) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				consumer.onIBeaconServiceConnect();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		mConsumers.put(consumer, connection);
		consumer.bindService(new Intent(consumer.getApplicationContext(), IBeaconService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	public void unBind(IBeaconConsumer consumer) {
		ServiceConnection connection = mConsumers.remove(consumer);
		if (connection != null) {
			consumer.unbindService(connection);
		}
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		mRangeNotifier = notifier;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		mMonitorNotifier = notifier;
	}

	public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
		mRangedRegions.remove(region);
		mRangedRegions.add(region);
	}

	public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		mRangedRegions.remove(region);
	}

	public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		mMonitoredRegions.put(region, 0L);
	}

	/** Keeps the latest advert of each beacon until the cycle ends. */
	public synchronized void onIBeaconScanned(IBeacon iBeacon) {
		mScanned.put(iBeacon.getProximityUuid() + ":" + iBeacon.getMajor() + ":" + iBeacon.getMinor(), iBeacon);
	}

	public synchronized void onScanCycle(long now) {
		for (Map.Entry<Region, Long> entry : mMonitoredRegions.entrySet()) {
			Region region = entry.getKey();
			boolean inside = entry.getValue() > 0;
			if (!matching(region).isEmpty()) {
				entry.setValue(now);
				if (!inside && mMonitorNotifier != null) {
					mMonitorNotifier.didEnterRegion(region);
					mMonitorNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
				}
			} else if (inside && now - entry.getValue() > EXIT_PERIOD) {
				entry.setValue(0L);
				if (mMonitorNotifier != null) {
					mMonitorNotifier.didExitRegion(region);
					mMonitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
				}
			}
		}
		for (Region region : mRangedRegions) {
			List<IBeacon> inRegion = matching(region);
			if (mRangeNotifier != null) {
				mRangeNotifier.didRangeBeaconsInRegion(inRegion, region);
			}
		}
		mScanned.clear();
	}

	private List<IBeacon> matching(Region region) {
		List<IBeacon> inRegion = new ArrayList<IBeacon>();
		for (IBeacon iBeacon : mScanned.values()) {
			if (region.matchesIBeacon(iBeacon)) {
				inRegion.add(iBeacon);
			}
		}
		return inRegion;
	}
}
