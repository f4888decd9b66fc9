/*
 * Shows the app's settings screen from an XML preference resource and sends clicks on five entries
 * through one listener that dispatches on the preference key. Share and feedback build SEND
 * intents and offer them through a chooser. Rate opens the store page, and its result returns
 * through onActivityResult under a request code. About shows an HTML-formatted dialog whose
 * positive button reuses the rate path. A checkbox enables or disables the volume slider, and the
 * home arrow finishes the activity.
 */
package me.carc.zzzzs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

//classe das configuraçoes
public class PreferenceSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Set in onCreate and used only for toasts, so it must be assigned before any click or result
     * handler runs.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Preferences must be inflated before the findPreference calls below, or those calls
        // return null and the listener setup fails.
        addPreferencesFromResource(R.xml.settings);

        Preference sharingPref = findPreference("share");
        Preference ratePref = findPreference("rate");
        Preference feedbackPref = findPreference("feedback");
        Preference aboutPref = findPreference("about");
        // These casts assume the XML declares these keys with these preference types; any mismatch
        // throws ClassCastException.
        final CheckBoxPreference incrementVolumePref =  (CheckBoxPreference) findPreference("incrementVolumePref");
        SliderPreference sliderPreference = (SliderPreference) findPreference("minVvolume");

        // This line only enables the slider; when the box is unchecked, the slider keeps whatever
        // enabled state the XML gives it.
        if(incrementVolumePref.isChecked()) sliderPreference.setEnabled(true);

        sharingPref.setOnPreferenceClickListener(this);
        ratePref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        aboutPref.setOnPreferenceClickListener(this);
        // The slider gets no listener, so its clicks never reach onPreferenceClick.
        incrementVolumePref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // The result code comes from whatever app handled the market intent, so RESULT_OK means
        // only that this app reported success.
        if(requestCode == AppConstant.RATE_INTENT_ID)
        {
            if(resultCode == RESULT_OK)
                Toast.makeText(mContext, "Thank you very much ", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, "Maybe next time ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Returning true marks the click as handled; unknown keys return false so the default
        // handling still runs.
        boolean preferenceClicked = true;
        switch (preference.getKey())
        {
            case "share":
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The package name is appended directly after the link string with no separator.
                String shareBody = getString(R.string.strShareBody) + getString(R.string.strShareDownloadMsg) + getString(R.string.strShareDownloadLink) +
                        getApplicationContext().getPackageName();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.strShareSubject));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareChooserTitle)));
                break;
            case "rate":
                rateApp();
                break;
            case "feedback":
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                // EXTRA_EMAIL takes a String array, even for a single address.
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubject));
                Email.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedbackBody));
                startActivity(Intent.createChooser(Email, getString(R.string.feedbackChooserTitle)));
                break;
            case "about":
                showAboutDialog();
                break;
            case "incrementVolumePref":

                // The framework toggles the checkbox before calling this listener, so isChecked
                // already reports the new state.
                CheckBoxPreference pref = (CheckBoxPreference) preference;
                SliderPreference sliderPreference = (SliderPreference) findPreference("minVvolume");

                if(pref.isChecked())
                    sliderPreference.setEnabled(true);
                else
                   sliderPreference.setEnabled(false);
                break;
            default:
                preferenceClicked = false;
                break;
        }
        return preferenceClicked;
    }

    private void rateApp(){
        // If no installed app handles the market scheme, the start call throws
        // ActivityNotFoundException, which is caught below.
        Uri uriStore = Uri.parse("market://details?id="+ getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriStore);
        try {
            startActivityForResult(goToMarket, AppConstant.RATE_INTENT_ID);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "No app store found", Toast.LENGTH_LONG).show();
        }
    }

    private void showAboutDialog() {

        // If the lookup fails, this stays empty and the dialog shows the version label with no
        // number after it.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String title = "<h1 style=center>"+getString(R.string.about_title)+"</h1>";
        String body = "<h3>"+"Current Version - "+version+" "+"</h3><h3>Credits</h3>"+
                "<p>TimePicker Library: https://goo.gl/pdl9N0</p>"+
                "<p>Slider Preference: https://goo.gl/2fFGl9</p>"+
                "<p>&nbsp</p>"+
                "<p>Please rate "+getString(R.string.app_name)+" while you're here</p>";

        // The dialog is built on the activity rather than mContext because a dialog needs an
        // activity window; the wrapper applies the custom dialog style.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle(Html.fromHtml(title));
        alertDialog.setMessage(Html.fromHtml(body));
        alertDialog.setPositiveButton(R.string.dialog_btn_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
            }
        });
        // The empty listener still shows the button, and clicking it dismisses the dialog as
        // AlertDialog does after any button.
        alertDialog.setNegativeButton(R.string.dialog_btn_dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setIcon(R.drawable.ic_info_outline_blue_grey_700_36dp);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;

        switch(item.getItemId()) {
            // This is the up arrow enabled in onCreate; finishing returns to the previous screen
            // instead of starting a new one.
            case android.R.id.home:
                finish();
                action = true;
                break;
            default:
                action = super.onOptionsItemSelected(item);
                break;
        }
        return action;
    }
}
