/*
 * Bound service that estimates a position from iBeacon RSSI, pressure and step counts and pushes
 * each fix to one registered client Messenger. onCreate binds the iBeacon manager. Once that
 * connects, ranging starts, the pedometer counts steps and a loop on its own HandlerThread queries
 * LocalSearchMapImple about every 100 ms. A client registers by sending MSG_CLIENT_START_LOCATING
 * with its Messenger in obj, and fixes with non-zero coordinates then go back as
 * MSG_SERVER_UPDATE_LOCATION. onDestroy stops ranging, the pedometer, the loop and the search.
 */
package com.taobao.mteam.blelocater.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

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
public class BleLocaterService extends Service implements IBeaconConsumer {
    public static final int MSG_CLIENT_START_LOCATING = 200;
    public static final int MSG_SERVER_UPDATE_LOCATION = 100;

    private static final String REGION_NAME = "Locating Ranging";
    /**
     * Target period of the locate loop in ms; each pass subtracts its own run time from it.
     */
    private final int INTERVAL = 100;

    /**
     * Uses the looper of the thread that constructs the service and holds the service only weakly,
     * so a registration arriving after the service is collected is dropped.
     */
    private static final class IncommingHandler extends Handler {
        private final WeakReference<BleLocaterService> mService;

        private IncommingHandler(BleLocaterService ble) {
            mService = new WeakReference<BleLocaterService>(ble);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLIENT_START_LOCATING:
                    BleLocaterService service = mService.get();
                    if (service != null) {
                        // Replaces any earlier client; only the latest Messenger receives fixes.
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

    /**
     * ibeacon
     */
    private IBeaconManager mIBeaconManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Locating does not start here but when the iBeacon service connects.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        mIBeaconManager = IBeaconManager.getInstanceForApplication(this);
        mIBeaconManager.bind(this);
        super.onCreate();
    }

    /**
     * locater
     */
    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            try {
                LocalSearchMapImple search = LocalSearchMapImple.getInstance(BleLocaterService.this);
                // RSSI and pressure are pushed only in batches: the counter first exceeds 20 on
                // the 22nd pass, is reset and incremented to 1, and exceeds 20 again 21 passes
                // later.
                if (sQueryCount > UPDATE_RSSI_INTERVAL) {
                    sQueryCount = 0;
                    String rssiFinger = LocalRssiDataMap.getInstance().getRssiMap();
                    search.updateScan(rssiFinger);
                    if (mPedNavigator.isPressureAvailable()) {
                        search.updatePressure(mPedNavigator.getPressure());
                    }
                }

                // Step count is cumulative since locating started and is passed with the current Z
                // rotation on each pass.
                search.updateStep(mSteps,mPedNavigator.getZRotation());

                sQueryCount++;
                Point point = search.getBestPointIn("", mPedNavigator.getZRotation(), 1);
                // A missing point or one with a zero coordinate is not sent, and the next pass
                // waits a full INTERVAL.
                if (point == null || point.X == 0 || point.Y == 0) {
                    mLocateHandler.postDelayed(mLocateRunnable, INTERVAL);
                } else {
                    // Point.Y is passed as latitude and Point.X as longitude.
                    sendLocationgMessage(point.Y,  point.X,point.layerId);
                    long timeSpent = System.currentTimeMillis() - currentTime;
                    // Subtracting this pass's run time keeps passes about INTERVAL apart: 30 ms of
                    // work gives a 70 ms delay, and overruns are clamped to 0.
                    long timeLeft = INTERVAL - timeSpent;
                    if (timeLeft < 0) timeLeft = 0;
                    mLocateHandler.postDelayed(mLocateRunnable, timeLeft);
                }
            } catch (Exception e) {
                // Any exception still reschedules the loop with the same timing rule, so one bad
                // pass does not stop locating.
                long timeSpent = System.currentTimeMillis() - currentTime;
                long timeLeft = INTERVAL - timeSpent;
                if (timeLeft < 0) {timeLeft = 0;}
                mLocateHandler.postDelayed(mLocateRunnable, timeLeft);
            }
        }
    };

    /**
     * A new instance is made for every send, so a delivered location is never changed afterwards.
     */
    private LocationData mLastLocation = new LocationData();

    /**
     * Runs on the locate thread. Nothing is built without a registered client, a zero lat or lon
     * is dropped, and a failed send forgets the client so no more fixes go out until it registers
     * again.
     */
    private synchronized void sendLocationgMessage(double lat, double lon,int layer) {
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

    private Handler mLocateHandler;

    static int UPDATE_RSSI_INTERVAL = 20; // 每UPDATE_RSSI_INTERVAL +1次更新一次rssi	100ms + 20 * 100ms =2.1s
    /**
     * Static, so the count carries over between service instances in the same process.
     */
    static int sQueryCount = 0;

    /**
     * 标志是否使用了计步器
     */
    private boolean mUsingPedNavi = false;
    private PedNavigator mPedNavigator;

    /**
     * Incremented by the pedometer callback for each reported step and reset to 0 when locating
     * starts.
     */
    private int mSteps = 0;

    /**
     * 开启计步器
     */
    public synchronized void enablePedNavi() {
        // mUsingPedNavi makes repeat calls do nothing; pressure in the search is switched on only
        // when the sensor reports pressure.
        if (!mUsingPedNavi) {
            mPedNavigator.start();
            if (mPedNavigator.isPressureAvailable()) {
                LocalSearchMapImple search = LocalSearchMapImple.getInstance(BleLocaterService.this);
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
        // If the iBeacon service never connected, mLocateHandler is still null; that exception is
        // caught, so search.stop() below still runs.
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
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(BleLocaterService.this);
        search.stop();
    }

    @Override
    public void onIBeaconServiceConnect() {
        // Ranged beacons are not handled in this callback; the loop reads RSSI from
        // LocalRssiDataMap instead.
        mIBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
            }
        });
        try {
            mIBeaconManager.startRangingBeaconsInRegion(new Region(REGION_NAME, null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        mPedNavigator = new PedNavigator(this, new PedNavigator.PedNavigatorListener() {
            @Override
            public void onLocationChanged(float mean, float sq, float variance, float stepThreshold,
                                          double swingRate) {
                mSteps++;
            }
        });
        enablePedNavi();//开测

        HandlerThread locateThread = new HandlerThread("Locating Thread");
        locateThread.start();
        // The handler must exist before the first post; search.start runs before the loop's first
        // pass is queued.
        mLocateHandler = new Handler(locateThread.getLooper());
        mSteps = 0;
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(BleLocaterService.this);
        search.start();
        mLocateHandler.post(mLocateRunnable);
    }
}
