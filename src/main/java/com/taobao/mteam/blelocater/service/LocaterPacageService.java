/*
 * Bound service running a timed locate loop that feeds WiFi scans as well as beacon RSSI into
 * LocalSearchMapImple, started from onBind rather than from the iBeacon connection. onBind takes
 * the fingerprint path sent by LocaterPacageManager and loads maps from it when present. init then
 * creates the pedometer, WiFi scanner and locate thread, and StartLoc begins the loop. Fixes go
 * back to the client Messenger registered with MSG_CLIENT_START_LOCATING, and StopLoc tears
 * everything down on destroy.
 */
package com.taobao.mteam.blelocater.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.mteam.blebase.LocalRssiDataMap;
import com.taobao.mteam.blebase.LocalSearchMapImple;
import com.taobao.mteam.blebase.Point;
import com.taobao.mteam.ibeacon.IBeacon;
import com.taobao.mteam.ibeacon.IBeaconConsumer;
import com.taobao.mteam.ibeacon.IBeaconManager;
import com.taobao.mteam.ibeacon.RangeNotifier;
import com.taobao.mteam.ibeacon.Region;
import com.taobao.mteam.pednav.PedNavigator;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * ble定位服务
 */
public class LocaterPacageService extends Service implements IBeaconConsumer {
    /**
     * Intent extra for the fingerprint file path; LocaterPacageManager sets it and onBind reads
     * it.
     */
    public static final String KEY_FINGERPRINT = "key_fingerprint";

    /**
     * Message codes also used by LocaterPacageManager to register and to recognise fixes.
     */
    public static final int MSG_CLIENT_START_LOCATING = 200;
    public static final int MSG_SERVER_UPDATE_LOCATION = 100;

    private static final String REGION_NAME = "Locating Ranging";
    private final int INTERVAL = 100;

    private static final class IncommingHandler extends Handler {
        private final WeakReference<LocaterPacageService> mService;

        private IncommingHandler(LocaterPacageService ble) {
            mService = new WeakReference<LocaterPacageService>(ble);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLIENT_START_LOCATING:
                    LocaterPacageService service = mService.get();
                    if (service != null) {
                        service.mClientMessenger = (Messenger) msg.obj;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final Messenger mMessenger = new Messenger(new IncommingHandler(this));
    private Messenger mClientMessenger;

    private String mFingerPrintFile;

    /**
     * ibeacon
     */
    private IBeaconManager mIBeaconManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Maps are loaded before init so the first locate pass already has them; an absent or
        // empty path skips loading.
        mFingerPrintFile = intent.getStringExtra(KEY_FINGERPRINT);
        if (!TextUtils.isEmpty(mFingerPrintFile)) {
            SetMapFile(mFingerPrintFile);
        }

        // Locating starts at bind time, whether or not the iBeacon service has connected yet.
        init();
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        mIBeaconManager = IBeaconManager.getInstanceForApplication(this);
        mIBeaconManager.bind(this);
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void init() {
        mPedNavigator = new PedNavigator(this, new PedNavigator.PedNavigatorListener() {
            @Override
            public void onLocationChanged(float mean, float sq, float variance, float stepThreshold,
                                          double swingRate) {
                mSteps++;
            }
        });
        // The WiFi scanner gets the application context before StartLoc calls Start on it.
        WifiScanActivity.GetInstance().Init(getApplicationContext());
        enablePedNavi();//开测

        HandlerThread locateThread = new HandlerThread("Locating Thread");
        locateThread.start();
        // mLocateHandler must be set before StartLoc posts the runnable.
        mLocateHandler = new Handler(locateThread.getLooper());
        mSteps = 0;

        StartLoc();
    }

    /**
     * 计步器是否使用
     */
    private boolean mUsingPedNavi = false;
    //计步器
    private PedNavigator mPedNavigator;

    private int mSteps = 0;

    /**
     * locater
     */
    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {

            // Logs thread ids on every pass, showing the loop runs on the Locating Thread.
            long current = Thread.currentThread().getId();
            long main = Looper.getMainLooper().getThread().getId();
            Log.v("LocaterPacageService", "current thread:" + current + "-main thread:" + main);

            long currentTime = System.currentTimeMillis();
            try {
                LocalSearchMapImple search = LocalSearchMapImple.getInstance(LocaterPacageService.this);
                // Beacon RSSI is pushed on the 22nd pass and then every 21 passes, since the
                // counter is reset before it is incremented.
                if (sQueryCount > UPDATE_RSSI_INTERVAL) {
                    sQueryCount = 0;
                    String rssiFinger = LocalRssiDataMap.getInstance().getRssiMap();
                    search.updateScan(rssiFinger);
                }

                // WiFi RSSI uses a shorter cycle: first on the 12th pass, then every 11 passes,
                // about 1.1 s at 100 ms; results of 5 characters or fewer are skipped.
                if (sQueryCountWifi > 10) {
                    sQueryCountWifi = 0;
                    String wifiFins = WifiScanActivity.GetInstance().GetScanResultsRSSI();
                    if (wifiFins.length() > 5) {
                        search.updateScan(wifiFins);
                    }
                }

                // Unlike the scan data, pressure is pushed on every pass when the sensor provides
                // it.
                if (mPedNavigator.isPressureAvailable()) {
                    search.updatePressure(mPedNavigator.getPressure());
                }
                search.updateStep(mSteps,mPedNavigator.getZRotation());

                sQueryCount++;
                sQueryCountWifi++;
                Point point = search.getBestPointIn("", mPedNavigator.getZRotation(), 1);
                // A missing point or one with a zero coordinate is not sent, and the next pass
                // waits a full INTERVAL.
                if (point == null || point.X == 0 || point.Y == 0) {
                    mLocateHandler.postDelayed(mLocateRunnable, INTERVAL);
                } else {
                    // Point.Y is passed as latitude and Point.X as longitude.
                    sendLocationgMessage(point.Y, point.X, point.layerId);
                    long timeSpent = System.currentTimeMillis() - currentTime;
                    // Work time is subtracted so passes start about INTERVAL apart, e.g. 130 ms of
                    // work clamps the delay to 0.
                    long timeLeft = INTERVAL - timeSpent;
                    if (timeLeft < 0) timeLeft = 0;
                    mLocateHandler.postDelayed(mLocateRunnable, timeLeft);
                }
            } catch (Exception e) {
                long timeSpent = System.currentTimeMillis() - currentTime;
                long timeLeft = INTERVAL - timeSpent;
                if (timeLeft < 0) {
                    timeLeft = 0;
                }
                mLocateHandler.postDelayed(mLocateRunnable, timeLeft);
            }
        }
    };

    private Handler mLocateHandler;
    static int UPDATE_RSSI_INTERVAL = 20; // 每UPDATE_RSSI_INTERVAL +1次更新一次rssi	100ms + 20 * 100ms =2.1s
    static int sQueryCount = 0;
    /**
     * Static like sQueryCount, so both counters carry over between service instances in the same
     * process.
     */
    static int sQueryCountWifi = 0;


    /**
     * 开启计步器
     */
    public synchronized void enablePedNavi() {
        // Repeat calls do nothing; pressure in the search is enabled only when the sensor reports
        // it.
        if (!mUsingPedNavi) {
            mPedNavigator.start();
            if (mPedNavigator.isPressureAvailable()) {
                LocalSearchMapImple search = LocalSearchMapImple.getInstance(LocaterPacageService.this);
                search.enablePressure();
            }

            mUsingPedNavi = true;
        }
    }

    /**
     * 关闭计步器
     */
    public synchronized void disablePedNavi() {
        if (mUsingPedNavi) {
            mPedNavigator.stop();
            mUsingPedNavi = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // StopLoc releases the beacons, pedometer, loop, WiFi scan and search together.
        StopLoc();
    }

    @Override
    public void onIBeaconServiceConnect() {
        // Ranged beacons are not handled here; the loop reads RSSI from LocalRssiDataMap.
        mIBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
            }
        });
        try {
            mIBeaconManager.startRangingBeaconsInRegion(new Region(REGION_NAME, null, null, null));
        } catch (RemoteException e) {
            Log.e("LocaterPacageService", "startRangingBeaconsInRegion failed", e);
        }

    }

