/*
 * Screen that runs the pedestrian navigator while visible and shows how many location updates it
 * has produced, along with the latest detection threshold. Sensors are registered in onResume and
 * released in onPause, so updates arrive only while the activity is in the foreground.
 */
package com.taobao.mteam.pednav;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MyActivity extends Activity implements PedNavigator.PedNavigatorListener {

    private TextView mCountView;
    private TextView mThresholdView;
    private int mCount = 0;

    private PedNavigator mPedNavigator;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mCountView = (TextView) findViewById(R.id.count);
        mThresholdView = (TextView) findViewById(R.id.threshold);
        // The activity serves as both the context for the sensor service and the listener.
        mPedNavigator = new PedNavigator(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPedNavigator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPedNavigator.stop();
    }

    /** The shared main layout's button; only localoc.TestActivity has work for it. */
    public void onDebugClicked(View view) {
    }

    @Override
    public void onLocationChanged(float stepX, float stepY, float stepZ, float threshold,
            double zRotation) {
        // PedNavigator's UpdateStep sends one callback per counted step, so this count follows the
        // step count.
        mCount++;
        mCountView.setText(mCount + "");
        mThresholdView.setText(threshold + "");
    }
}
