package me.carc.zzzzs;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the wake lock that keeps the device awake while the alarm screen is open.
 */
public class AlarmWakeLock {

    private static PowerManager.WakeLock lock;

    public static void acquire(Context context) {
        if (lock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "zzzzs:alarm");
        }
        lock.acquire();
    }

    public static boolean isHeld() {
        return lock != null && lock.isHeld();
    }

    public static PowerManager.WakeLock getLock() {
        return lock;
    }
}
