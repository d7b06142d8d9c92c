/*
 * Static helpers the screens call for their action bar. getThemeId finds the activity's theme id,
 * applyTheme and refreshTheme read that theme's action bar style to set the bar's background, and
 * setupActionBar sets the logo and up-button flags. handleOptionsItem handles the About and home
 * items that every screen shares. Up navigation depends on the manifest declaring a parent
 * activity, which getParentActivityName reads through NavUtils.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screens' action bar: its theme, its setup, the app's name, and the items every screen shares. */
final class ActionBarHelper {
    /**
     * No instances; every member is static.
     */
    private ActionBarHelper() {
    }

    /** The parent activity the manifest names for this activity, or null when it names none. */
    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }

    /** The theme the manifest gives the activity, or else the application's. */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                // A theme resource of 0 means the manifest gives this activity no theme of its
                // own, so the application theme is used instead.
                int theme = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
                if (theme != 0) {
                    return theme;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the application's theme
            }
        }
        return context.getApplicationInfo().theme;
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // A false homeAsUp turns off both the up arrow and the home button, so the home item never
        // reaches handleOptionsItem.
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /** Gives the action bar the background of the theme's action bar style. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        TypedArray theme = activity.obtainStyledAttributes(themeId, new int[] {com.actionbarsherlock.R.attr.actionBarStyle});
        int style = theme.getResourceId(0, 0);
        // The first array is recycled before the second lookup. A style of 0 means the theme sets
        // no action bar style, and the bar is left as it is.
        theme.recycle();
        if (style != 0) {
            TypedArray bar = activity.obtainStyledAttributes(style, new int[] {com.actionbarsherlock.R.attr.background});
            Drawable background = bar.getDrawable(0);
            bar.recycle();
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }

    /** Applies the theme again when the screen comes back. */
    static void refreshTheme(ActionBar actionBar, int themeId) {
        Context context = actionBar.getThemedContext();
        // obtainStyledAttributes is called on an Activity here, so any other themed context leaves
        // the bar unchanged.
        if (context instanceof Activity) {
            applyTheme((Activity) context, actionBar, themeId);
        }
    }

    /** The app's name, as the share text gives it. */
    static String getAppName(Context context, int themeId) {
        // The label is loaded through the package manager, so a label given as a string resource
        // comes back as its text.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** About shows the About dialog (0); home goes up to the screen's parent. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // Home is handled only when the manifest names a parent; otherwise false lets the activity
        // handle it.
        if (item.getItemId() == android.R.id.home && getParentActivityName(activity) != null) {
            NavUtils.navigateUpFromSameTask(activity);
            return true;
        }
        // false tells the caller that the item is not one of the shared ones.
        return false;
    }
}
