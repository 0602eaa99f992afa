/*
 * Runs Bluetooth LE scanning in a bound service and drives the IBeaconManager's scan cycles from a
 * main-looper timer. onCreate starts the scan and schedules the first cycle. Each cycle retries
 * starting the scan, tells the manager to close the cycle with the elapsed-realtime clock, and
 * reposts itself, until onDestroy removes the callback and stops the scan. Between cycles the scan
 * callback feeds each device's rssi to LocalRssiDataMap and each parsed iBeacon to the manager.
 */
package com.taobao.mteam.ibeacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.taobao.mteam.blebase.LocalRssiDataMap;
import com.taobao.mteam.ibeacon.IBeacon;
import com.taobao.mteam.ibeacon.IBeaconManager;

/**
 * The scanning service that IBeaconManager.bind reaches. While it runs it scans Bluetooth LE
 * adverts: each result's rssi goes to LocalRssiDataMap under the device address without colons,
 * each iBeacon advert to the IBeaconManager, which closes a scan cycle every SCAN_PERIOD.
 */
public class IBeaconService extends Service {
    private static final long SCAN_PERIOD = 1000;

    /**
     * Bound to the main looper, so every scan cycle runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result is recorded, iBeacon or not, keyed by its address with the colons
            // stripped.
            LocalRssiDataMap.getInstance().addDeviceRssi(result.getDevice().getAddress().replace(":", ""),
                    (double) result.getRssi());
            // A result without a scan record is not parsed; fromScanData also returns null for
            // records that are no iBeacon advert.
            IBeacon iBeacon = result.getScanRecord() == null ? null
                    : IBeacon.fromScanData(result.getScanRecord().getBytes(), result.getRssi());
            if (iBeacon != null) {
                IBeaconManager.getInstanceForApplication(IBeaconService.this).onIBeaconScanned(iBeacon);
            }
        }
    };

    private final Runnable mScanCycle = new Runnable() {
        @Override
        public void run() {
            // Bluetooth may still be turning on when the service starts.
            startScan();
            // elapsedRealtime does not jump with wall-clock changes, so the manager's ten-second
            // exit check measures real elapsed time.
            IBeaconManager.getInstanceForApplication(IBeaconService.this).onScanCycle(SystemClock.elapsedRealtime());
            mHandler.postDelayed(this, SCAN_PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startScan();
        mHandler.postDelayed(mScanCycle, SCAN_PERIOD);
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // mScanner stays null until a scan has started, so later calls do nothing once scanning
        // runs; a disabled or absent adapter leaves it null for the next cycle to retry.
        if (mScanner == null && adapter != null && adapter.isEnabled()) {
            mScanner = adapter.getBluetoothLeScanner();
            if (mScanner != null) {
                mScanner.startScan(mScanCallback);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder carries no interface; binding only creates the service and triggers the
        // consumer's connect callback.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        // Removing the pending cycle ends the repost chain, which would otherwise keep running
        // after the service is destroyed.
        mHandler.removeCallbacks(mScanCycle);
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        super.onDestroy();
    }
}
