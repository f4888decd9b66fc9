package me.carc.zzzzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as a launcher does: it resolves the activity
 * of the manifest's MAIN/LAUNCHER intent, opens it and prints what the main screen shows.
 * Not a test: only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + launcher.getSimpleName());
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + screen.getSupportActionBar().getSubtitle());
        System.out.println("Colour items: " + ((ViewGroup) screen.findViewById(R.id.es_colors)).getChildCount());
        System.out.println("Fab shown: " + screen.findViewById(R.id.fab).isShown());
    }
}
