/*
 * Client-side singleton that binds to LocaterPacageService and relays its location fixes to
 * registered listeners. The first startLocating call while unbound turns Bluetooth on and binds,
 * passing the fingerprint path as an extra. Once connected, the manager sends its own Messenger so
 * the service has a channel to reply on. Fixes arrive on a private HandlerThread, are stored as
 * the last location and handed to each listener on that worker thread, not the main thread.
 * stopLocating unbinds only after the last listener is gone.
 */
package com.taobao.mteam.blelocater;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.taobao.mteam.blelocater.service.LocaterPacageService;
import com.taobao.mteam.blelocater.service.LocationData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

/**
 * <pre>
 * 1. ble初始化流程
 * （1）判断ble可用性 checkBleAvailability
 * （2）startLocating
 * （3）结束时调用stopLocating
 *
 * 2，wifi是否开启 isWiFiActive
 * </pre>
 */
public class LocaterPacageManager {
    private static final String BLE_CLIENT_WORKER_NAME = "BLE_CLIENT_WORKER_NAME";
    private static LocaterPacageManager sBleLocationManager = null;
    private static final int VERSION = 12;

    /**
     * Bound to the worker looper passed in by the constructor, so listener callbacks run off the
     * main thread; only MSG_SERVER_UPDATE_LOCATION is acted on and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class IncommingHandler extends Handler {
        IncommingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LocaterPacageService.MSG_SERVER_UPDATE_LOCATION:
                    long c = Thread.currentThread().getId();
                    long m = Looper.getMainLooper().getThread().getId();
                    Log.v("locaterMgr", "c:" + c + "-m:" + m);

                    // msg.obj is the LocationData the service put into the message; a null obj is
                    // dropped by dispatchLocationMessage.
                    dispatchLocationMessage((LocationData) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The application context is held weakly; checkBleAvailability, startLocating and stopLocating
     * return early once it has been cleared.
     */
    private WeakReference<Context> mContextWeakReference;
    /**
     * Reply channel handed to the service at connect time; it wraps the worker-thread handler, so
     * fixes are processed there.
     */
    private Messenger mMessenger;
    private Messenger mServerMessenger;
    /**
     * startLocating sets this before bindService, so a second call does not bind again while the
     * connection is still pending.
     */
    private boolean mIsBoundToService;
    private LocationData mLastLocation;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mServerMessenger = new Messenger(iBinder);
            mIsBoundToService = true;
            // Registration message: obj carries this manager's Messenger, which the service stores
            // and uses for every later fix; without it the service has no client to send to.
            Message msg = Message.obtain(null, LocaterPacageService.MSG_CLIENT_START_LOCATING, mMessenger);
            try {
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Resetting the flag when the connection is lost lets a later startLocating bind
            // again.
            mServerMessenger = null;
            mIsBoundToService = false;
        }
    };

    /**
     * A set, so adding the same listener twice registers it once and one stopLocating removes
     * it.
     */
    private Set<LocaterLocationNotify> locationNotifies = new CopyOnWriteArraySet<LocaterLocationNotify>();

    /**
     * 单例化
     *
     * @param context
     * @return
     */
    public static LocaterPacageManager getInstance(Context context) {
        // Lazily creates the one instance from the application context, so a passed Activity is
        // not retained; a null context yields null, and once the instance exists later contexts
        // are ignored.
        if (context == null) {
            return null;
        }
        if (null == sBleLocationManager) {
            sBleLocationManager = new LocaterPacageManager(context.getApplicationContext());
        }
        return sBleLocationManager;
    }

    /**
     * 用户编译时需要target版本为4.3才有效
     *
     * @return
     */
    public BleAvailability checkBleAvailability() {
        // Checks run in order: context present, API 18+ with the BLE feature, then adapter
        // enabled. E.g. on API 17 the short-circuit || returns BLE_FEATURE_NOT_AVAILABLE without
        // calling hasSystemFeature.
        BleAvailability bleAvailability = BleAvailability.MANAGER_NOT_INITED;
        Context context = mContextWeakReference.get();
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                bleAvailability = BleAvailability.BLE_FEATURE_NOT_AVAILABLE;
            } else if (isBlueToothEnabled(context)) {
                bleAvailability = BleAvailability.BLE_AVAILABLE;
            } else {
                bleAvailability = BleAvailability.BT_NOT_ENABLED;
            }
        }
        return bleAvailability;
    }

    private static void enableBluetooth() {
        // Only requests enable when the adapter is off; enable() returns before the radio is on,
        // so binding proceeds while Bluetooth may still be starting.
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBtEnable = bleAdapter.isEnabled();
        if (!isBtEnable) {
            bleAdapter.enable();
        }
    }

    /**
     * 返回手机wifi是否有效连接
     *
     * @return
     */
    public boolean isWiFiActive() {
        boolean wifiState = false;

        // Returns true at the first network whose type name is WIFI and that is connected; no
        // manager, no list or no match gives false.
        ConnectivityManager manager = (ConnectivityManager) mContextWeakReference.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return wifiState;

    }

    /**
     * 必须是api level >=18，因为上面checkBleAvailability判断
     *
     * @param context
     * @return
     */
    private static boolean isBlueToothEnabled(Context context) {
        // A missing BluetoothManager or adapter counts as disabled rather than failing.
        boolean btEnabled = false;
        if (context != null) {
            BluetoothAdapter bluetoothAdapter = null;
            if (null == bluetoothAdapter) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (null == bluetoothManager) {
                    return false;
                }
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (bluetoothAdapter != null) {
                btEnabled = bluetoothAdapter.isEnabled();
            }
        }
        return btEnabled;
    }

    /**
     * 启动接收时的特有操作
     *
     * @param listener
     */
    public void startLocating(LocaterLocationNotify listener, String path) {
        // The listener is added before the context check, so it still gets fixes from an existing
        // binding even when this call cannot bind.
        locationNotifies.add(listener);
        // Start the service
        Context context = mContextWeakReference.get();
        if (context == null) {
            return;
        }

        // Only the first call while unbound enables Bluetooth and binds; a path given on later
        // calls reaches the service only after an unbind and rebind.
        if (!mIsBoundToService) {
            mIsBoundToService = true;
            enableBluetooth();
            Intent serviceIntent = new Intent(context, LocaterPacageService.class);
            serviceIntent.putExtra(LocaterPacageService.KEY_FINGERPRINT, path);
            context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * @param path
     * @return true代表是Zip文件，false代表不是Zip文件
     */
    public boolean isZipFile(String path) {
        // True only when the first four bytes equal the four constants in order. A three-byte file
        // fails at the fourth read, which returns -1; a missing file or read error is caught,
        // closes the stream and gives false.
        boolean bRet = false;
        InputStream stream = null;
        try {
            stream = new FileInputStream(path);
            int value = stream.read();
            if (value == 0x50) {
                value = stream.read();
                if (value == 0x4b) {
                    value = stream.read();
                    if (value == 0x03) {
                        value = stream.read();
                        if (value == 0x04) {
                            bRet = true;
                        }
                    }
                }
            }
            stream.close();
        } catch (Exception e) {
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * 停止接收时的特有操作
     *
     * @param bleLocationNotify
     */
    public void stopLocating(LocaterLocationNotify bleLocationNotify) {
        // Removing an unknown or null listener changes nothing; the service is released only when
        // the set ends up empty.
        locationNotifies.remove(bleLocationNotify);
        if (locationNotifies.isEmpty()) {
            // Unbind and stop the service
            Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }

            // State is reset before unbindService because onServiceDisconnected is not called for
            // an unbind the client makes itself.
            if (mIsBoundToService) {
                mServerMessenger = null;
                mIsBoundToService = false;
                context.unbindService(mServiceConnection);
            }
        }
    }

    /**
     * 返回上次定位结果
     *
     * @return
     */
    public LocationData getLastLocation() {
        // Returns null both before the first fix and when the stored fix has a zero lat or lon, so
        // callers need only a null check.
        if (mLastLocation == null || !mLastLocation.isValidData()) {
            return null;
        }
        return mLastLocation;
    }

    private LocaterPacageManager(Context context) {
        mContextWeakReference = new WeakReference<Context>(context);
        HandlerThread worker = new HandlerThread("BLE Location Manager Worker");
        // The thread must be started before getLooper so there is a looper to wrap.
        worker.start();
        mMessenger = new Messenger(new IncommingHandler(worker.getLooper()));
    }

    /**
     * 处理定位消息的变化通知
     *
     * @param locationData
     */
    private void dispatchLocationMessage(LocationData locationData) {
        // Null fixes are dropped; the fix is stored before listeners run, so one that calls
        // getLastLocation sees it. The copy-on-write set lets listeners be added or removed during
        // this loop.
        if (locationData != null) {
            mLastLocation = locationData;
            for (LocaterLocationNotify bleLocationNotify : locationNotifies) {
                bleLocationNotify.onLocationChanged(locationData);
            }
        }
    }

    public enum BleAvailability {
        /**
         * Ble is available, and user enables bt
         */
        BLE_AVAILABLE,
        /**
         * Ble is not available
         */
        BLE_FEATURE_NOT_AVAILABLE,
        /**
         * Ble is available, but user does not enable bt
         */
        BT_NOT_ENABLED,
        /**
         * BleLocationManager doesnt init
         */
        MANAGER_NOT_INITED;

        BleAvailability() {
        }
    }
}
