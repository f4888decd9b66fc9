/*
 * Checks the main screen that the app's launcher intent opens: the toolbar subtitle, the five
 * colour items, and both ways to reach PreferenceSettings. It also checks the colour selector,
 * whose header is hidden while the list is open. A pick recolours the layout, toolbar, header and
 * fab, then the list collapses and the header shows again. idle moves the main looper clock one
 * second, so each expand or collapse animation and its delayed end callback finish.
 */
package me.carc.zzzzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnoozerTest {

    private Snoozer open() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the intent from the manifest checks that Snoozer is the MAIN/LAUNCHER
        // activity, not just that it can be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Snoozer.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Snoozer.class, launch).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWithToolbarAndColourItems() {
        Snoozer snoozer = open();
        Toolbar toolbar = snoozer.findViewById(R.id.toolbar);
        // The subtitle starts with a tab.
        assertEquals("\tNap Time", toolbar.getSubtitle());
        assertEquals(5, ((ViewGroup) snoozer.findViewById(R.id.es_colors)).getChildCount());
    }

    @Test
    public void fabAndMenuOpenSettings() {
        Snoozer snoozer = open();
        snoozer.fab.performClick();
        assertEquals(PreferenceSettings.class.getName(), shadowOf(snoozer).getNextStartedActivity().getComponent().getClassName());
        shadowOf(snoozer).clickMenuItem(R.id.action_settings);
        assertEquals(PreferenceSettings.class.getName(), shadowOf(snoozer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAColourRecoloursTheScreenAndCollapses() {
        Snoozer snoozer = open();
        View header = snoozer.findViewById(R.id.bt_colors);
        ViewGroup selector = snoozer.findViewById(R.id.es_colors);

        header.performClick();
        assertEquals(View.INVISIBLE, header.getVisibility());
        idle();
        // Expanded, each item sits on its own row, so item 1's Y equals one item height;
        // collapsed, it lies at 0 on the first row.
        assertEquals(selector.getChildAt(1).getHeight(), (int) selector.getChildAt(1).getY());

        selector.getChildAt(1).performClick();
        // Item 1 is green: the header takes the item_green drawable, and the layout, toolbar and
        // fab tint take the green colour.
        int green = snoozer.getResources().getColor(R.color.green);
        assertEquals(R.drawable.item_green, shadowOf(header.getBackground()).getCreatedFromResId());
        assertEquals(green, ((ColorDrawable) snoozer.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) snoozer.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(green, snoozer.fab.getBackgroundTintList().getDefaultColor());
        // The header stays hidden until the collapse has ended.
        assertEquals(View.INVISIBLE, header.getVisibility());
        idle();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0, (int) selector.getChildAt(1).getY());

        header.performClick();
        idle();
        selector.getChildAt(4).performClick();
        // Item 4 gives the fab colorPrimary.
        assertEquals(snoozer.getResources().getColor(R.color.colorPrimary), snoozer.fab.getBackgroundTintList().getDefaultColor());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
