package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;
import android.support.v4.app.NavUtils;

final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The parent activity the manifest names for this activity, or null when it names none. */
    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
