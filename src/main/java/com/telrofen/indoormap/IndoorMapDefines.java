/*
 * Shared keys and ids for the indoor-map code: intent extra names, a data store key, a
 * shared-preferences key, handler message codes and broadcast names.
 */
package com.telrofen.indoormap;

public class IndoorMapDefines {

    //bundleid
    public static final String BundleId_BuildingID = "BundleId_BuildingID";
    public static final String BundleId_CachePath = "BundleId_CachePath";
    public static final String BundleId_BuildingName = "BundleId_BuildingName";
    public static final String BundleId_FloorIndex = "BundleId_FloorIndex";
    public static final String BundleId_Pos_Lat = "BundleId_Pos_Lat";
    public static final String BundleId_Pos_Lon = "BundleId_Pos_Lon";

    //datastoreid
    public static final String DataStoreId_MapBeaconList = "DataStoreId_MapBeaconList";

    //sharedprefsid
    public static final String SharedPrefsId_BeaconSn = "SharedPrefsId_BeaconSn";

    //handlerid
    public static final int HandlerId_UpdateFloor = 26113;
    public static final int HandlerId_MapLoadSuccess = 26114;
    public static final int HandlerId_MapDownLoadSuccess = 26115;
    //broadcastreceiver
    public static final String BroadcastReceiver_Beacon = "BroadcastReceiver_Beacon";
    public static final String BroadcastReceiver_Beacon_New = "BroadcastReceiver_Beacon_New";
    public static final String BroadcastReceiver_Beacon_Gone = "BroadcastReceiver_Beacon_Gone";
}
