/*
 * Declares a single callback-style request: ask for data about one IBeacon and receive it through
 * the given notifier.
 */
package com.taobao.mteam.ibeacon.client;

import com.taobao.mteam.ibeacon.IBeacon;
import com.taobao.mteam.ibeacon.IBeaconDataNotifier;

public interface IBeaconDataFactory {
	public void requestIBeaconData(IBeacon iBeacon, IBeaconDataNotifier notifier);
}
