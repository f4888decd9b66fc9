/*
 * Main screen of the app: a toolbar, a floating button and a menu item that both open
 * PreferenceSettings, and a colour selector that recolours the screen. The selector works in a
 * cycle: tapping the header button hides it and expands the selector, tapping an item applies its
 * colour and collapses the selector, and the collapse callback shows the header again. The chosen
 * colour is applied to views only and is not stored here.
 */
package me.carc.zzzzs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.ExpandableSelectorListener;
import com.karumi.expandableselector.OnExpandableItemClickListener;
import com.madx.updatechecker.lib.UpdateRunnable;

import java.util.ArrayList;
import java.util.List;

public class Snoozer extends AppCompatActivity {

    /**
     * Kept as a field so the colour handler can retint it.
     */
    public FloatingActionButton fab;
    private ExpandableSelector colorsExpandableSelector;

    private View colorsHeaderButton;
    private Snoozer mainActivity;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snoozer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle("\tNap Time");

        // Started on each creation of this activity, with a Handler bound to the main thread.
        new UpdateRunnable(this, new Handler()).start();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PreferenceSettings.class);
                startActivity(i);
            }
        });

        initializeColorsExpandableSelector();

        initializeCloseAllButton();
    }

    private void initializeColorsExpandableSelector() {
        colorsExpandableSelector = (ExpandableSelector) findViewById(R.id.es_colors);

        // The order here fixes the positions 0 to 4 that the click switch below maps to colours.
        List<ExpandableItem> expandableItems = new ArrayList<>();
        expandableItems.add(new ExpandableItem(R.drawable.item_brown));
        expandableItems.add(new ExpandableItem(R.drawable.item_green));
        expandableItems.add(new ExpandableItem(R.drawable.item_orange));
        expandableItems.add(new ExpandableItem(R.drawable.item_gray));
        expandableItems.add(new ExpandableItem(R.drawable.item_blue));

        colorsExpandableSelector.showExpandableItems(expandableItems);

        colorsHeaderButton = findViewById(R.id.bt_colors);
        colorsHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden while the selector is open; onCollapsed in initializeCloseAllButton makes
                // it visible again.
                colorsHeaderButton.setVisibility(View.INVISIBLE);
                colorsExpandableSelector.expand();
            }

        });

        colorsExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int position, View item) {

                // The layout is looked up again on each click rather than kept in a field.
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

                // Each case tints the header button, layout, toolbar and floating button; position
                // 2 tints the floating button with colorAccent instead of orange, and default
                // covers position 4 and any other index.
                switch (position) {
                    case 0:
                        colorsHeaderButton.setBackgroundResource(R.drawable.item_brown);
                        layout.setBackgroundColor(getResources().getColor(R.color.brown));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.brown));
                        fab.setBackgroundTintList(getResources().getColorStateList(R.color.brown));

                        break;
                    case 1:
                        colorsHeaderButton.setBackgroundResource(R.drawable.item_green);
                        layout.setBackgroundColor(getResources().getColor(R.color.green));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
                        fab.setBackgroundTintList(getResources().getColorStateList(R.color.green));

                        break;
                    case 2:
                        colorsHeaderButton.setBackgroundResource(R.drawable.item_orange);
                        layout.setBackgroundColor(getResources().getColor(R.color.orange));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
                        fab.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
                        break;

                    case 3:
                        colorsHeaderButton.setBackgroundResource(R.drawable.item_gray);
                        layout.setBackgroundColor(getResources().getColor(R.color.gray));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.gray));
                        fab.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
                        break;
                    default:
                        colorsHeaderButton.setBackgroundResource(R.drawable.item_blue);
                        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        fab.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                        break;
                }

                // Collapsing fires onCollapsed, which restores the header button.
                colorsExpandableSelector.collapse();
            }
        });
    }

    /**
     * Only onCollapsed acts; the other three callbacks are left empty.
     */
    private void initializeCloseAllButton() {
        colorsExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpand() {
            }

            @Override
            public void onCollapse() {
            }

            @Override
            public void onCollapsed() {
                colorsHeaderButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpanded() {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snoozer, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(getApplicationContext(), PreferenceSettings.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);


    }


}
