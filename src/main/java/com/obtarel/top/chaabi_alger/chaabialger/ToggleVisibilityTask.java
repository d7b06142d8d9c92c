/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * repeated posts make it blink; it never reschedules itself.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

// Toggles the visibility of the blinking view
final class ToggleVisibilityTask implements Runnable {
    final Audio154604 activity;

    ToggleVisibilityTask(Audio154604 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // Skipped when there is no view, so the flag stays in step with what was last shown.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
