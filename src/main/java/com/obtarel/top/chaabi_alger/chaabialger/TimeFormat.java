/*
 * Formats playback times for the seek bar's time text.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import java.util.Locale;

final class TimeFormat {
    private TimeFormat() {
    }

    /** Milliseconds as minutes and seconds, "m:ss"; a negative time is "0:00". */
    static String format(int millis) {
        // For example, 125999 ms gives 125 s, shown as "2:05". Minutes are not capped, so 3600000
        // gives "60:00".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
