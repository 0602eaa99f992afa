/*
 * Keeps the app bound to BleLocaterService while at least one listener wants locations, and passes
 * the service's location updates on to those listeners. startLocating adds a listener and binds
 * once. onServiceConnected then sends MSG_CLIENT_START_LOCATING carrying this manager's Messenger.
 * Updates arrive as MSG_SERVER_UPDATE_LOCATION on a main-looper handler, which stores the latest
 * LocationData and calls every listener, and stopLocating unbinds when the last listener leaves.
 * Separately, updateData downloads a data file and, when it is a ZIP archive, replaces it with its
 * first entry, while checkBleAvailability reports whether BLE can be used.
 */
package com.taobao.mteam.blelocater;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.taobao.mteam.blelocater.service.BleLocaterService;
import com.taobao.mteam.blelocater.service.LocationData;
import com.taobao.mteam.localoc.connector.HttpFileRetriever;
import com.taobao.mteam.localoc.loader.DownloadDataLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipInputStream;

public class BleLocationManager {
	private static final int VERSION = 12;
	private static final String BLE_CLIENT_WORKER_NAME = "BLE_CLIENT_WORKER_NAME";
	public enum BleAvailability {
		BLE_AVAILABLE,
		BLE_FEATURE_NOT_AVAILABLE,
		BT_NOT_ENABLED,
		MANAGER_NOT_INITED,
	}

	/**
	 * Holds the latest non-null update; it is replaced on each dispatch and not cleared on
	 * unbinding.
	 */
	private LocationData mLastLocation;
	/**
	 * Points to the application context. Once it is cleared, availability reports
	 * MANAGER_NOT_INITED and binding is skipped.
	 */
	private WeakReference<Context> mContextWeakReference;
	private Handler mThreadHandler;
	private Set<BleLocationNotify> mBleLocationNotifies = new HashSet<BleLocationNotify>();
	private Messenger mServerMessenger;
	private Messenger mMessenger;
	/**
	 * Set to true before bindService, not on connection, so repeated startLocating calls bind only
	 * once.
	 */
	private boolean mIsBoundToService;

	private static BleLocationManager sBleLocationManager;

