/*
 * Opens one playlist screen the way a user reaches it. An AppHost launches the launcher, the row
 * whose position is the screen class's index in PlaylistsActivity.SCREENS is clicked, and the
 * intent that click started becomes the screen under test. Every action method makes a Robolectric
 * input and then calls run(), so the host work the action caused has finished before a test
 * asserts. rotate() replaces both controller and screen, so callers must read screen again after a
 * rotation instead of keeping the old reference.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives a playlist screen as a user would, from the launcher, with the app's host running. */
final class ScreenDriver {
    final AppHost host;
    ActivityController<? extends SherlockListActivity> controller;
    SherlockListActivity screen;

    ScreenDriver(Class<?> type) throws Exception {
        this(type, true);
    }

    /** With services false, nothing the screen starts has run yet when it is shown. */
    ScreenDriver(Class<?> type, boolean services) throws Exception {
        host = new AppHost();
        PlaylistsActivity launcher = host.<PlaylistsActivity>start(AppStart.launcherIntent()).get();
        shadowOf(launcher.getListView()).performItemClick(java.util.Arrays.asList(PlaylistsActivity.SCREENS).indexOf(type));
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // With services, the intent goes through host.start. Without, Robolectric builds the
        // activity class named in the intent and sets it up through resume, so nothing the host
        // would run has happened yet.
        controller = services ? host.start(opened) : org.robolectric.Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(SherlockListActivity.class), opened).setup();
        screen = controller.get();
        if (services) {
            run();
        }
    }

    /**
     * Delegates to AppHost.run, which every driver action ends with.
     */
    void run() throws Exception {
        host.run();
    }

    /** Turns the device: the screen is destroyed and made again from its saved state. */
    void rotate() throws Exception {
        // recreate destroys the activity and builds a new instance from the saved bundle. The old
        // object is gone, so screen must be fetched again.
        controller.recreate();
        screen = controller.get();
        run();
    }

    ListView list() {
        return screen.getListView();
    }

    void tapRow(int position) throws Exception {
        shadowOf(list()).performItemClick(position);
        run();
    }

    void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        run();
    }

    boolean option(int id) throws Exception {
        // Builds an ActionMenuItem carrying only the item id and calls onOptionsItemSelected
        // directly, so no inflated menu is involved. The handled flag is captured before run.
        boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
        run();
        return handled;
    }

    /** The context menu of a row, as a long press opens it. */
    ContextMenuBuilder contextMenu(int position) {
        // getChildAt only sees rows that have a laid-out view, so position must be a visible row.
        // The menu info gets the position as both position and id.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        View row = list().getChildAt(position);
        screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(row, position, position));
        return menu;
    }

    /** Chooses the context menu's entry of a group for a row; false when the menu has none. */
    boolean context(int position, int group) throws Exception {
        // Picks the first item whose group matches. The groups are those the screen assigns in
        // onCreateContextMenu; the tests use 1 to 4 and 6.
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                run();
                return true;
            }
        }
        return false;
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent startedActivity() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for background tasks to bring up a dialog other than the one given. */
    Dialog awaitDialog(Dialog previous) throws Exception {
        // Polls up to 200 rounds of 25 ms, about five seconds, running the host each round so
        // background tasks can post their dialog. On timeout it returns the latest dialog anyway,
        // which may be previous or null.
        for (int i = 0; i < 200; i++) {
            run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return ShadowDialog.getLatestDialog();
    }

    String string(int id, Object... args) {
        return screen.getString(id, args);
    }
}
