/*
 * Keeps a short per-device history of rssi readings and turns it into a compact string of recent
 * averages. addDeviceRssi passes each reading through that device's Filter and appends it with a
 * timestamp. getRssiMap averages readings younger than five seconds, keeps those above -93 and
 * then clears everything it holds. clearHisRssi and removeOldDevices drop devices whose last
 * update is too old. The three maps share device-address keys and are updated under the instance
 * lock everywhere except clearHisRssi, which also leaves the filter map untouched.
 */
package com.taobao.mteam.blebase;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalRssiDataMap {
    /**
     * Age limit for removeOldDevices: a device not updated for more than 10 000 ms loses its list,
     * its timestamp and its filter.
     */
    private static final long MAX_ALIVE_TIME = 10 * 1000;
    /**
     * History cap: addDeviceRssi drops the oldest sample once a list reaches this size, so at most
     * four samples remain after each add.
     */
    static final int MaxList = 5;
    public static final int BleScanPerTime = 300;
    private static final int MAX_DEVICE_RSSI_COUNT = 4;
    /**
     * getRssiMap reports only averages strictly above this value; an average of exactly -93 is
     * left out.
     */
    private static final int MIN_SIGNAL = -93;
    /**
     * A 5000 ms window that decides both which samples getRssiMap averages and which devices
     * clearHisRssi drops.
     */
    private static final int FILTER_INTERVAL = 5000;
    /**
     * Added before filtering and subtracted after it, so the filter sees positive values; with
     * DummyFilter, -70 becomes 130, passes through and is stored as -70 again.
     */
    private static final int addedValue = 200;
    /**
     * Passed to each new filter's constructor; DummyFilter ignores all three.
     */
    private double constantVoltage = 140;
    private double measurementNoise = 0.1;
    private double processNoise = 0.01;
    private DecimalFormat df = new DecimalFormat("#0.000");
    private static final String tag = "LocalRssiDataMap";

    /**
     * Eagerly created sole instance; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static LocalRssiDataMap instance = new LocalRssiDataMap();

    /**
     * Per-device sample lists, with the newest sample last.
     */
    private Map<String, ArrayList<RssiData>> deviceRssiList = new Hashtable<String, ArrayList<RssiData>>();

    /**
     * Per-device time of the last addDeviceRssi call, read by both cleanup methods.
     */
    private Map<String, Date> deviceRssiUpdateTime = new ConcurrentHashMap<String, Date>();

    private Map<String, Filter> kalmanFilterMap = new Hashtable<String, Filter>();

    private LocalRssiDataMap() {

    }

    /**
     * Loops forever, sleeping FILTER_INTERVAL on each pass and doing nothing else; an interrupt is
     * printed and the loop goes on, so the calling thread never returns from here.
     */
    public void run() {
        while (true) {
            try {
                Thread.sleep(FILTER_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static LocalRssiDataMap getInstance() {
        return instance;
    }

    protected void clearHisRssi() {
        // Iterates over a copy of the keys so that removing entries from the live maps does not
        // disturb the loop.
        Map<String, Date> tmpDeviceList = new HashMap<String, Date>(deviceRssiUpdateTime);
        Iterator<String> it = tmpDeviceList.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Date time = deviceRssiUpdateTime.get(key);
            if (System.currentTimeMillis() - time.getTime() > FILTER_INTERVAL) {
                Log.d(tag, "清理失效信标:" + key);
                deviceRssiList.remove(key);
                deviceRssiUpdateTime.remove(key);
            }
        }
    }

    /**
     * Records one reading under the instance lock. The first reading for an address creates its
     * list, its filter and its timestamp; later readings reuse the filter stored with that first
     * reading.
     */
    public void addDeviceRssi(String deviceHwAddress, Double rssi) {
        synchronized (this) {
            rssi = rssi + addedValue;
            ArrayList<RssiData> deviceRssi = deviceRssiList.get(deviceHwAddress);
            long currentTimeMillis = System.currentTimeMillis();
            if (deviceRssi == null) {
                deviceRssi = new ArrayList<RssiData>();

                Filter kalmanFilter = new DummyFilter(constantVoltage, measurementNoise, processNoise);
                double recored = kalmanFilter.doFilter(rssi) - addedValue;

                RssiData rssiData = new RssiData();
                rssiData.rssi = recored;
                rssiData.time = currentTimeMillis;

                deviceRssi.add(rssiData);
                kalmanFilterMap.put(deviceHwAddress, kalmanFilter);

                deviceRssiList.put(deviceHwAddress, deviceRssi);
                deviceRssiUpdateTime.put(deviceHwAddress, new Date());
            } else {

                Filter kalmanFilter = kalmanFilterMap.get(deviceHwAddress);

                Double tempRssi = kalmanFilter.doFilter(rssi);

                RssiData rssiData = new RssiData();
                rssiData.rssi = tempRssi - addedValue;
                rssiData.time = currentTimeMillis;

                deviceRssi.add(rssiData);

                // Checked after the add, so a list of four grows to five and is trimmed back to
                // four by dropping index 0, the oldest sample.
                if (deviceRssi.size() >= MaxList) {
                    deviceRssi.remove(0);
                }
                deviceRssiUpdateTime.put(deviceHwAddress, new Date());
            }
        }
    }

    public void removeOldDevices() {
        synchronized (this) {
            // Works on a snapshot of the entries so the loop can remove from the live map while it
            // iterates.
            Set<Map.Entry<String, Date>> entries = new HashSet<Map.Entry<String, Date>>(deviceRssiUpdateTime.entrySet());
            for (Map.Entry<String, Date> entry : entries) {
                // Compares against now minus MAX_ALIVE_TIME: a device last updated at t and
                // checked at t+10 001 ms is removed from all three maps.
                if (entry.getValue().before(new Date(System.currentTimeMillis() - MAX_ALIVE_TIME))) {
                    deviceRssiUpdateTime.remove(entry.getKey());
                    deviceRssiList.remove(entry.getKey());
                    kalmanFilterMap.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Empties all three maps at once; getRssiMap calls it after it has built a non-empty result.
     */
    private synchronized void clearRssiMap() {
        deviceRssiList.clear();
        deviceRssiUpdateTime.clear();
        kalmanFilterMap.clear();
    }

    // 获取以一定格式组好的平均信号量
    public synchronized String getRssiMap() {
        // Collects the mean of each device's samples younger than FILTER_INTERVAL, keeps the means
        // above MIN_SIGNAL and joins them as id#value pairs separated by $.
        Map<String, Double> rssiMap = new Hashtable<String, Double>();
        StringBuffer ret = new StringBuffer();
        synchronized (this) {
            Iterator<String> it = deviceRssiList.keySet().iterator();
            while (it.hasNext()) {
                String bleId = it.next();
                ArrayList<RssiData> rssiList = deviceRssiList.get(bleId);
                // Copies the list so the averaging pass works on a snapshot.
                ArrayList<RssiData> lstRssi = new ArrayList<RssiData>(rssiList);
                Iterator<RssiData> itRssi = lstRssi.iterator();
                double total = 0;
                int count = 0;
                long currentTimeMillis = System.currentTimeMillis();
                long beginTimeMillis = Long.MAX_VALUE;
                while (itRssi.hasNext()) {
                    RssiData rssiData = itRssi.next();
                    if (currentTimeMillis - rssiData.time < FILTER_INTERVAL) {
                        total += rssiData.rssi;
                        count++;
                        if (rssiData.time < beginTimeMillis) {
                            beginTimeMillis = rssiData.time;
                        }
                    }
                }
                // A device with no recent samples gives 0/0 = NaN here, and the count check keeps
                // that value out of the map.
                double rssi = total / count;
                if (count > 0) {
                    rssiMap.put(bleId, rssi);
                }
            }
        }
        List<Map.Entry<String, Double>> tempList = new ArrayList<Map.Entry<String, Double>>(rssiMap.entrySet());
        int leng = tempList.size();
        for (int i = 0; i < leng; i++) {
            String bleId = tempList.get(i).getKey();
            double rssi = tempList.get(i).getValue();
            // The cast truncates toward zero, so an average of -70.6 is reported as -70; the
            // threshold test below uses the unrounded value.
            int rssiInt = (int)rssi;
            if (rssi > MIN_SIGNAL) {
                ret.append(bleId + "#" + rssiInt + "$");
            }
        }
        String retStr = "";
        // Drops the trailing $: two devices averaging -70.6 and -80 give A#-70$B#-80, in the map's
        // iteration order. The maps are cleared only when something was reported, so an empty
        // result keeps the history for the next call.
        if (ret.length() > 1) {
            retStr = ret.toString();
            retStr = retStr.substring(0, retStr.length() - 1);
            clearRssiMap();
        }
        return retStr;
    }

}
