/*
 * Builds an "add service" screen from hard-coded data. A selector grid holds two labels, and a
 * list holds three service entries, both filled in initView and bound to their views. Both
 * adapters receive mHandler, whose switch has no cases, so every message it gets is ignored. The
 * left title-bar button closes the screen.
 */
package com.telrofen.activity.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.telrofen.R;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.adapter.service.ServiceAddListAdapter;
import com.telrofen.base.BaseActivity;
import com.telrofen.vo.service.SelectorInfo;
import com.telrofen.vo.service.ServiceInfo;

public class ServiceAddActivity extends BaseActivity {
    private GridView                    mSelectorGridView       = null;
    private SelectorGridAdapter         mSelectorGridAdapter    = null;
    private ListView                    mServiceListView        = null;
    private ServiceAddListAdapter       mServiceListAdapter     = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_serviceadd);

        initData();
        initView();
    }

    private void initData() {

    }

    private void initView() {
        updateTitle("添加服务");
        updateLeftImageView(R.drawable.com_title_back);

        // getDimension returns pixels as a float, and the casts drop the fractional part. Normal
        // and selected labels share one text size and differ only in text colour.
        int labelHeight = (int) (getResources().getDimension(R.dimen.value_30dp));
        int labelBackgroundColorNormal = getResources().getColor(R.color.color_white);
        int labelTextSizeNormal = (int) (getResources().getDimension(R.dimen.textsize_26px));
        int labelTextColorNormal = getResources().getColor(R.color.textcolor_737373);
        int labelTextSizeSelected = (int) (getResources().getDimension(R.dimen.textsize_26px));
        int labelTextColorSelected = getResources().getColor(R.color.textcolor_filter);

        mSelectorGridAdapter = new SelectorGridAdapter("Type_Simple", this, mHandler);
        mSelectorGridAdapter.updateDisplay(labelHeight, labelBackgroundColorNormal, labelTextSizeNormal, labelTextColorNormal, labelTextSizeSelected, labelTextColorSelected);
        {   // filter_type
            // The third argument is true only for "图书馆", so that label is the one marked when the
            // grid first appears.
            SelectorInfo info = new SelectorInfo("图书馆", -1, true);
            mSelectorGridAdapter.addItem(info);
        }
        {
            SelectorInfo info = new SelectorInfo("资源", -1, false);
            mSelectorGridAdapter.addItem(info);
        }

        mSelectorGridView = (GridView) findViewById(R.id.activity_service_serviceadd_gridview_type);
        mSelectorGridView.setAdapter(mSelectorGridAdapter);

        mServiceListAdapter = new ServiceAddListAdapter(this, mHandler);
        // Only this first service entry is created with true as its third argument.
        ServiceInfo serviceInfo = new ServiceInfo("校园新闻", "功能：", true);
        mServiceListAdapter.addItem(serviceInfo);

        serviceInfo = new ServiceInfo("图书馆新闻", "功能：", false);
        mServiceListAdapter.addItem(serviceInfo);

        serviceInfo = new ServiceInfo("学校新闻", "功能：", false);
        mServiceListAdapter.addItem(serviceInfo);

        mServiceListView = (ListView) findViewById(R.id.activity_service_serviceadd_listview);
        mServiceListView.setAdapter(mServiceListAdapter);
    }

    /**
     * The left title image is set to the back icon in initView, and tapping it simply finishes
     * this activity.
     */
    @Override
    public void onLeftImageViewClicked(View v) {
        finish();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Passed to both adapters as their message target. Every message falls through to the default
     * branch and then to the base Handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
