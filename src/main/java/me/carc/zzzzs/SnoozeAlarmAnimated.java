/*
 * Shows a full-screen wake-up alarm that plays a looping ringtone on the alarm stream, can vibrate
 * and raise the volume in steps, and flashes either the screen or the camera torch depending on
 * whether the device lies face up or face down. onCreate holds a wake lock, closes at once if a
 * phone call is active, then starts the animations and the alert chain. Each repeating effect is a
 * Runnable that re-posts itself on its own Handler while the shared flags runHandler or
 * runCameraHandler stay true; stopNotifications clears those flags. Tapping the sun dismisses the
 * alarm, while tapping the hour hand or letting alarmSoundingDuration run out snoozes it through
 * StartTimer, which relaunches this activity later.
 */
package me.carc.zzzzs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class SnoozeAlarmAnimated extends Activity {

    private Context mContext;
    private Window window;

    //snooze timing
    private String snoozeTimeout;
    /**
     * Replaced in playAlertNotifications by durationPref minutes in milliseconds.
     */
    private Long alarmSoundingDuration = 3000L;

    //debugging
    private static boolean debugging = false;

    /**
     * Stays null unless the vibration preference is set, which is why every cancel is
     * null-checked.
     */
    private Vibrator vibrator = null;
    //vibrate immediately for 0.7sec, pause 1sec, repeating
    public static final long[] VIBRATE_PATTERN = {0, 700, 1000};

    //light display
    private Handler screenHandler = new Handler();
    /**
     * Cleared by stopNotifications; screenDisplay and VolumeIncrease test it before re-posting, so
     * their chains end on their next run.
     */
    private boolean runHandler = true;
    boolean uselights;

    //light display
    private Handler cameraHandler = new Handler();
    /**
     * Plays the same role for CameraLED, and is cleared at the same moment as runHandler.
     */
    private boolean runCameraHandler = true;

    private Handler volumeHandler = new Handler();

    private Handler snoozeHandler = new Handler();

    //mediaPLayer for alarm ring
    private MediaPlayer mMediaPlayer;

    //Light showing screen
    private int systemScreenOffTimeout;

    //sensor operations
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * When false, the lights start right away in playAlertNotifications without regard to
     * orientation; when true, accelerometerListener starts them as the device is turned.
     */
    private boolean accelerometerPresent;

    //camera light
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private boolean cameraFlashSupported;

    /**
     * Both are MediaPlayer scalar volumes on a 0 to 1 scale; initialVolume is the value the ramp
     * raises by 0.1 per tick.
     */
    private float maxVolume = 1, initialVolume;
    private Long volumeIncreaseInterval;

    private AudioManager audioManager;
    private int startVolume, streamMaxVolume;

    /**
     * Written only by accelerometerListener; true selects screen flashing, false selects torch
     * flashing.
     */
    private boolean screenFaceUp;

    /**
     * Alternates screen brightness while the screen faces up or no accelerometer exists; the inner
     * counter persists across runs of this one instance.
     */
    private Runnable screenDisplay = new Runnable() {
        int onOff = 1;

        @Override
        public void run() {

            WindowManager.LayoutParams lp = window.getAttributes();
            // Any other case ends the chain, so a face-down turn or stopNotifications stops the
            // flashing on the next tick.
            if ((runHandler && screenFaceUp) || (runHandler && !accelerometerPresent)) {
                try {
                    // Trace: onOff 1 is odd, so brightness goes to 1.0 and onOff becomes 2, which
                    // selects SCREEN_ON_TIMEOUT below; the next run sets 0.1, makes onOff 3 and
                    // waits SCREEN_OFF_TIMEOUT.
                    if (onOff % 2 == 0) {
                        lp.screenBrightness = 0.1f;
                    } else {
                        lp.screenBrightness = 1.0f;
                    }

                    Log.d("DEBUG", "screenDisplay: screenBrightness = " + lp.screenBrightness);
                    Log.d("DEBUG", "screenDisplay: onOff = " + onOff);
                    onOff++;
                    window.setAttributes(lp);

                } catch (IllegalStateException e) {
                    Log.d("DEBUG", "screenDisplay::ILLEGAL STATE-START");
                }

                if (onOff%2 == 0) {
                    screenHandler.postDelayed(this, AppConstant.SCREEN_ON_TIMEOUT);
                }else {
                    screenHandler.postDelayed(this, AppConstant.SCREEN_OFF_TIMEOUT);
                }
            } else {

                // No re-post here: the screen is set dark once and the chain stops until something
                // posts it again.
                try {
                    lp.screenBrightness = 0.0f;
                    window.setAttributes(lp);
                } catch (IllegalStateException e) {
                    Log.d("DEBUG", "screenDisplay::ILLEGAL STATE-START");
                }
            }
        }
    };

    /**
     * Toggles the torch while the device faces down or has no accelerometer; onOff starts at 1, so
     * the first run turns the torch off and the second turns it on.
     */
    private Runnable CameraLED = new Runnable() {
        int onOff = 1;

        @Override
        public void run() {

            if ((runCameraHandler && !screenFaceUp) || (runCameraHandler && !accelerometerPresent)) {
                try {

                    if (onOff % 2 == 0) {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParameters);
                        camera.startPreview();
                    } else {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.stopPreview();
                    }

                    Log.d("DEBUG", "CameraLED: onOff = " + onOff);
                    onOff++;

                } catch (IllegalStateException e) {
                    Log.d("DEBUG", "CameraLED::ILLEGAL STATE-START::" + e.getMessage());
                } catch (RuntimeException e) {
                    Log.d("DEBUG", "CameraLED::ILLEGAL STATE-START::" + e.getMessage());
                }

                // Re-posted even after a caught exception, so a camera error only skips that
                // toggle.
                cameraHandler.postDelayed(this, AppConstant.FLASH_TOGGLE_TIMEOUT);
            } else {

                // Leaving the torch off and not re-posting ends the chain.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
            }
        }
    };

    private boolean maxReached = false;
    private int currentVolume = startVolume;

    /**
     * Each tick adds 0.1 to the player volume and re-posts after volumeIncreaseInterval until the
     * value reaches maxVolume or runHandler is cleared.
     */
    private Runnable VolumeIncrease = new Runnable() {

        @Override
        public void run() {

            if (!maxReached && runHandler) {

                initialVolume += .1f;

                mMediaPlayer.setVolume(initialVolume, initialVolume);

                if (initialVolume >= maxVolume) maxReached = true;

                volumeHandler.postDelayed(this, volumeIncreaseInterval);
            }
        }
    };

    /**
     * Ends this sounding and books the next one: it silences everything, cancels the pending
     * effect ticks, schedules StartTimer to relaunch this activity, then closes it.
     */
    private Runnable snoozeNotifications = new Runnable() {
        @Override
        public void run() {
            stopNotifications();

            volumeHandler.removeCallbacks(VolumeIncrease);
            screenHandler.removeCallbacks(screenDisplay);
            cameraHandler.removeCallbacks(CameraLED);

            // In debugging mode the relaunch comes after 30 seconds instead of snoozePref minutes.
            if (debugging) {
            new StartTimer(mContext).setDelay(30 * AppConstant.SECOND).start();
                Snackbar.make(findViewById(R.id.alarmBaseView), "Snooze again for " + snoozeTimeout + " minutes more", Snackbar.LENGTH_LONG).show();
            } else {
                // snoozePref is a count of minutes held as a numeric string; "3" gives 3 * MINUTE =
                // 180000 ms.
                new StartTimer(mContext).setDelay(Long.parseLong(snoozeTimeout) * AppConstant.MINUTE).start();
            }

            // finish leads to onDestroy, which releases the player, camera and wake lock.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is what gets passed to the wake lock, preferences and
        // StartTimer, which keep working after this activity finishes.
        mContext = getApplicationContext();
        // Taken before the call check; onDestroy releases it when held, which also covers the
        // early finish below.
        AlarmWakeLock.acquire(mContext);

        // During a call the alarm closes without sounding and without booking a snooze.
        if (checkCallOngoing()) {
            finish();
            return;
        }

        window = getWindow();

        // Turn on the Window Flags make the LCD screen stay awake and user can unlock the screen
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //make a full screen without notification bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Decides later whether the camera is opened at all for torch flashing.
        cameraFlashSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Comes after requestWindowFeature, which Android requires to be called before content is
        // set.
        setContentView(R.layout.animated_layout);

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);


        // The first accelerometer found is used; its listener is registered in onResume.
        if (sensors.size() > 0) {
            accelerometerPresent = true;
            accelerometerSensor = sensors.get(0);
        } else {
            // Failure! No sensors found.
            accelerometerPresent = false;
        }

        playAnimation();

        playAlertNotifications();
    }

    /**
     * Starts the sun, clock and hour animations and wires the two touch actions: the sun
     * dismisses, the hour hand snoozes.
     */
    private void playAnimation() {

        ImageView sun = (ImageView) findViewById(R.id.sun);
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops sound and vibration first, then cancels every pending tick, including the
                // timed snooze, so nothing relaunches the alarm.
                stopNotifications();

                screenHandler.removeCallbacks(screenDisplay);
                volumeHandler.removeCallbacks(VolumeIncrease);
                cameraHandler.removeCallbacks(CameraLED);
                snoozeHandler.removeCallbacks(snoozeNotifications);

                // Clearing the flag means a later normal launch applies the configured volume
                // instead of the snooze path.
                AppSharedPreferences.removeSnoozing(mContext);

                finish();
            }
        });
        Animation sunRise = AnimationUtils.loadAnimation(this, R.anim.sun_rise);
        sun.startAnimation(sunRise);

        ImageView clock = (ImageView) findViewById(R.id.clock);
        Animation clockTurn = AnimationUtils.loadAnimation(this, R.anim.clock_turn);
        clock.startAnimation(clockTurn);

        ImageView hour = (ImageView) findViewById(R.id.hour);
        hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read by the relaunched activity in playAlertNotifications.
                AppSharedPreferences.setSnoozing(mContext, true);

                // Removing first drops the timed snooze still pending, so the snooze runs once,
                // now.
                snoozeHandler.removeCallbacks(snoozeNotifications);
                snoozeHandler.post(snoozeNotifications);

            }
        });
        Animation hourTurn = AnimationUtils.loadAnimation(this, R.anim.hour_turn);
        hour.startAnimation(hourTurn);
    }

    /**
     * Reads the preferences and starts every alert: vibration, lights, ringtone, volume ramp and
     * the timed snooze.
     */
    private void playAlertNotifications() {
        runHandler = true;
        runCameraHandler = true;

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        String ringtonePreference = getPrefs.getString("ringtonePref", "");
        snoozeTimeout = getPrefs.getString("snoozePref", "3");
        // durationPref holds minutes as a numeric string; the default "3" gives 3 * MINUTE =
        // 180000 ms.
        alarmSoundingDuration = Long.parseLong(getPrefs.getString("durationPref", "3")) * AppConstant.MINUTE;


        if (getPrefs.getBoolean("vibratepref", false)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Repeat index 0 loops the whole pattern until vibrator.cancel is called.
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }

        uselights = getPrefs.getBoolean("uselights", false);

        // Without an accelerometer both the torch and the screen flash start after 100 ms; with
        // one, accelerometerListener starts whichever matches the orientation.
        if (uselights) {

            if (cameraFlashSupported) {
                camera = Camera.open();
                cameraParameters = camera.getParameters();

                if (!accelerometerPresent) cameraHandler.postDelayed(CameraLED, 100);
            }

            if (!accelerometerPresent) screenHandler.postDelayed(screenDisplay, 100);

        }

        try {
            mMediaPlayer = new MediaPlayer();

            // An empty preference or the system ringtone setting both fall back to the default
            // ringtone URI.
            if (ringtonePreference.equals("content://settings/system/ringtone") || ringtonePreference.equals("")) {
                mMediaPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            } else {
                mMediaPlayer.setDataSource(this, Uri.parse(ringtonePreference));
            }

            maxVolume = getPrefs.getFloat("maxVolume", 1);

            // A relaunch after snooze clears the flag and sets no volume here, so the player keeps
            // its default volume.
            if (AppSharedPreferences.isSnoozing(mContext)) {
                AppSharedPreferences.removeSnoozing(mContext);
            } else if(getPrefs.getBoolean("incrementVolumePref", false)) {

                // The starting volume comes from minVvolume and is clamped so it never starts
                // above maxVolume.
                initialVolume = getPrefs.getFloat("minVvolume", AppConstant.INIT_VOLUME);
                if (initialVolume > maxVolume) initialVolume = maxVolume;
                mMediaPlayer.setVolume(initialVolume, initialVolume);
            }else {
                mMediaPlayer.setVolume(maxVolume, maxVolume);
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            if (getPrefs.getBoolean("incrementVolumePref", false)) {

                // Number of 0.1 steps from initialVolume to maxVolume; the +0.05 absorbs float
                // error before truncation. Example: max 1.0 and min 0.2 give (int) 8.5 = 8 steps.
                // With a 3-minute duration that is (180000 - 30000) / 8 = 18750 ms per step, so
                // full volume arrives about 30 s before the timed snooze.
                // With no step left (minimum at or above maximum) there is nothing to ramp.
                int interval = (int) (10 * (maxVolume - initialVolume + 0.05));
                if (interval > 0) {
                    volumeIncreaseInterval = (alarmSoundingDuration - (30 * AppConstant.SECOND)) / interval;

                    if (debugging) {
                        volumeHandler.postDelayed(VolumeIncrease, volumeIncreaseInterval);
                    } else {
                        volumeHandler.postDelayed(VolumeIncrease, volumeIncreaseInterval);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Have you selected a ring tone?", Toast.LENGTH_LONG).show();
        }

        // Without a tap, the alarm snoozes itself after alarmSoundingDuration.
        snoozeHandler.postDelayed(snoozeNotifications, alarmSoundingDuration);
    }

    /**
     * The runHandler test makes this act once; clearing both flags lets the light and volume
     * chains end themselves.
     */
    private void stopNotifications() {
        if (runHandler) {
            runHandler = false;
            runCameraHandler = false;
            if (vibrator != null) vibrator.cancel();

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.stop();
        }
    }

    /**
     * Ringing and off-hook both count as a call, since only the idle state returns false.
     */
    private boolean checkCallOngoing() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
        return !(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels the pending light, volume and snooze ticks, then releases the player, the camera
        // and the held AlarmWakeLock. The player is null when a call closed the alarm at once.
        screenHandler.removeCallbacks(screenDisplay);
        cameraHandler.removeCallbacks(CameraLED);
        volumeHandler.removeCallbacks(VolumeIncrease);
        snoozeHandler.removeCallbacks(snoozeNotifications);
        if (vibrator != null) vibrator.cancel();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.stop();

        // Release follows stop; the player is also released when it never started playing.
        if (mMediaPlayer != null) mMediaPlayer.release();

        if (camera != null) camera.release();
        // Released only when held, so a second release is never attempted here.
        if (AlarmWakeLock.isHeld()) AlarmWakeLock.getLock().release();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active from onResume to onStop, so orientation changes are tracked only
        // while the alarm is in front.
        if (accelerometerPresent)
            sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (accelerometerPresent)
            sensorManager.unregisterListener(accelerometerListener);

    }

    /**
     * values[2] is the gravity component along the screen axis: zero or more is taken as face up,
     * negative as face down. Work is done only when screenFaceUp changes, and each switch restarts
     * one chain while the other stops itself on its next tick.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {

            if (event.values[2] >= 0) {
                if (!screenFaceUp) {

                    // A flash chain still pending from before is replaced, not run beside this one.
                    screenHandler.removeCallbacks(screenDisplay);
                    if (uselights) screenHandler.postDelayed(screenDisplay, 100);

                    screenFaceUp = true;
                }
            } else {
                if (screenFaceUp) {
                    if (cameraFlashSupported) {

                        if (uselights) {

                            try {
                                // The camera is reconnected before the torch chain restarts on a
                                // face-down turn.
                                camera.reconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Removing first keeps a single torch chain instead of two toggling
                            // against each other.
                            cameraHandler.removeCallbacks(CameraLED);
                            cameraHandler.postDelayed(CameraLED, 100);
                        }
                    }
                    screenFaceUp = false;
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing here
        }
    };

}
