/*
 * Contract for a client of IBeaconManager; the three Context-style methods match Activity's own,
 * so an Activity only has to add onIBeaconServiceConnect.
 */
package com.taobao.mteam.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface IBeaconConsumer {
    public void onIBeaconServiceConnect();
    public Context getApplicationContext();
    public void unbindService(ServiceConnection serviceConnection);
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags);
}
