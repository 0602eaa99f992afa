package com.telrofen.indoormap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.sylevia.indoormap.Listener.UserActionListener;
import com.sylevia.indoormap.manager.IndoorDataListener;
import com.sylevia.indoormap.manager.IndoorDataManager;
import com.sylevia.indoormap.mapview.FloorInfo;
import com.sylevia.indoormap.mapview.IndoorCompassWidget;
import com.sylevia.indoormap.mapview.IndoorMapView;
import com.sylevia.indoormap.mapview.IndoorScaleWidget;
import com.sylevia.indoormap.mapview.PoiMapCell;
import com.sylevia.indoormap.mapview.PointD;
import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.model.MallData;
import com.sylevia.indoormap.model.RoutePathData;
import com.sylevia.indoormap.request.IndoorRouteCallBack;
import com.sylevia.indoormap.request.IndoorRouteRequest;
import com.sylevia.indoormap.searchengine.IndoorE;
import com.sylevia.indoormap.searchengine.IndoorSearchManager;
import com.telrofen.indoormap.ibencon.BeaconOpt;
import com.telrofen.indoormap.ibencon.MapBenconInfo;
import com.telrofen.indoormap.ibencon.SensoroOpt;
import com.telrofen.indoormap.view.IndoorSearchResult;
import com.telrofen.indoormap.xml.MapBeaconXmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen's controls over the map view: it has the building's data requested and handed to
 * the map, lists the floors to switch between, offers the search of its shops, and holds the
 * compass (a tap turns the map north) and the scale bar. A tap on a shop shows its name, a long
 * press marks it, a tap on a mark removes it. The nearest beacon shows where the reader is; with it
 * known, a shop picked on the search screen gets the route there.
 * Loading and map callbacks come from worker threads and are handled on the main thread.
 */
