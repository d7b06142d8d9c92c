package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad layer, which is not rebuilt: the screens tell it about their lifecycle and
 * hand it their content layout, and it shows no ads.
 */
final class AdManager {
    private AdManager() {
    }

    static void init(Activity activity, LinearLayout container) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
