/*
 * Each run flips an Audio154597 screen's time view between shown and hidden, keeping the next
 * state in the screen's shared blinkVisible flag.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio154597 screen;

    BlinkRunnable2(Audio154597 audio)
    {
        screen = audio;
    }

    // Toggles the visibility of the time display on each run
    @Override
    public final void run()
    {
        // With no time view, the flag also stays unchanged.
        if (screen.currentTimeView == null)
            return;
        if (screen.blinkVisible)
            screen.currentTimeView.setVisibility(View.VISIBLE);
        else
            screen.currentTimeView.setVisibility(View.INVISIBLE);
        screen.blinkVisible = !screen.blinkVisible;
    }
}
