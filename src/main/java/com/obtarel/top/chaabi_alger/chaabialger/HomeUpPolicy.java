/*
 * Decides whether an activity should use home as up: the answer is false only when parentSetting
 * is "none" and ActionBarHelper gives no parent activity name, and true otherwise.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;

public final class HomeUpPolicy
{
    private boolean homeUpEnabled;
    private boolean checked;

    public final boolean shouldUseHomeAsUp(Activity activity, String parentSetting)
    {
        boolean useHomeAsUp = false;
        // The first answer is cached, and later calls ignore their arguments.
        if (!this.checked)
        {
            boolean enabled;
            if (("none".equals(parentSetting)) && (ActionBarHelper.getParentActivityName(activity) == null))
                enabled = false;
            else
                enabled = true;
            this.homeUpEnabled = enabled;
            this.checked = true;
        }
        if (this.homeUpEnabled)
            useHomeAsUp = true;
        return useHomeAsUp;
    }
}
