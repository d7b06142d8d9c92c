/*
 * Test harness that plays Android's part for the app under Robolectric. The constructor starts
 * StandInServer, mounts storage, gives every media source a 30-second length, and registers the
 * two service instances as bind targets. run() drains the main looper and delivers each
 * started-service intent by hand, and start() builds an activity and runs until idle. Construct it
 * before any activity, so that binds find their services.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What Android does for the app on its host, Robolectric: the player and cache services bound and
 * started as the app asks, its IntentServices run, the stand-in server up for the example.com
 * hosts, external storage mounted, and each placeholder audio file described to ShadowMediaPlayer as a 30 s track.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once and shared, so every bind and every start command reaches this same instance
     * and tests can inspect its state directly.
     */
    final AudioService player = Robolectric.buildService(AudioService.class).create().get();
    final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
    /**
     * Must filterEquals the app's own bind intent on action, data and component, or Robolectric
     * will not return the binder registered below.
     */
    private final Intent playerBind = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null, app, AudioService.class);
    private final Intent cacheBind = new Intent(app, AudioCacheService.class);

    AppHost() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playerBind, new ComponentName(app, AudioService.class), player.onBind(playerBind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheBind, new ComponentName(app, AudioCacheService.class), cache.onBind(cacheBind));
    }

    /** Runs the main looper and the services the app started, until nothing is left to run. */
    void run() throws Exception {
        // Capped at 50 rounds, so a service that keeps starting more work cannot hang the test.
        for (int round = 0; round < 50; round++) {
            // Idling first delivers posted work, which may start further services before the queue
            // is polled.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            String name = started.getComponent().getClassName();
            if (started.filterEquals(playerBind) || started.filterEquals(cacheBind)) {
                continue; // Robolectric lists a bind among the started services; Android does not start it
            } else if (name.equals(AudioService.class.getName())) {
                // The round number serves as the start id.
                player.onStartCommand(started, 0, round);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(started, 0, round);
            } else {
                // Any other started class is taken to be an IntentService; a class that is not one
                // fails asSubclass with a ClassCastException.
                Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
                // The concrete class is known only at run time, so onHandleIntent is found by
                // reflection and must be declared by that class itself. It runs synchronously on
                // the test thread.
                type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(Robolectric.buildIntentService(type, started).create().get(), started);
            }
        }
    }

    /** Starts the activity an intent names, as the launcher or an Up does, and runs what it starts. */
    <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // Unchecked cast: the caller's T must match the component class, or a ClassCastException
        // appears where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() carries the activity through create, start, post-create, resume and visible
        // before run() drains what it started.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        run();
        return controller;
    }
}
