/*
 * Shows two seat-reservation entries and opens SeatOrderDetailsActivity for the one tapped. The
 * root view is inflated once and reused, being detached from any old parent first.
 * onActivityCreated sets the title and listeners, then fills the two labels. Each label string is
 * also the intent extra, and the detail activity matches that extra against identical constants to
 * choose its page.
 */
package com.telrofen.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.base.BaseFragment;

public class OrderServiceFragment extends BaseFragment {
    /**
     * Must equal SeatOrderDetailsActivity's MAIN_ORDER exactly, since that activity compares the
     * extra with equals to pick its URL.
     */
    private final String MAIN_ORDER = "主馆座位预约";
    private final String NORTH_ORDER = "北馆座位预约";

    private View mView = null;

    private LinearLayout mMainOrderLL = null;
    private LinearLayout mNorthOrderLL = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;

        // Reuses the cached view, detaching it because a view can have only one parent.
        if (null != mView) {
            ViewGroup viewGroup1 = (ViewGroup) mView.getParent();
            if (null != viewGroup1)
                viewGroup1.removeView(mView);
        } else {
            mView = layoutInflater.inflate(R.layout.fragment_order_service, viewGroup, false);
        }

        view = mView;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        updateTitle(mView, "座位预约");

        mMainOrderLL = (LinearLayout) mView.findViewById(R.id.fragment_order_linearlayout_main);
        mNorthOrderLL = (LinearLayout) mView.findViewById(R.id.fragment_order_linearlayout_north);

        mMainOrderLL.setOnClickListener(mOnClickListener);
        mNorthOrderLL.setOnClickListener(mOnClickListener);

    }

    private void initData() {

        TextView textView1 = (TextView) mView.findViewById(R.id.fragment_order_textview_main);
        textView1.setText(MAIN_ORDER);

        TextView textView2 = (TextView) mView.findViewById(R.id.fragment_order_textview_north);
        textView2.setText(NORTH_ORDER);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SeatOrderDetailsActivity.class);
            // Only these two entries use this listener. A view matching neither would send no
            // extra, and the detail activity would then load the main page.
            if (v == mMainOrderLL) {
                intent.putExtra("IntentParam_User1", MAIN_ORDER);
            } else if (v == mNorthOrderLL) {
                intent.putExtra("IntentParam_User1", NORTH_ORDER);
            }

            startActivity(intent);
        }
    };
}
