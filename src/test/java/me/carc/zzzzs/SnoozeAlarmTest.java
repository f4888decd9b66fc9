/*
 * Exercises the alarm from scheduling to closing under Robolectric. StartTimer schedules a wakeup
 * alarm, and its saved activity intent builds SnoozeAlarmAnimated. The tests then move the paused
 * main looper clock with pass to check ringtone, volume ramp, vibration, wake lock, flashing, the
 * timed snooze, the hour and sun taps and a ringing call. Preferences written before ring decide
 * how the alarm behaves, and the snoozing mark is shared app state read through
 * AppSharedPreferences.
 */
package me.carc.zzzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnoozeAlarmTest {

    /**
     * A ringtone other than the system default, given media info in setUp so the player can
     * prepare it.
     */
    private static final Uri CHOSEN = Uri.parse("content://media/internal/audio/media/7");

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private ActivityController<SnoozeAlarmAnimated> controller;

    @Before
    public void setUp() {
        // Frames wait for the clock, so that the endless animations don't move it on.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each URI used here needs media info (a 36000000 ms duration, no preparation delay) to
        // play; a URI without it, as in anUnknownRingtoneAsksForOneAndStillSnoozes, fails.
        for (Uri ringtone : new Uri[]{Settings.System.DEFAULT_RINGTONE_URI, CHOSEN}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(36000000, 0));
        }
    }

    @After
    public void tearDown() {
        // Destroying the activity stops the player and releases the wake lock, so one test's alarm
        // doesn't run on into the next. Tests that destroy it themselves set the field to null
        // first.
        if (controller != null) controller.destroy();
    }

    /** Lets the scheduled alarm go off: its intent opens the alarm screen. */
    private SnoozeAlarmAnimated ring() {
        // A zero delay schedules the alarm for now; the test doesn't wait for AlarmManager but
        // builds the activity from the pending intent's saved intent.
        new StartTimer(app).setDelay(0).start();
        controller = Robolectric.buildActivity(SnoozeAlarmAnimated.class, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()).setup();
        return controller.get();
    }

    private static MediaPlayer player(SnoozeAlarmAnimated alarm) {
        // The player is private, so it is read by reflection; it stays null when the alarm closes
        // before ringing.
        return ReflectionHelpers.getField(alarm, "mMediaPlayer");
    }

    private static void pass(long ms) {
        // Moves the paused clock on by ms and runs every message due in that time; the timed
        // snooze, volume steps and flashing are reached this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertSnoozedFor(long minutes) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Measured on elapsed realtime against the clock at the moment of the check, so call it
        // right after the snooze is set, before pass moves the clock again.
        assertEquals(SystemClock.elapsedRealtime() + minutes * AppConstant.MINUTE, alarm.triggerAtTime);
    }

    @Test
    public void startTimerSchedulesTheAlarmScreenAndStopCancelsIt() {
        StartTimer timer = new StartTimer(app).setDelay(5000);
        timer.start();
        assertSame(timer, StartTimer.getTimer());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(SnoozeAlarmAnimated.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // stop reports true when it cancels the pending alarm, and false on the second call, when
        // nothing is left to cancel.
        assertTrue(timer.stop());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(timer.stop());
    }

    @Test
    public void ringsTheChosenRingtoneLoudVibratingAndFlashingWhileAwake() {
        prefs.edit().putString("ringtonePref", CHOSEN.toString()).putFloat("maxVolume", 0.7f)
                .putBoolean("vibratepref", true).putBoolean("uselights", true).commit();
        SnoozeAlarmAnimated alarm = ring();
        ShadowMediaPlayer player = shadowOf(player(alarm));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(app, CHOSEN), player.getDataSource());
        assertTrue(player(alarm).isLooping());
        assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
        // With the ramp off, maxVolume 0.7 becomes the player's volume straight away.
        assertEquals(0.7f, player.getLeftVolume(), 0);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(AlarmWakeLock.isHeld());

        pass(100);
        // After 100 ms the screen is at full brightness, and 3000 ms later it is dimmed to 0.1.
        assertEquals(1.0f, alarm.getWindow().getAttributes().screenBrightness, 0);
        pass(3000);
        assertEquals(0.1f, alarm.getWindow().getAttributes().screenBrightness, 0);

        controller.destroy();
        controller = null;
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(AlarmWakeLock.isHeld());
        // Closed some other way (back), it neither flashes on nor snoozes.
        pass(2000);
        assertEquals(0.1f, alarm.getWindow().getAttributes().screenBrightness, 0);
        pass(3 * AppConstant.MINUTE);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void incrementVolumeStartsAtTheMinimumAndRisesATenthAStep() {
        prefs.edit().putBoolean("incrementVolumePref", true).putFloat("minVvolume", 0.3f).commit();
        ShadowMediaPlayer player = shadowOf(player(ring()));
        // The ramp starts exactly at minVvolume.
        assertEquals(0.3f, player.getLeftVolume(), 1e-6);
        // (3 minutes - 30 s) over (int) (10 * (1 - 0.3 + 0.05)) = 7 steps.
        pass(150000 / 7);
        // 150000 / 7 is integer division, 21428 ms, one step; the volume rises by a tenth, from
        // 0.3 to 0.4.
        assertEquals(0.4f, player.getLeftVolume(), 1e-6);
    }

    @Test
    public void aRingingCallClosesTheAlarmBeforeItRings() {
        prefs.edit().putBoolean("vibratepref", true).commit();
        // The call state is set before ring, so the alarm sees the call when it is created. It
        // finishes without creating a player or vibrating, and it schedules no snooze later.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        SnoozeAlarmAnimated alarm = ring();
        assertTrue(alarm.isFinishing());
        assertNull(player(alarm));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        pass(3 * AppConstant.MINUTE);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anUnknownRingtoneAsksForOneAndStillSnoozes() {
        prefs.edit().putString("ringtonePref", "content://media/internal/audio/media/404").commit();
        ring();
        // The 404 URI has no media info, so playback fails and the user is asked to pick a tone,
        // yet with no other preferences set the alarm still snoozes itself for 3 minutes.
        assertEquals("Have you selected a ring tone?", ShadowToast.getTextOfLatestToast());
        pass(3 * AppConstant.MINUTE);
        assertSnoozedFor(3);
    }

    @Test
    public void tappingTheHourSnoozesAndTheNextLaunchConsumesTheMark() {
        prefs.edit().putString("snoozePref", "5").commit();
        SnoozeAlarmAnimated alarm = ring();
        // Tapping the hour snoozes for snoozePref minutes, 5 here, and sets the snoozing mark.
        alarm.findViewById(R.id.hour).performClick();
        pass(100);
        assertTrue(AppSharedPreferences.isSnoozing(app));
        assertFalse(player(alarm).isPlaying());
        assertTrue(alarm.isFinishing());
        assertSnoozedFor(5);
        // The timed snooze that was pending doesn't schedule a second launch.
        pass(3 * AppConstant.MINUTE);
        // getNextScheduledAlarm in assertSnoozedFor took the snooze off the shadow's list, so an
        // empty list means the cancelled timed snooze added nothing.
        assertNull(alarms.peekNextScheduledAlarm());

        controller.destroy();
        // The next launch reads the mark and clears it.
        ring();
        assertFalse(AppSharedPreferences.isSnoozing(app));
    }

    @Test
    public void afterTheDurationItSnoozesByItself() {
        prefs.edit().putString("durationPref", "1").commit();
        SnoozeAlarmAnimated alarm = ring();
        // durationPref "1" makes the alarm give up after one minute. It stops playing, finishes
        // and snoozes for 3 minutes, but unlike a tap it leaves the snoozing mark unset.
        pass(AppConstant.MINUTE);
        assertFalse(player(alarm).isPlaying());
        assertTrue(alarm.isFinishing());
        assertFalse(AppSharedPreferences.isSnoozing(app));
        assertSnoozedFor(3);
    }

    @Test
    public void tappingTheSunDismissesForGood() {
        SnoozeAlarmAnimated alarm = ring();
        // The mark is set by hand so that the sun tap is seen clearing it.
        AppSharedPreferences.setSnoozing(app, true);
        alarm.findViewById(R.id.sun).performClick();
        assertFalse(player(alarm).isPlaying());
        assertFalse(AppSharedPreferences.isSnoozing(app));
        assertTrue(alarm.isFinishing());
        pass(3 * AppConstant.MINUTE);
        // A dismissal leaves no snooze behind.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
