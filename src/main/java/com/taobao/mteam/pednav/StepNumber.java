/*
 * Counts steps from three-axis acceleration samples. UpdateValues integrates each axis over
 * elapsed milliseconds and sums the three into one signal. It tracks the lowest and highest values
 * since the last turning point, and a move of more than STEP_MINI_HIGH followed by a small
 * reversal marks a trough or peak. Each alternating extreme that passes the amplitude and timing
 * checks goes to AddStepBuffer, which holds counts back until walking has clearly begun. A peak
 * and a trough make one step, so GetStepNumber halves the raw count.
 */
package com.taobao.mteam.pednav;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StepNumber {
    /**
     * Minimum distance in integrated units between a turning point and the next opposite extreme.
     */
    public static int STEP_MINI_HIGH = 110;
    /**
     * An extreme this far or farther from the previous accepted extreme is not counted.
     */
    public static int STEP_MAX_HIGH = 3000;
    /**
     * The signal must reverse by more than this from the new extreme before the extreme is
     * confirmed.
     */
    public static int STEP_CAL_MINI = 2;
    /**
     * An extreme under 200 ms after the previous turning point is not counted and stays pending
     * for later samples.
     */
    public static int STEP_MINI_DELTA_TIME = 200;
    /**
     * An extreme more than 2000 ms after the previous turning point resets the reference without
     * counting.
     */
    public static int STEP_MAX_DELTA_TIME = 2000;

    long start_time;
    long last_time;
    double last_draw;

    boolean isInit_;
    double small;
    double big;
    double current_pos;
    /**
     * 1 after a trough and 2 after a peak; two extremes of the same kind in a row are not counted
     * twice.
     */
    int condition;
    double current_t;
    float mx;
    float my;
    float mz;

    File mLogFile;
    FileOutputStream m_file_out;

    File mLogFile2;
    FileOutputStream m_file_out2;

    int big_num = 0;
    List<Integer> big_list = new ArrayList<Integer>();
    public int cal_num_ = 0;

    public StepNumber()
    {
        mStepNum = 0;

        isInit_ = false;

        mLogFile = null;
        m_file_out = null;

        mLogFile2 = null;
        m_file_out2 = null;

        // Opens the raw-sample log and the accepted-count log that UpdateValues writes to.
        StartLog("/mnt/sdcard/bletest/acc.log");

    }

    public int GetStepNumber() {
        // A peak and a trough each add one, so 7 raw extremes report 3 steps.
        return mStepNum/2;
    }

    public void ClearStepNumber() {
        mStepNum = 0;
        last_time = -1;
        mx = 0;
        my = 0;
        mz = 0;
        isInit_ = false;
    }

    // Buffers detected steps; they are only counted once walking has started
    public int AddStepBuffer() {
        // With gaps under 4 s, calls 1 to 4 return 0, the fifth returns 5 and later calls return 1
        // each. A gap over 4 s returns 0 and restarts the wait.
        buffer_step_size_++;
        int ret = 0;
        long now_time = System.currentTimeMillis();
        long delta = now_time - last_step_time_;
        last_step_time_ = now_time;

        if (delta > 4000) {
            buffer_step_size_ = 0;
            step_start_ = false;
            return 0;
        }

        if (step_start_) {
            ret = buffer_step_size_;
            buffer_step_size_ = 0;
            return ret;
        }

        if (buffer_step_size_ > 4) {
            step_start_ = true;
            ret = buffer_step_size_;
            buffer_step_size_ = 0;
        }

        return ret;
    }

    int buffer_step_size_ = 0;
    int mStepNum = 0;
    long last_step_time_ = System.currentTimeMillis();
    boolean step_start_ = false;

    public void UpdateValues(float[] values) {

        if (isInit_ == false) {
            // The first sample only sets the clocks, so its delta is 0 and it adds nothing to the
            // integrals.
            start_time = System.currentTimeMillis();
            last_time = start_time;
            isInit_ = true;
            current_t = last_time;
        }

        cal_num_ = cal_num_ + 1;

        // The delta is in milliseconds, so the integrals grow with sample spacing.
        double delta = System.currentTimeMillis() - last_time;
        last_time = System.currentTimeMillis();


        if (m_file_out != null) {
            String time_now = cal_num_ + "," + values[0] + " , " + values[1] + " , " + values[2] + ","
                    + System.currentTimeMillis()+"\n";
            try {
                m_file_out.write(time_now.getBytes());
            } catch (Exception e) {
            }

        }
        mx += values[0] * delta;
        my += values[1] * delta;
        mz += values[2] * delta;

        // Summing the axes gives the single signal whose peaks and troughs are tracked.
        double cal_value = mx+my+mz;

        if (cal_value < small)
            small = cal_value;


        if (cal_value > big)
            big = cal_value;

        //current_pos的值有可能是small,有可能是big

        if ((current_pos - small > STEP_MINI_HIGH)
                && (cal_value - small > STEP_CAL_MINI)) {
            //上一次记录的也是small出现点所以不判断
            if (condition != 1) {
                //波峰与波谷的差值过大，舍弃此次计步。并记录
                if (Math.abs(small - last_draw) < STEP_MAX_HIGH)
                {
                    //两个波峰相差小于200ms，舍弃此次计步
                    if (last_time - current_t < STEP_MINI_DELTA_TIME) {
                        // Returning here leaves small and the reference untouched, so the same
                        // trough is tested again on the next sample.
                        return ;
                    }
                    // Counts only when the gap is at most 2000 ms; a longer gap falls through and
                    // just resets the reference.
                    if (!(last_time - current_t > STEP_MAX_DELTA_TIME) ) {
                        int add = AddStepBuffer();
                        mStepNum = mStepNum + add;

                        // 计步成功时写入日志
                        if (add > 0) {
                            String time_now = cal_num_ + "," + cal_value + "," + System.currentTimeMillis() + "\n";
                            try {
                                // Writing this log is best effort; any exception, including one
                                // from an unopened stream, is swallowed so counting continues.
                                m_file_out2.write(time_now.getBytes());
                                m_file_out2.flush();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                last_draw = small;
            }

            //记录此次出现的点为small所以上次为big，波形图发生反转。重置计数器
            condition = 1;
            // The trough becomes the new reference and small and big restart from it. Example:
            // reference 0, small -120 and current -115 pass 120 > 110 and 5 > 2.
            current_pos = small;
            small = current_pos;
            big = current_pos;
            current_t = last_time;
        }

        if (big - current_pos > STEP_MINI_HIGH
                && big - cal_value > STEP_CAL_MINI) {
            //与上一次出现点相同则不判断
            if (condition != 2) {
                if (Math.abs(big - last_draw) < STEP_MAX_HIGH) {
                    if (last_time - current_t < STEP_MINI_DELTA_TIME) {
                        return ;
                    }
                    if (!(last_time - current_t > STEP_MAX_DELTA_TIME) ) {
                        int add = AddStepBuffer();
                        mStepNum = mStepNum + add;

                        // 计步成功时写入日志
                        if (add > 0) {
                            String time_now = cal_num_ + "," + cal_value + "," + System.currentTimeMillis() + "\n";
                            try {
                                m_file_out2.write(time_now.getBytes());
                                m_file_out2.flush();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                last_draw = big;
            }
            //记录此次出现的点与上次相反，绘图波形反转。重置计数器
            condition = 2;
            // Mirror of the trough case: the peak becomes the reference for detecting the next
            // fall.
            current_pos = big;
            small = current_pos;
            big = current_pos;
            current_t = last_time;

        }
    }

    /**
     * Recreates two fixed log files, deleting earlier contents. A stream stays null if its file
     * cannot be created, and UpdateValues then skips raw logging.
     */
    public void StartLog(String file_name) {
        try {
            if (mLogFile != null) {
                m_file_out.close();
                m_file_out = null;
            }
            mLogFile = new File("/mnt/sdcard/bletest/acc1.log");
            if (mLogFile.exists()) {
                mLogFile.delete();
            }

            if (mLogFile.createNewFile()) {
                m_file_out = new FileOutputStream(mLogFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mLogFile2 != null) {
                m_file_out2.close();
                m_file_out2 = null;
            }
            mLogFile2 = new File("/mnt/sdcard/bletest/acc2.log");
            if (mLogFile2.exists()) {
                mLogFile2.delete();
            }

            if (mLogFile2.createNewFile()) {
                m_file_out2 = new FileOutputStream(mLogFile2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing sets both streams to null, so later raw writes are skipped and count writes are
     * swallowed.
     */
    public void StopLog() {
        try {
            if (m_file_out != null) {
                m_file_out.close();
                m_file_out = null;
            }
            if (m_file_out2 != null) {
                m_file_out2.close();
                m_file_out2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
