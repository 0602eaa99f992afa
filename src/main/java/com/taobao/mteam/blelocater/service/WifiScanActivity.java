/*
 * Collects Wi-Fi scan batches in the background and turns them into an average signal level per
 * access point. The single shared instance from GetInstance needs Init first. Init registers a
 * receiver for scan-results broadcasts, and each broadcast appends the latest results to
 * scan_results_ and requests the next scan, so scanning keeps running while the receiver is
 * registered. GetScanResults drains the stored batches under the instance lock and averages levels
 * per BSSID+SSID key, and the two string methods serialize that map. Stop and Start unregister and
 * re-register the receiver, and both discard any pending batches.
 */
package com.taobao.mteam.blelocater.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiScanActivity {

	WifiManager wifi;

	/**
	 * Holds one list per broadcast; the receiver appends and GetScanResults drains, so every
	 * access goes through this instance's monitor.
	 */
	List<List<ScanResult>> scan_results_ = new ArrayList<List<ScanResult>>();

	private static WifiScanActivity imp_ = null;

	private WifiScanActivity() {

	}

	public synchronized static WifiScanActivity GetInstance() {
		if (imp_ == null) {
			imp_ = new WifiScanActivity();
		}
		return imp_;
	}

	Context context_;

	public void Init(Context context) {
		this.context_ = context;
		wifi = (WifiManager) context_.getSystemService(Context.WIFI_SERVICE);
		wifi.isWifiEnabled();
		receiver_ = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				// Locks the outer instance so this append cannot interleave with the
				// synchronized(this) blocks in Stop, Start and GetScanResults.
				synchronized (WifiScanActivity.this) {
					List<ScanResult> results = wifi.getScanResults();
					scan_results_.add(results);
				}
				// keep scanning continuously
				wifi.startScan();
			};
		};

		context_.registerReceiver(receiver_, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi.startScan();
		is_start_ = true;
	}

	BroadcastReceiver receiver_;
	/**
	 * Records whether receiver_ is registered, so repeated Stop or Start calls do nothing instead
	 * of unregistering or registering twice.
	 */
	boolean is_start_ = false;

	public void Stop() {
		if (is_start_) {
			synchronized (this) {
				scan_results_.clear();
			}
			is_start_ = false;
			context_.unregisterReceiver(receiver_);
		}
	}

	public void Start() {
		if (!is_start_) {
			synchronized (this) {
				scan_results_.clear();
			}
			is_start_ = true;
			context_.registerReceiver(
					receiver_,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
	}

	public Map<String, Integer> GetScanResults() {
		List<List<ScanResult>> scan_results = null;
		synchronized (this) {
			// Copying and clearing inside the same lock means each batch is counted by exactly one
			// call; a second call made right after returns an empty map.
			scan_results = new ArrayList<List<ScanResult>>(scan_results_);
			scan_results_.clear();
		}

		// group signal levels by BSSID + SSID
		Map<String, List<Integer>> scan_list = new HashMap<String, List<Integer>>();

		for (int i = 0; i < scan_results.size(); i++) {
			List<ScanResult> sc = scan_results.get(i);
			for (int j = 0; j < sc.size(); j++) {

				// The key is BSSID and SSID joined with no separator.
				if (scan_list.containsKey(sc.get(j).BSSID + sc.get(j).SSID)) {
					scan_list.get(sc.get(j).BSSID + sc.get(j).SSID).add(
							sc.get(j).level);
				} else {
					List<Integer> tm = new ArrayList<Integer>();
					tm.add(sc.get(j).level);
					scan_list.put(sc.get(j).BSSID + sc.get(j).SSID, tm);
				}
			}
		}

		// average the levels of each access point
		Map<String, Integer> re = new HashMap<String, Integer>();
		Iterator<Map.Entry<String, List<Integer>>> it = scan_list.entrySet()
				.iterator();
		int value;
		while (it.hasNext()) {
			Map.Entry<String, List<Integer>> entry = it.next();
			value = 0;
			for (int i = 0; i < entry.getValue().size(); i++) {
				value += (entry.getValue().get(i));
			}
			// Each list starts with one element, so the size is never zero; integer division
			// truncates toward zero, e.g. levels -60 and -61 sum to -121 and average to -60.
			value = value / entry.getValue().size();
			re.put(entry.getKey(), value);
		}
		return re;
	}

	public String GetScanResultsRSSIAdd() {
		Map<String, Integer> re = this.GetScanResults();
		Iterator<Map.Entry<String, Integer>> it = re.entrySet().iterator();
		// Differs from GetScanResultsRSSI only by the leading "$": one entry gives "$key#-60$" and
		// an empty map gives "$". Like GetScanResults, each call drains the stored batches.
		String re_string = "$";
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = it.next();
			re_string += entry.getKey() + "#" + entry.getValue() + "$";
		}
		return re_string;
	}

	public String GetScanResultsRSSI() {
		Map<String, Integer> re = this.GetScanResults();
		Iterator<Map.Entry<String, Integer>> it = re.entrySet().iterator();
		String re_string = "";
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = it.next();
			re_string += entry.getKey() + "#" + entry.getValue() + "$";
		}
		return re_string;
	}
}