public class MainFragment extends Fragment implements IndoorDataListener, IndoorMapView.IndoorFloorChangeListener,
        UserActionListener, IndoorRouteCallBack {
    private AliMapContext mMapContext;
    private BackListener mBackListener;
    private IndoorMapView mMapView;
    private IndoorDataManager mDataManager;
    private ListView mFloorListView;
    private List<FloorInfo> mFloorList = new ArrayList<FloorInfo>();
    private ArrayAdapter<String> mFloorAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IndoorSearchManager mSearchManager;
    private static final String DataStoreId_SearchManager = "DataStoreId_IndoorSearchManager";
    private static final int RequestCode_Search = 1;
    /**
     * Where the nearest beacon puts the reader, once one is known.
     */
    private MapBenconInfo mLocation;
    /**
     * The shop last picked on the search screen.
     */
    private PoiMapCell mSearchCell;
    private BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (IndoorMapDefines.BroadcastReceiver_Beacon_New.equals(intent.getStringExtra("BundleId_Normal"))) {
                showLocation((MapBenconInfo) intent.getParcelableExtra("BundleId_Parcelable"));
            }
        }
    };

    public MainFragment(AliMapContext mapContext, BackListener backListener) {
        mMapContext = mapContext;
        mBackListener = backListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aliglmap_fragment_main, container, false);
        mMapView = mMapContext.getMap();
        IndoorCompassWidget compass = (IndoorCompassWidget) view.findViewById(R.id.aliglmap_compass);
        compass.setIndoorCompassResource(R.drawable.indoor_compass);
        compass.setMapView(mMapView);
        compass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMapView.resetMapOrientation();
            }
        });
        ((IndoorScaleWidget) view.findViewById(R.id.aliglmap_scale)).setMapView(mMapView);
        mFloorListView = (ListView) view.findViewById(R.id.aliglmap_floor_list);
        mFloorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.aliglmap_floor_item);
        mFloorListView.setAdapter(mFloorAdapter);
        mFloorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mMapView.loadMapFloor(mFloorList.get(position).fl_index);
            }
        });

        if (!TextUtils.isEmpty(IndoorMapActivity.CachePath)) {
            IndoorDataManager.setIndoorFolderPath(IndoorMapActivity.CachePath);
        }
        mDataManager = IndoorDataManager.CreateDataManager(new MallData(mMapContext.getPID(), mMapContext.getName()));
        mMapView.setDefMapFloor(IndoorMapActivity.FloorIndex);
        mMapView.setMapDataListener(this);
        mMapView.setFloorChangeListener(this);
        mMapView.setOnUserActionListener(this);
        mMapView.setDataManager(mDataManager);
        mDataManager.requestIndoorData(getActivity(), true);
        getActivity().registerReceiver(mBeaconReceiver, new IntentFilter(IndoorMapDefines.BroadcastReceiver_Beacon));
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mBeaconReceiver);
        SensoroOpt.getInstance(getActivity()).stopSensoro();
        super.onDestroyView();
    }

    /**
     * Stores the building's beacon list (assets indoor3d/&lt;building id&gt;_beacons.xml) for
     * BeaconOpt and starts the beacon scan; a building without the list has no locating.
     */
    private void startBeacons() {
        try {
            InputStream in = getActivity().getAssets().open("indoor3d/" + mMapContext.getPID() + "_beacons.xml");
            DataStoreOpt.getInstance().createDataStore(IndoorMapDefines.DataStoreId_MapBeaconList, "ArrayList");
            DataStoreOpt.getInstance().updateDataStore(IndoorMapDefines.DataStoreId_MapBeaconList,
                    new MapBeaconXmlParser().parse(in));
            in.close();
            BeaconOpt.getInstance().initBeacon(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reader at the beacon's place, on its floor.
     */
    private void showLocation(MapBenconInfo location) {
        mLocation = location;
        if (location.getFloor() != mMapView.getFloorID()) {
            mMapView.loadMapFloor(location.getFloor());
        }
        mMapView.updateLoc(location.getLon(), location.getLat(), location.getFloor());
        mMapView.setPrecisionRange(3, 0x401E6FB8);
        mMapView.setViewPortToLocation(location.getLon(), location.getLat());
    }

    /**
     * Opens the search screen for this building's shops, once the building is loaded.
     */
    public void gotoIndoorSearchActivity() {
        if (mSearchManager != null) {
            DataStoreOpt.getInstance().createDataStore(DataStoreId_SearchManager, "Object");
            DataStoreOpt.getInstance().updateDataStore(DataStoreId_SearchManager, mSearchManager);
            startActivityForResult(new Intent(getActivity(), IndoorSearchActivity.class)
                    .putExtra("IntentParam_User1", DataStoreId_SearchManager), RequestCode_Search);
        }
    }

    /**
     * A shop picked on the search screen: its floor is shown with the shop marked and centred.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestCode_Search || resultCode != Activity.RESULT_OK) {
            return;
        }
        IndoorSearchResult result = (IndoorSearchResult) data.getSerializableExtra(IndoorSearchActivity.BundleId_SearchResult);
        for (IndoorE e : mSearchManager.search(result.mName)) {
            if (e.mId.equals(result.mFindId) && e.mFloor == result.mFloor) {
                mSearchCell = new PoiMapCell(e.mId, e.mName, e.mX, e.mY, e.mFloor);
                mSearchCell.setResId(R.drawable.indoor_marker);
                mMapView.loadMapFloor(e.mFloor);
                mMapView.addMarker(mSearchCell);
                mMapView.setViewPortToLocation(e.mX, e.mY);
                if (mLocation != null) {
                    IndoorRouteRequest route = new IndoorRouteRequest();
                    route.setRequestParams(getActivity(), mMapContext.getPID(), mLocation.getFloor(),
                            new PointD(mLocation.getLon(), mLocation.getLat()), e.mFloor, new PointD(e.mX, e.mY));
                    route.setRouteCallBack(this);
                    route.startRequestTask();
                }
            }
        }
    }

    @Override
    public void onRetRouteErrorCode(int code, String msg) {
        showMessage(msg);
    }

    /**
     * Shows the route from the reader to the picked shop, from the reader's floor on; the shop is
     * marked again when its own floor loads (onFloorListChange).
     */
    @Override
    public void onFinishParseRouteData(final RoutePathData data) {
        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null && data.mFullPath.size() > 0) {
                    mMapView.setPathData(data);
                }
            }
        });
    }

    private void showFloors() {
        mFloorList = mMapView.getFloorList();
        mFloorAdapter.clear();
        for (FloorInfo floor : mFloorList) {
            mFloorAdapter.add(floor.fl_namecode);
            if (floor.fl_index == mMapView.getFloorID()) {
                mFloorListView.setItemChecked(mFloorAdapter.getCount() - 1, true);
            }
        }
    }

    private void showMessage(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void loadingStart() {
    }

    @Override
    public void loadingEnd(int errorCode, final IndoorBuilding building) {
        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    mSearchManager = new IndoorSearchManager();
                    mSearchManager.init(getActivity(), building);
                    showFloors();
                    startBeacons();
                }
            }
        });
    }

    @Override
    public void loadingError(int errorCode, String msg) {
        showMessage(msg);
    }

    /**
     * A floor was loaded, which cleared the marks: the shop picked on the search screen is marked
     * again on its floor.
     */
    @Override
    public void onFloorListChange() {
        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    showFloors();
                    if (mSearchCell != null && mSearchCell.getFloorNo() == mMapView.getFloorID()
                            && !mMapView.containsMarker(mSearchCell)) {
                        mMapView.addMarker(mSearchCell);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(List<PoiMapCell> marks) {
        for (PoiMapCell mark : marks) {
            mMapView.removeMarker(mark);
        }
    }

    @Override
    public void onSingleTapUp(PointD point, int floor, List<PoiMapCell> cells) {
        showMessage(cells.get(0).getName());
    }

    @Override
    public void onLongPressed(PointD point, int floor, List<PoiMapCell> cells) {
        PoiMapCell cell = cells.get(0);
        if (!mMapView.containsMarker(cell)) {
            cell.setResId(R.drawable.indoor_marker);
            mMapView.addMarker(cell);
        }
    }
}
