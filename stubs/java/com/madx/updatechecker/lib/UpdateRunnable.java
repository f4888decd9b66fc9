/*
 * Stand-in for the update checker library, which asks the app store for a newer version of the
 * app. No registry here serves the library and the store can't be reached, so it finds no update.
 */
package com.madx.updatechecker.lib;

import android.content.Context;
import android.os.Handler;

public class UpdateRunnable {

    public UpdateRunnable(Context context, Handler handler) {
    }

    public void start() {
        // No store to ask: no newer version, nothing to show.
    }
}