    /**
     * Holds the most recent fix; each send uses a new instance.
     */
    private LocationData mLastLocation = new LocationData();

    /**
     * Passes the path unchanged to LocalSearchMapImple.LoadMaps.
     */
    private void SetMapFile(String path) {
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(LocaterPacageService.this);
        search.LoadMaps(path);
    }

    /**
     * Resets the step count, starts the search, queues the first pass immediately and starts WiFi
     * scanning.
     */
    private void StartLoc() {
        mSteps = 0;
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(LocaterPacageService.this);
        search.start();
        mLocateHandler.post(mLocateRunnable);
        WifiScanActivity.GetInstance().Start();
    }

    /**
     * Errors in the beacon, pedometer or looper teardown are caught, so WiFi scanning and the
     * search are still stopped afterwards.
     */
    private void StopLoc() {
        try {
            if (mIBeaconManager != null) {
                mIBeaconManager.stopRangingBeaconsInRegion(new Region(REGION_NAME, null, null, null));
                mIBeaconManager.unBind(this);
            }
            if (mPedNavigator != null) {
                mPedNavigator.stop();
            }
            mLocateHandler.removeCallbacks(mLocateRunnable);
            mLocateHandler.getLooper().quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiScanActivity.GetInstance().Stop();
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(LocaterPacageService.this);
        search.stop();
    }

    /**
     * Runs on the locate thread; with no client nothing is built, a zero coordinate is dropped,
     * and a failed send forgets the client until it registers again.
     */
    private synchronized void sendLocationgMessage(double lat, double lon, int layer) {
        if (mClientMessenger != null) {
            mLastLocation = new LocationData();
            mLastLocation.lat = lat;
            mLastLocation.lon = lon;
            mLastLocation.layer = layer;
            if (!mLastLocation.isValidData()) {
                return;
            }
            Message msg = Message.obtain(null, MSG_SERVER_UPDATE_LOCATION, mLastLocation);
            try {
                mClientMessenger.send(msg);
            } catch (Exception e) {
                mClientMessenger = null;
            }
        }

    }

}
