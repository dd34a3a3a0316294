/*
 * Works out the steps taken today from a cumulative step-counter sensor by keeping a per-day
 * baseline reading in shared preferences. Each sensor event compares today's yyyyMMdd number with
 * the stored day. On the same day, today's count is the reading minus the baseline. On a new day,
 * the reading becomes the new baseline, and the day and the time of that first event are saved.
 * The getters return the last computed values, so the count reads 0 until an event has arrived.
 */
package com.norvarel.qu.open.stepcounter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.norvarel.framework.core.utils.SpUtils;

import java.util.Calendar;

public class TodayStepCounter implements SensorEventListener {

    private Context mContext;

    //今天的步数
    private int mTodayStep;
    //开机到目前为止设备走的步数
    private int mRecordStep = -1;

    //记录日期
    private long mRecordDay;


    public TodayStepCounter(Context context) {
        mContext = context;
        // Restores the day and baseline from preferences. A stored day of 0 means none was saved,
        // so the first event takes the new-day branch.
        mRecordDay = SpUtils.getLong(mContext, "key_record_step_date", 0L);
        mRecordStep = SpUtils.getInt(mContext, "key_record_step_counter", 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int totalCount = (int) event.values[0];
        if (mRecordStep == -1) {
            mRecordStep = SpUtils.getInt(mContext, "key_record_step_counter", 0);
        }
        long currentDay = getCurrentDay();
        if (mRecordDay == currentDay) {//今天延续记录步数
            // Example: with a baseline of 1200, a reading of 1500 gives 300 steps today; a reading
            // of 400 is below the baseline, so 400 is taken as today's count and the baseline is
            // reset to 0 and saved.
            if (totalCount >= mRecordStep) {
                mTodayStep = totalCount - mRecordStep;
            } else {//重启
                mTodayStep = totalCount - 0;
                mRecordStep = 0;
                SpUtils.putValue(mContext, "key_record_step_counter", 0);
            }
        } else {
            // The day, the baseline reading and the first-event time are all saved, so a new
            // instance resumes the same day without losing the baseline.
            mRecordDay = currentDay;
            SpUtils.putValue(mContext, "key_record_step_date", mRecordDay);
            SpUtils.putValue(mContext, "key_today_first_time", System.currentTimeMillis());
            SpUtils.putValue(mContext, "key_record_step_counter", totalCount);
            mRecordStep = totalCount;
            mTodayStep = 0;
        }
    }

    public int getTodayStepCount() {
        return mTodayStep;
    }

    public int getRecordStepCount() {
        return mRecordStep;
    }

    public long getTodayFirstTime() {
        // Falls back to the current time when no first event has been saved yet.
        return SpUtils.getLong(mContext, "key_today_first_time", System.currentTimeMillis());
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Today as yyyyMMdd in the default time zone.
     */
    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the 5th day of the third month gives
        // year*10000 + 305, so later days always compare larger.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
