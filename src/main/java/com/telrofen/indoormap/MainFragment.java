package com.telrofen.indoormap;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The map screen's controls over the map view: it has the building's data requested and handed to
 * the map, lists the floors to switch between, and holds the compass (a tap turns the map north)
 * and the scale bar. A tap on a shop shows its name; a long press marks it, or unmarks it.
 * Loading and map callbacks come from worker threads and are handled on the main thread.
 */
public class MainFragment extends Fragment implements IndoorDataListener, IndoorMapView.IndoorFloorChangeListener,
        UserActionListener {
    private AliMapContext mMapContext;
    private BackListener mBackListener;
    private IndoorMapView mMapView;
    private IndoorDataManager mDataManager;
    private ListView mFloorListView;
    private List<FloorInfo> mFloorList = new ArrayList<FloorInfo>();
    private ArrayAdapter<String> mFloorAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());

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
        return view;
    }

    /**
     * Opens the search screen for this building's shops.
     */
    public void gotoIndoorSearchActivity() {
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
    public void loadingEnd(int errorCode, IndoorBuilding building) {
        onFloorListChange();
    }

    @Override
    public void loadingError(int errorCode, String msg) {
        showMessage(msg);
    }

    @Override
    public void onFloorListChange() {
        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    showFloors();
                }
            }
        });
    }

    @Override
    public void onClick(List<PoiMapCell> marks) {
        showMessage(marks.get(0).getName());
    }

    @Override
    public void onSingleTapUp(PointD point, int floor, List<PoiMapCell> cells) {
        showMessage(cells.get(0).getName());
    }

    @Override
    public void onLongPressed(PointD point, int floor, List<PoiMapCell> cells) {
        PoiMapCell cell = cells.get(0);
        List<PoiMapCell> marks = mMapView.containsMarkers(cell);
        if (marks != null && marks.size() > 0) {
            for (PoiMapCell mark : marks) {
                mMapView.removeMarker(mark);
            }
        } else {
            cell.setResId(R.drawable.indoor_marker);
            mMapView.addMarker(cell);
        }
    }
}
