/*
 * Activity that shows the indoor map of one building and hosts a MainFragment built around that
 * map. onCreate copies the building id, name, cache path and floor from the launching intent into
 * static fields. initView then sets up the title bar, wraps the map view, id and name in an
 * AliMapContext, and shows the fragment. The back button closes the activity, the search button
 * hands off to the fragment, and onDestroy releases the map view.
 */
package com.telrofen.indoormap;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevia.indoormap.mapview.IndoorMapView;

public class IndoorMapActivity extends MapBaseActivity {
    /**
     * These statics are shared across the process and are overwritten by each onCreate; a missing
     * string extra sets them to null despite the empty defaults.
     */
    static public String BuildingId = "";
    static public String BuildingName = "";
    static public String CachePath = "";
    static public int FloorIndex = 0;

    private IndoorMapView mMapView = null;
    private MainFragment mMainFragment = null;

    private ImageView mLeftBtn = null;
    private ImageView mRightBtn = null;
    /**
     * Matches by identity against the buttons stored by the update methods; mMainFragment is
     * assigned in the same initView call, before the user can press search.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mLeftBtn) {
                finish();
            } else if (v == mRightBtn) {
                mMainFragment.gotoIndoorSearchActivity();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: initView builds MainFragment anew from the intent and
        // the map, which the system could not hand to a rebuilt one.
        super.onCreate(null);
        setContentView(R.layout.aliglmap_layout_main);
        BuildingId = getIntent().getStringExtra(IndoorMapDefines.BundleId_BuildingID);
        BuildingName = getIntent().getStringExtra(IndoorMapDefines.BundleId_BuildingName);
        CachePath = getIntent().getStringExtra(IndoorMapDefines.BundleId_CachePath);
        FloorIndex = getIntent().getIntExtra(IndoorMapDefines.BundleId_FloorIndex, 0);
        initView();
    }

    private void initView() {
        updateTitle(BuildingName, getResources().getDimensionPixelSize(R.dimen.textsize_24px));
        updateLeftImageView(R.drawable.com_title_back);
        updateRightImageView(R.drawable.com_search);
        mMapView = (IndoorMapView) findViewById(R.id.aliglmap_mapview);
        AliMapContext aliMapContext = new AliMapContext();
        aliMapContext.setMap(mMapView);
        aliMapContext.setPID(BuildingId);
        aliMapContext.setName(BuildingName);
        mMainFragment = new MainFragment(aliMapContext, null);
        showFragment(mMainFragment, R.id.aliglmap_container, false);
    }

    private void updateTitle(String title, int textSize) {
        TextView ibview = (TextView) findViewById(R.id.title_textview_title);
        ibview.setText(title);
        ibview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateLeftImageView(final int id) {
        // The reference is kept so the click listener can compare against it.
        mLeftBtn = (ImageView) findViewById(R.id.title_imagebutton_left);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setImageResource(id);
        mLeftBtn.setOnClickListener(mOnClickListener);
    }

    private void updateRightImageView(final int id) {
        mRightBtn = (ImageView) findViewById(R.id.title_imagebutton_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(id);
        mRightBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is released before the platform's own teardown runs.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
