/*
 * Callback for beacon data updates; it is passed the beacon, its data and a DataProviderException.
 */
package com.taobao.mteam.ibeacon;

import com.taobao.mteam.ibeacon.client.DataProviderException;

public interface IBeaconDataNotifier {
    void iBeaconDataUpdate(IBeacon iBeacon, IBeaconData iBeaconData, DataProviderException e);
}
