/*
 * Holds shared numeric constants; RATE_INTENT_ID is the request code that PreferenceSettings
 * passes to startActivityForResult and checks again in onActivityResult.
 */
package me.carc.zzzzs;

//classe de variaveis
public class AppConstant {
    public static final float INIT_VOLUME = 0.2f;
    public static final long SCREEN_OFF_TIMEOUT = 2000;
    public static final long SCREEN_ON_TIMEOUT = 3000;
    public static final long FLASH_TOGGLE_TIMEOUT = 2000;
    public static final long ALARM_INCREASE_TIMEOUT = 3000;
    public static final long SECOND = 1000;
    /**
     * Works out to 60000, and HOURS to 3600000, in the same unit as SECOND.
     */
    public static final long MINUTE = 60 * SECOND;
    public static final long HOURS = 60 * MINUTE;
    public static final int RATE_INTENT_ID = 2000;
    public static final int APPLICATION_INTENT_ID = 3000;
}
