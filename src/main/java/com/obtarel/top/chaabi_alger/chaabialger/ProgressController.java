/*
 * Repeats a Runnable on the main thread every 500 ms: tick runs the blinker and then reposts
 * itself, and removing tick ends the chain.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.Handler;
import android.os.Looper;

/** Runs the blink Runnable it is given every half second on the main thread, from start() until stop(). */
final class ProgressController {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinker;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blinker.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    ProgressController(Runnable blinker) {
        this.blinker = blinker;
    }

    void start() {
        // Removing first keeps a second start() from running two chains at once, which would
        // double the blink rate.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
