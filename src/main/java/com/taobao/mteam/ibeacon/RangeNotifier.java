/*
 * Callback that receives the beacons ranged in a region, as MyActivity uses it.
 */
package com.taobao.mteam.ibeacon;

import java.util.Collection;

public interface RangeNotifier {
    public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
