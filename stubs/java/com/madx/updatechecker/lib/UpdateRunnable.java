/*
 * Stand-in for the update checker library, which asks the app store for a newer version of the
 * app. No registry here serves the library and the store can't be reached, so it finds no update.
 */
package com.madx.updatechecker.lib;

import android.content.Context;
import android.os.Handler;

public class UpdateRunnable implements Runnable {

    private final Handler handler;

    public UpdateRunnable(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
        handler.post(this);
    }

    @Override
    public void run() {
        // No store to ask: no newer version, nothing to show.
    }
}
