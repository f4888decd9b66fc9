/*
 * Drives the settings screen under Robolectric. open reaches it through the main screen's fab,
 * click taps a preference at its position in the root adapter, and chosen follows a tap to the
 * chooser and takes out its send intent. The tests cover the slider that incrementVolumePref
 * enables, the slider's float storage and the up button. They also cover share, rate and its
 * result toasts, feedback mail, and the about dialog's two buttons.
 */
package me.carc.zzzzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

    private PreferenceSettings settings;

    /** Opens the settings screen the way the main screen's fab does. */
    private void open() {
        // The settings activity is built from the intent the fab really started, so the tests fail
        // if the fab stops launching it.
        Snoozer snoozer = Robolectric.buildActivity(Snoozer.class).setup().get();
        snoozer.fab.performClick();
        settings = Robolectric.buildActivity(PreferenceSettings.class, shadowOf(snoozer).getNextStartedActivity()).setup().get();
    }

    private void click(String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // Preferences have no views to tap here, so the wanted one is found in the root adapter by
        // identity and its position is passed to onItemClick, as a list tap would do; a key not on
        // the screen taps nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(key)) screen.onItemClick(null, null, i, 0);
        }
        // Runs what the tap posted, such as showing a dialog or starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent chosen(String key) {
        click(key);
        // Share and feedback both go through a chooser, and the real send intent rides in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void settingsScreenTogglesTheSliderStoresFloatsAndGoesUp() {
        open();
        assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        SliderPreference slider = (SliderPreference) settings.findPreference("minVvolume");
        // With fresh preferences the slider starts disabled, and each tap on incrementVolumePref
        // switches it.
        assertFalse(slider.isEnabled());
        click("incrementVolumePref");
        assertTrue(slider.isEnabled());

        click("minVvolume");
        ((SeekBar) ((ViewGroup) slider.getDialog().findViewById(android.R.id.custom)).getChildAt(0)).setProgress(50);
        ((AlertDialog) slider.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 50 of 100 must come back as exactly 0.5f through getFloat, the call the alarm
        // uses.
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(settings).getFloat("minVvolume", 0), 0);

        click("incrementVolumePref");
        assertFalse(slider.isEnabled());
        // Up finishes this screen instead of starting another one.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shareSendsTheDownloadLinkWithThePackageName() {
        open();
        Intent send = chosen("share");
        assertEquals("text/plain", send.getType());
        assertEquals(settings.getString(R.string.strShareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getString(R.string.strShareDownloadLink) + "me.carc.zzzzs"));
    }

    @Test
    public void rateOpensTheMarketAndThanksOnlyOnOk() {
        open();
        click("rate");
        ShadowActivity.IntentForResult rate = shadowOf(settings).getNextStartedActivityForResult();
        // The request code ties the answer to the screen's result handling.
        assertEquals(AppConstant.RATE_INTENT_ID, rate.requestCode);
        assertEquals("market://details?id=me.carc.zzzzs", rate.intent.getDataString());
        // A RESULT_OK answer is thanked, and a RESULT_CANCELED answer gets the other toast.
        shadowOf(settings).receiveResult(rate.intent, Activity.RESULT_OK, null);
        assertEquals("Thank you very much ", ShadowToast.getTextOfLatestToast());
        shadowOf(settings).receiveResult(rate.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Maybe next time ", ShadowToast.getTextOfLatestToast());

        // On a device with no app store the screen stays open and says so.
        shadowOf(settings.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity takes throws, as on a
        // device without a store; the screen must catch this and show a toast.
        click("rate");
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void feedbackMailsTheAppsAddress() {
        open();
        Intent send = chosen("feedback");
        assertArrayEquals(new String[]{settings.getString(R.string.email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(settings.getString(R.string.feedbackSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(settings.getString(R.string.feedbackBody), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutDialogRatesOrDismisses() {
        open();
        click("about");
        // The about dialog is the support AlertDialog, not the framework one the slider uses.
        android.support.v7.app.AlertDialog about = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leads to the same rate request as the rate preference.
        assertEquals(AppConstant.RATE_INTENT_ID, shadowOf(settings).getNextStartedActivityForResult().requestCode);

        click("about");
        // A second tap builds a new dialog, which the negative button must close.
        Dialog second = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }
}