	/**
	 * Lazily creates the instance from the application context of the first non-null context;
	 * contexts passed later are ignored. Returns null for a null context.
	 */
	public static BleLocationManager getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (sBleLocationManager == null) {
			sBleLocationManager = new BleLocationManager(context.getApplicationContext());
		}
		return sBleLocationManager;
	}

	/**
	 * Checks in this order: the context is present, the API level is JELLY_BEAN_MR2 (18) or
	 * higher, the BLE system feature exists, and the adapter is on. The first failing check
	 * decides the result.
	 */
	public BleAvailability checkBleAvailability() {
		Context context = mContextWeakReference.get();
		if (context == null) {
			return BleAvailability.MANAGER_NOT_INITED;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (!isBlueToothEnabled(context)) {
					return BleAvailability.BT_NOT_ENABLED;
				}
			} else {
				return BleAvailability.BLE_FEATURE_NOT_AVAILABLE;
			}
		} else {
			return BleAvailability.BLE_FEATURE_NOT_AVAILABLE;
		}
		return BleAvailability.BLE_AVAILABLE;
	}

	/**
	 * Listeners sit in a HashSet, so adding the same one twice changes nothing. Binding also
	 * switches Bluetooth on if it is off, and BIND_AUTO_CREATE starts the service when needed.
	 */
	public void startLocating(final BleLocationNotify bleLocationNotify) {
		mBleLocationNotifies.add(bleLocationNotify);
		// bind to service
        Context context = mContextWeakReference.get();
        if (context != null && !mIsBoundToService) {
        	mIsBoundToService = true;
        	enableBluetooth();
        	context.bindService(new Intent(context, BleLocaterService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

	/**
	 * Downloads url into the local storage path and reports progress and the final outcome through
	 * updateDataNotifier. A null url reports failure at once, with no download.
	 */
	public void updateData(Context context, String url, final UpdateDataNotifier updateDataNotifier) {
		String path = DownloadDataLoader.getLocalStorageFilePath(context);
		if (url == null) {
			updateDataNotifier.onFinished(false);
			return;
		}
	    HttpFileRetriever retriever = new HttpFileRetriever();
	    retriever.retrieveFile(url, new File(path), new HttpFileRetriever.RetrieveProgressIndicator () {
			@Override
			public void indicateRetrieveProgress(long retrievedBytes, long totalBytes) {
				updateDataNotifier.onProgress(retrievedBytes, totalBytes);
			}

			@Override
			public void retrieveResult(String filePath, boolean succeed) {
				// A successful download that is not a ZIP is kept as is. A ZIP is extracted to
				// filePath + "_temp", then the archive is deleted and the temp file renamed to
				// filePath.
				if(succeed && isZipFile(filePath)){

					File origFile = null;
					File osFile = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					ZipInputStream zis = null;
					try{
						origFile = new File(filePath);
						osFile = new File(filePath + "_temp");
						bis = new BufferedInputStream(new FileInputStream(origFile));
						zis = new ZipInputStream(bis);
						// only the first entry of the archive is extracted, replacing the downloaded file
						if(zis.getNextEntry() != null){
							int b;
							bos = new BufferedOutputStream(
									new FileOutputStream(osFile));
							while ((b = zis.read()) != -1) {
								bos.write(b);
							}
							bos.flush();
							bos.close();
							bos = null;
							// The streams are closed and set to null before the delete and rename,
							// so the finally block does not close them again.
							bis.close();
							bis = null;
							zis.close();
							zis = null;
							origFile.delete();
							osFile.renameTo(new File(filePath));
						}
					}catch(Exception e){
						// Any read or write error reports the update as failed.
						succeed = false;
					}finally{
						if(bis != null)
							try{bis.close();}catch(Exception e){}
							if(zis != null){
								try{zis.close();}catch(Exception e){}
							}
							if(bos != null)
								try{bos.close();}catch(Exception e){}
					}
				}
				updateDataNotifier.onFinished(succeed);
			}
		  });

	}


	/**
	 * True only when the file starts with the bytes 50 4B 03 04, the ZIP local file header
	 * signature. A file shorter than four bytes reads -1 and fails the test, and a missing or
	 * unreadable file also gives false.
	 */
	public boolean isZipFile(String zipStoreFileName){
		InputStream is = null;
		try{
			is = new FileInputStream(zipStoreFileName);
			int b0 = is.read();//0x50
			int b1 = is.read();//0x4b
			int b2 = is.read();//0x03
			int b3 = is.read();//0x04
			if(b0 == 0x50 && b1 == 0x4b && b2 == 0x03 && b3 == 0x04)
				return true;
			return false;
		}catch(Exception e){
			return false;
		}finally{
			try{
				if(is != null)
					is.close();
			}catch(IOException e){e.printStackTrace();}
		}
	}

    /**
     * Unbinds only once the set is empty and a binding exists; mServerMessenger is cleared first,
     * so no more messages go to the service.
     */
    public void stopLocating(BleLocationNotify bleLocationNotify) {
        mBleLocationNotifies.remove(bleLocationNotify);
        if (mBleLocationNotifies.isEmpty()) {
        	Context context = mContextWeakReference.get();
			if (context != null && mIsBoundToService) {
				mServerMessenger = null;
				mIsBoundToService = false;
				context.unbindService(mServiceConnection);
			}
        }
    }

	/**
	 * Returns null if no update has arrived yet or if the cached data fails isValidData.
	 */
	public LocationData getLastLocation() {
		if (mLastLocation == null) {
			return null;
		}
		if (!mLastLocation.isValidData()) {
			return null;
		}
		return mLastLocation;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the service's binder for sending, and passes this manager's own Messenger as
			// the message's obj, not as replyTo.
			mServerMessenger = new Messenger(service);
			mIsBoundToService = true;
			// register this client with the service
			Message message = Message.obtain(null, BleLocaterService.MSG_CLIENT_START_LOCATING, mMessenger);
        	try {
				mServerMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the service connection is lost. Listeners stay registered, but nothing
			// here binds again.
			mServerMessenger = null;
			mIsBoundToService = false;
		}
	};

	/**
	 * Switches Bluetooth on without asking the user when an adapter exists and is off. enable()
	 * only starts the switch, so the adapter may still be off when binding begins.
	 */
	private static void enableBluetooth() {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			return;
		}
		boolean isBlueToothEnabled = bluetoothAdapter.isEnabled();
		if (!isBlueToothEnabled) {
			bluetoothAdapter.enable();
		}
	}

    /**
     * Reads the adapter through the BluetoothManager system service. Returns false for a null
     * context, a missing manager or adapter, or an adapter that is off.
     */
    private static boolean isBlueToothEnabled(Context context) {
    	if (context != null) {
    		BluetoothAdapter bluetoothAdapter = null;
    		if (bluetoothAdapter == null) {
    			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    			if (bluetoothManager == null) {
    				return false;
    			}
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                return true;
            }
    	}
        return false;
    }

    private class IncommingHandler extends Handler {

		IncommingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MSG_SERVER_UPDATE_LOCATION is handled, and other codes are ignored. The handler runs on the
			// main looper, so listeners are called on the main thread.
			switch (msg.what) {
			case BleLocaterService.MSG_SERVER_UPDATE_LOCATION:
				// location update from the service
				dispatchLocationMessage((LocationData) msg.obj);
				break;
			}
		}
	}

    /**
     * A null update is dropped and does not replace mLastLocation. Listeners are called from a
     * copy of the set, so onLocationChanged may add or remove listeners.
     */
    private void dispatchLocationMessage(LocationData locationData) {
		if (locationData != null) {
			mLastLocation = locationData;
			for (BleLocationNotify bleLocationNotify : new HashSet<BleLocationNotify>(mBleLocationNotifies)) {
				bleLocationNotify.onLocationChanged(locationData);
			}
		}
	}

	/**
	 * Location messages reach mMessenger's handler on the main looper. The constructor also starts
	 * a separate HandlerThread and keeps a Handler for its looper in mThreadHandler.
	 */
	private BleLocationManager(Context context) {
		mContextWeakReference = new WeakReference<Context>(context);
		mMessenger = new Messenger(new IncommingHandler(context.getMainLooper()));
        HandlerThread handlerThread = new HandlerThread("BLE Location Manager Worker");
        handlerThread.start();
        mThreadHandler = new Handler(handlerThread.getLooper());
	}
}
