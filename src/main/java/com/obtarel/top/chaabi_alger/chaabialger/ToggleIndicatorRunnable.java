package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

/** Alternates the indicator view between visible and invisible on each run. */
final class ToggleIndicatorRunnable implements Runnable {
    final Audio154551 activity;
    ToggleIndicatorRunnable(Audio154551 a) { activity = a; }
    @Override public final void run() {
        // The view is set from the flag's current value before flipping it, so the flag holds the
        // opposite of what is shown.
        if (activity.m_currentTimeView != null) { if (activity.blinkVisible) { activity.m_currentTimeView.setVisibility(View.VISIBLE); } else { activity.m_currentTimeView.setVisibility(View.INVISIBLE); } activity.blinkVisible = !activity.blinkVisible; }
    }
}
