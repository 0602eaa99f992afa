/*
 * Demo screen that lists iBeacon regions together with the beacons ranged in them. onCreate binds
 * the activity to IBeaconManager. When the service connects, onIBeaconServiceConnect installs a
 * monitor notifier and a range notifier and then starts monitoring and ranging two fixed regions.
 * Each notifier callback posts its work to mHandler, so every adapter change happens on the main
 * thread: updateRegion adds or refreshes a row, and remove drops one. onDestroy undoes the bind.
 */
package com.taobao.mteam.ibeacon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MyActivity extends Activity implements IBeaconConsumer {
    protected static final String TAG = "RangingActivity";
    Handler mHandler = new Handler();
    /**
     * The manager is obtained while the activity is being constructed, so `this` is passed before
     * onCreate has run.
     */
    private IBeaconManager iBeaconManager = IBeaconManager.getInstanceForApplication(this);
    private IBeaconAdapter mIBeaconAdapter = new IBeaconAdapter();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ListView list = (ListView) findViewById(R.id.beacon_list);
        list.setAdapter(mIBeaconAdapter);
        
        // Notifiers and regions are not set here; that waits for onIBeaconServiceConnect.
        iBeaconManager.bind(MyActivity.this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bind in onCreate.
        iBeaconManager.unBind(this);
    }

    /** The shared main layout's button; only localoc.TestActivity has work for it. */
    public void onDebugClicked(View view) {
    }
    
    @Override 
    public void onIBeaconServiceConnect() {
        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw an iBeacon for the firt time!");        
                // Posting to mHandler, which was created with the activity, runs the adapter
                // change on the UI thread, where BaseAdapter updates and notifyDataSetChanged
                // belong.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An entered region gets a row with blank text until ranging fills it in.
                        mIBeaconAdapter.updateRegion(region, "");
                    }
                });
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an iBeacon");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matching is by region alone, so the info text is irrelevant here.
                        mIBeaconAdapter.remove(region);
                    }
                });
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing iBeacons: "+state);    
            }
        });
        
        iBeaconManager.setRangeNotifier(new RangeNotifier() {
            
            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
                // An empty collection is skipped, so the row keeps its previous text.
                if (iBeacons.size() > 0) {
                    Log.i(TAG, "The first iBeacon I see is about "+iBeacons.iterator().next().getAccuracy()+" meters away.");
                    String temp = "iBeacons:";
                    for(IBeacon b : iBeacons) {
                    	// Two beacons give
                    	// "iBeacons:\nmajor:1,minor:1distance:0.53m,\nmajor:1,minor:2distance:1.20m,"
                    	// before the trailing comma is cut.
                    	temp += "\nmajor:" + b.getMajor() + ",minor:" + b.getMinor() + "distance:" + String.format("%.2f", b.getAccuracy()) + "m,";
                    }

                    // The list is non-empty, so the loop ran at least once and the string always
                    // ends in the ',' that is dropped here.
                    final String info = temp.substring(0,temp.length()-1);	// remove last ','
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIBeaconAdapter.updateRegion(region, info);
                        }
                    });
                }
            }
            
        });
        
        try {
            // Each of the two regions is both monitored and ranged; a RemoteException from any
            // call skips the remaining calls and is only printed.
            iBeaconManager.startMonitoringBeaconsInRegion(new Region("test UUID", "2da00be6-4d40-4336-ba48-fba4d0ec27ec", 1, 1));
            iBeaconManager.startRangingBeaconsInRegion(new Region("test UUID", "2da00be6-4d40-4336-ba48-fba4d0ec27ec", 1, 1));
            iBeaconManager.startMonitoringBeaconsInRegion(new Region("test2 UUID", "e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1));
            iBeaconManager.startRangingBeaconsInRegion(new Region("test2 UUID", "e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Pairs a region with its display text; equality and hash use only the region, so a fresh
     * RegionInfo finds the existing row whatever its info is.
     */
    private static class RegionInfo {
    	public Region region;
    	public String info;
    	
    	RegionInfo(Region iBeacon, String iInfo) {
    		region = iBeacon;
    		info = iInfo;
    	}
    	
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RegionInfo that = (RegionInfo) o;

            if (!region.equals(that.region)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return region.hashCode();
        }
    }

    /**
     * Keeps rows in the order regions were first seen; row i shows that region's proximity UUID
     * and its info text.
     */
    private class IBeaconAdapter extends BaseAdapter {
        private List<RegionInfo> mRegions = new LinkedList<RegionInfo>();

        @Override
        public int getCount() {
            return mRegions.size();
        }

        @Override
        public Object getItem(int i) {
            return mRegions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across removals.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates a new row only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ibeacon_item, null);
            }

            RegionInfo regionInfo =  mRegions.get(i);


            TextView uuid = (TextView) convertView.findViewById(R.id.uuid);
            uuid.setText(regionInfo.region.getProximityUuid());

            TextView distance = (TextView) convertView.findViewById(R.id.distance);
            // A null info, as remove passes, is shown as empty text.
            distance.setText(regionInfo.info == null ? "" : regionInfo.info);

            return convertView;
        }

        public void remove(Region region) {
			// Removes the first row with an equal region, and does nothing if there is none.
			mRegions.remove(new RegionInfo(region, null));
			notifyDataSetChanged();
		}

		public void updateRegion(Region region, String info) {
            // Updating in place keeps the row where it is; only a region not yet listed is
            // appended.
            int i = mRegions.indexOf(new RegionInfo(region, info));
            if (i >= 0) {
                RegionInfo regionInfo =  mRegions.get(i);
                regionInfo.region = region;
                regionInfo.info = info;
            }
            else {
                mRegions.add(new RegionInfo(region, info));
            }

            notifyDataSetChanged();
        }

    }
}
