/*
 * Builds the list from SCREENS and labels each row with the label the package manager gives that
 * activity. Tapping a row starts the matching activity, and row positions match SCREENS indexes
 * one to one.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the app's playlist screens by their titles and opens the one that is tapped.
 * Each screen names this activity as its parent, so the action bar's Up returns here.
 */
public class PlaylistsActivity extends SherlockListActivity {
    /**
     * The order here sets the list order. onListItemClick uses a row's position directly as an
     * index into this array.
     */
    static final Class<?>[] SCREENS = {Audio154543.class, Audio154551.class, Audio154553.class, Audio154568.class, Audio154597.class, Audio154602.class, Audio154604.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager packageManager = getPackageManager();
        CharSequence[] titles = new CharSequence[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            try {
                titles[i] = packageManager.getActivityInfo(new ComponentName(this, SCREENS[i]), 0).loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // If the activity is not registered in the package, its simple class name is used
                // as the row title.
                titles[i] = SCREENS[i].getSimpleName();
            }
        }
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, SCREENS[position]));
    }
}
