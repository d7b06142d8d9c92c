package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

/** Alternates the indicator view between visible and invisible on each run. */
final class ToggleIndicatorRunnable2 implements Runnable {
    final Audio154553 activity;
    ToggleIndicatorRunnable2(Audio154553 a) { activity = a; }
    /**
     * The view is set from the flag's current value before flipping it, so the flag holds the
     * opposite of what is shown.
     */
    @Override public final void run() {
        if (activity.timeCurrent != null) { if (activity.blinkVisible) { activity.timeCurrent.setVisibility(View.VISIBLE); } else { activity.timeCurrent.setVisibility(View.INVISIBLE); } activity.blinkVisible = !activity.blinkVisible; }
    }
}
