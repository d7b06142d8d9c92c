/*
 * Static helper that sets an activity's window pixel format to 32-bit RGBA.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;
import android.graphics.PixelFormat;

final class ScreenHelper {
    private ScreenHelper() {
    }

    /** A full-colour window, so the screen's background image shows without banding. */
    static void setup(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
