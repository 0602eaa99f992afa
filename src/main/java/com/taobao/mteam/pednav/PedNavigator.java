/*
 * Turns phone sensor events into per-step position updates. onSensorChanged sends rotation-vector
 * events to processOrientation, which keeps the latest azimuth in mZRotation. Linear-acceleration
 * events go to UpdateStep, which feeds a StepNumber counter and calls the listener once per newly
 * counted step with a small displacement along that heading. Pressure events only store the latest
 * reading. start and stop register and release the sensors, and a second detector in addGravity,
 * filterData and processData judges steps from swings in acceleration magnitude against the
 * adaptive mDiffThreshold that every callback reports.
 */
package com.taobao.mteam.pednav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PedNavigator implements SensorEventListener {

    /**
     * Starting threshold for the max-min swing of buffered magnitudes; processData returns to it
     * after MAX_SILENT quiet samples.
     */
    private static final float DEFAULT_DIFF_THRESHOLD = 0.8f;

    /**
     * The buffer grows to 201 entries and then drops the oldest entry for each new one.
     */
    private static final int MAX_GRAVITIES = 200;

    private static final int MAX_SILENT = 100;

    /**
     * A magnitude more than 4 times the expected value is discarded as abnormal.
     */
    private static final int ABNORMAL_RATIO = 4;

    private static final int MIN_INTERVAL = 500; // ms

    /**
     * Samples since the last detected swing; processData resets its state when this exceeds
     * MAX_SILENT.
     */
    private int mSilentCount = 0;

    private Context mContext;

    /*
     * Azimuth in radians, rotation around the Z axis.
     */
    private float mZRotation = 0;

    private long mLastPedTime;

    private PedNavigatorListener mPedNavigatorListener;

    private float mDiffThreshold = DEFAULT_DIFF_THRESHOLD;

    /**
     * Filtered acceleration magnitudes collected since the last detected swing.
     */
    List<Float> mAccelerates = new ArrayList<Float>();

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                processOrientation(event);
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                UpdateStep(event.values);
                break;
            case Sensor.TYPE_PRESSURE:
                processPressure(event);
                break;
            default:
                break;
        }
    }
    
    /**
     * Step counter fed with linear acceleration values.
     */
    private StepNumber step_number_ = new StepNumber();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getZRotation() {
        // Converts radians to degrees and shifts the result into 0..360. Example: -1.5708 rad
        // gives -90.05, which truncates to -90 and becomes 90.
        return ((int) (mZRotation * 180f / 3.14)) + 180;
    }

    private void processOrientation(SensorEvent event) {
        // Built as a 4x4 matrix, a size getOrientation accepts; orientation[0] is the azimuth in
        // radians.
        float[] vRotationMatrix = new float[16];
        getRotationMatrixFromVector(vRotationMatrix, event.values);

        float[] orientation = new float[3];
        SensorManager.getOrientation(vRotationMatrix, orientation);
        mZRotation = orientation[0];
    }

    /**
     * Builds a rotation matrix from a unit quaternion given as x, y, z, with an optional fourth
     * scalar value.
     */
    private static void getRotationMatrixFromVector(float[] R, float[] rotationVector) {
        float q0;
        float q1 = rotationVector[0];
        float q2 = rotationVector[1];
        float q3 = rotationVector[2];

        if (rotationVector.length == 4) {
            q0 = rotationVector[3];
        } else {
            // With three values the scalar comes from the unit-length rule. Rounding can make the
            // remainder slightly negative, so it is clamped to 0 before the square root.
            q0 = 1 - q1 * q1 - q2 * q2 - q3 * q3;
            q0 = (q0 > 0) ? (float) Math.sqrt(q0) : 0;
        }

        float sq_q1 = 2 * q1 * q1;
        float sq_q2 = 2 * q2 * q2;
        float sq_q3 = 2 * q3 * q3;
        float q1_q2 = 2 * q1 * q2;
        float q3_q0 = 2 * q3 * q0;
        float q1_q3 = 2 * q1 * q3;
        float q2_q0 = 2 * q2 * q0;
        float q2_q3 = 2 * q2 * q3;
        float q1_q0 = 2 * q1 * q0;

        if (R.length == 9) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;

            R[3] = q1_q2 + q3_q0;
            R[4] = 1 - sq_q1 - sq_q3;
            R[5] = q2_q3 - q1_q0;

            R[6] = q1_q3 - q2_q0;
            R[7] = q2_q3 + q1_q0;
            R[8] = 1 - sq_q1 - sq_q2;

        } else if (R.length == 16) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;
            R[3] = 0.0f;

            R[4] = q1_q2 + q3_q0;
            R[5] = 1 - sq_q1 - sq_q3;
            R[6] = q2_q3 - q1_q0;
            R[7] = 0.0f;

            R[8] = q1_q3 - q2_q0;
            R[9] = q2_q3 + q1_q0;
            R[10] = 1 - sq_q1 - sq_q2;
            R[11] = 0.0f;

            R[12] = R[13] = R[14] = 0.0f;
            R[15] = 1.0f;
        }
    }

    // 当前的压力
    private float mCurrentPressure;

    private void processPressure(SensorEvent event) {
        if (event != null) {
            mCurrentPressure = event.values[0];
        }
    }

    private boolean mIsPressureAvailable;

    public boolean isPressureAvailable() {
        return mIsPressureAvailable;
    }

    public float getPressure() {
        return mCurrentPressure;
    }

    public PedNavigator(Context context, PedNavigatorListener pedNavigatorListener) {
        mContext = context;
        mPedNavigatorListener = pedNavigatorListener;
    }

    public void start() {
        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        // Register this class as a listener for the linear acceleration and
        // rotation vector sensors
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Linear acceleration at UI rate drives step counting, while the rotation vector at normal
        // rate keeps the heading current.
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);

        Sensor sensor2 = sensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorManager.registerListener(this, sensor2,
                SensorManager.SENSOR_DELAY_NORMAL);

        // 检测设备是否支持压力传感器
        Sensor pressuresSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PRESSURE);
        // The pressure flag is set only when the device reports a pressure sensor.
        if (pressuresSensor != null) {
            mIsPressureAvailable = true;
            sensorManager.registerListener(this, pressuresSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    private static final float EXCEPT_ACCL_ALPHA = 0.5f;

    private static final float EXCEPT_ROTATION_ALPHA = 0.85f;

    // Expected Accelerate.
    private float mExpectAccel;

    /**
     * Synchronized so the magnitude buffer and thresholds are changed by one caller at a time.
     */
    private synchronized void addGravity(SensorEvent event) {
        float accl = magnitude(event.values);
        filterData(accl);
        processData();
    }

    private void filterData(float accl) {
        // The first magnitude after creation or a silence reset seeds the expected value.
        if (mExpectAccel == 0) {
            mExpectAccel = accl;
            return;
        }

        if (mExpectAccel * ABNORMAL_RATIO < accl) {
            return; // Abnormal data.
        }

        // Exponential average with weight 0.5. Example: expected 1.0 and sample 3.0 (within 4 ×
        // 1.0) give 2.0.
        mExpectAccel = EXCEPT_ACCL_ALPHA * mExpectAccel + (1 - EXCEPT_ACCL_ALPHA) * accl;
        if (mAccelerates.size() > MAX_GRAVITIES) {
            mAccelerates.remove(0);
            mAccelerates.add(accl);
        } else {
            mAccelerates.add(accl);
        }
    }

    private float magnitude(float[] values) {
        float ret = 0;
        for (float value : values) {
            ret += value * value;
        }
        return (float) Math.sqrt(ret);
    }

    private void processData() {
        float diff;
        float max;
        float min;
        int size;
        // After more than 100 calls without a swing above threshold, the expected acceleration and
        // threshold return to their defaults, and the next sample reseeds them.
        mSilentCount++;
        if (mSilentCount > MAX_SILENT) {
            mSilentCount = 0;
            mExpectAccel = 0;
            mDiffThreshold = DEFAULT_DIFF_THRESHOLD;
        }
        size = mAccelerates.size();
        if (size > 0) {
            max = Collections.max(mAccelerates);
            min = Collections.min(mAccelerates);
            diff = max - min;
            // A swing clears the buffer and moves the threshold halfway toward 80% of the swing,
            // clamped to 0.4..1.6. Example: threshold 0.8 and swing 2.0 give 0.4 + 0.8 = 1.2.
            if (diff > mDiffThreshold) {
                mSilentCount = 0;
                mAccelerates.clear();
                mDiffThreshold = EXCEPT_ACCL_ALPHA * mDiffThreshold + (1 - EXCEPT_ACCL_ALPHA) *
                        diff * 0.8f;

                if (mDiffThreshold > 1.6f) {
                    mDiffThreshold = 1.6f;
                }
                if (mDiffThreshold < 0.4f) {
                    mDiffThreshold = 0.4f;
                }

                long currentTime = System.currentTimeMillis();
                // A swing within 500 ms of the last reported step still adapts the threshold and
                // clears the buffer, but reports nothing.
                if (currentTime - mLastPedTime < MIN_INTERVAL) {
                    return;
                }

                mLastPedTime = currentTime;

                if (mPedNavigatorListener != null) {
                    // The offset is zero, so both angles equal the azimuth.
                    double xAngleDiff = 0 * 3.14 / 180;
                    double xAngle = mZRotation - xAngleDiff;
                    double stepDistance = PED_STEP_DISTANCE * Math.cos(xAngle);
                    float stepX = (float) stepDistance / 23.6f / 3600f;

                    double yAngle = mZRotation - xAngleDiff;
                    stepDistance = PED_STEP_DISTANCE * Math.sin(yAngle);
                    float stepY = (float) stepDistance / 30.9f / 3600f;

                    mPedNavigatorListener.onLocationChanged(
                            stepX,
                            stepY,
                            0,
                            mDiffThreshold,
                            mZRotation * 180f / 3.14);
                }
            }
        }
    }
    
    private static final float PED_STEP_DISTANCE = 0.7f;
    
    /**
     * Calls the listener once for each step StepNumber added during this sample; a count going
     * from 3 to 4 gives one callback.
     */
    private void UpdateStep(float[] values){
        int last = step_number_.GetStepNumber();
        step_number_.UpdateValues(values);
        int curr = step_number_.GetStepNumber();
        
        if (mPedNavigatorListener != null) {
            for(int i = last; i < curr; ++i){
                double yAngle = mZRotation;
                // A heading of 0 gives stepX = 0.7 / 23.6 / 3600 ≈ 8.24e-6 and stepY = 0, while a
                // heading of π/2 moves only along Y.
                double stepDistance = PED_STEP_DISTANCE * Math.cos(yAngle);
                
                float stepX = (float) stepDistance / 23.6f / 3600f;

                stepDistance = PED_STEP_DISTANCE * Math.sin(yAngle);
                float stepY = (float) stepDistance / 30.9f / 3600f;

                mPedNavigatorListener.onLocationChanged(stepX,
                        stepY,
                        0,
                        mDiffThreshold,
                        mZRotation * 180 / 3.14);
            }
          
        }
    }

    /**
     * Receives per-step displacements, the current threshold and the heading in degrees; this
     * class always passes 0 for stepZ.
     */
    public static interface PedNavigatorListener {
        void onLocationChanged(float stepX, float stepY, float stepZ, float threshold,
                double zRotation);
    }
}
