/*
 * Stores one boolean snooze flag in a private SharedPreferences file, with static helpers to
 * write, read and delete it. Each call reopens the file by name, so no instance or setup call is
 * needed first.
 */
package me.carc.zzzzs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferences {

    private static final String PREF_SNOOZE_ACTIVE = "SNOOZING";
    public static final String PREF_FILE_NAME = "me.carc.snoozer";

    /**
     * apply() updates the in-memory copy at once and writes to disk later; a null prefValue throws
     * NullPointerException when unboxed for putBoolean.
     */
    public static void setSnoozing(Context context, Boolean prefValue){
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_SNOOZE_ACTIVE, prefValue);
        editor.apply();
    }

    public static boolean isSnoozing(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Returns false both when the flag was never set and after removeSnoozing has deleted it.
        return sharedPref.getBoolean(PREF_SNOOZE_ACTIVE, false);
    }

    public static void removeSnoozing(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREF_SNOOZE_ACTIVE);
        editor.apply();
    }
}
