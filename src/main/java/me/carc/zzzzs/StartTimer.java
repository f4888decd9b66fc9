/*
 * Schedules a one-shot launch of SnoozeAlarmAnimated through AlarmManager after a delay, 500 ms
 * unless setDelay changes it. Callers chain construction, setDelay and start; stop cancels what
 * this instance scheduled.
 */
package me.carc.zzzzs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class StartTimer {

    private PendingIntent pendingIntent;
    private long mDelay = 500;
    private final Context mContext;
    private final AlarmManager alarmManager;

    /**
     * Holds the most recently constructed instance, returned by getTimer.
     */
    static StartTimer timer;

    public StartTimer(Context context) {
        mContext = context;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        timer = this;
    }

    public StartTimer setDelay(long delay) {
        this.mDelay = delay;
        return this;
    }

    public static StartTimer getTimer() {
        return timer;
    }

    public void start() {
        Intent intentAlarm = new Intent(mContext, SnoozeAlarmAnimated.class);
        // Fixed request code APPLICATION_INTENT_ID with FLAG_CANCEL_CURRENT: a new start cancels the
        // previous pending intent, so at most one launch is pending.
        pendingIntent = PendingIntent.getActivity(mContext, AppConstant.APPLICATION_INTENT_ID, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device when the delay
        // ends.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mDelay, pendingIntent);
    }

    public boolean stop() {
        // Returns false when this instance has nothing scheduled, such as before start or after an
        // earlier stop.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
            return true;
        } else {
            return false;
        }
    }
}
