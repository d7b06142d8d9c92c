/*
 * Tests Audio154543_PlaylistManager by calling onHandleIntent directly with the intents a screen
 * sends. Results are read back from the broadcasts it sends, the status it reports and the static
 * current playlist it holds. StandInServer is started before each test and stopped after it. The
 * cases are expand, save and load, a missing or stale file, a cancel before expanding, and empty
 * file names.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";
    /**
     * Extra keys share one prefix, while actions and broadcasts carry the screen name; all of
     * these must match the manager's own strings.
     */
    private static final String EXTRA = P + "PlaylistManager.extra.";
    private static final String ACTION = P + "Audio154543.PlaylistManager.action.";
    private static final String BROADCAST = P + "Audio154543.PlaylistManager.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    private Audio154543_PlaylistManager manager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // setupService creates the service, and each request is then handled synchronously on the
        // test thread.
        manager = Robolectric.setupService(Audio154543_PlaylistManager.class);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private Intent send(String action, String fileName) {
        // Every request carries a FILENAME extra, which may be null or empty.
        Intent intent = new Intent(ACTION + action, null, app, Audio154543_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        return intent;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void expandSaveAndLoadRoundTripAsTheScreenSendsThem() {
        // The current playlist is static, so it is set before expanding and carries over to the
        // calls below.
        Audio154543_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Audio154543/playlist_623324_598190_154543")
                .setRepeatMode(RepeatMode.ALL_TRACKS).setOwnerClass(P + "Audio154543").build());
        Intent expand = send("EXPAND", "Audio154543_playlist.json");
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio154543_track_files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio154543_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio154543_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio154543_track_types);
        // The four array resources supply files, titles, descriptions and types.
        // SAVE_AFTER_EXPANDING makes the manager save right after expanding, which is why two
        // broadcasts follow.
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        manager.onHandleIntent(expand);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // EXPANDED must come second to last and SAVED last, in that order.
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals(BROADCAST + "PLAYLIST_SAVED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.SAVED, Audio154543_PlaylistManager.getStatus(manager));
        Playlist expanded = Audio154543_PlaylistManager.getCurrentPlaylist();
        // Index 3 is the live stream that expanding resolved, with its title and artist filled in.
        AudioItem stream = expanded.getItem(3);
        assertEquals("http://stream.example.com:8000/live", stream.getUri());
        assertEquals("Live", stream.getTitle());
        assertEquals("Radio Chaabi", stream.getArtist());
        assertTrue(stream.getSource().isLiveStream());

        // Clearing the static playlist means the loaded one can only come from the file saved
        // above.
        Audio154543_PlaylistManager.setCurrentPlaylist(null);
        Intent load = send("LOAD", "Audio154543_playlist.json");
        // 86400000 ms is one day, which accepts a file saved moments ago.
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
        manager.onHandleIntent(load);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Audio154543_PlaylistManager.getCurrentPlaylist();
        // Repeat mode and folder survive the round trip; the folder is the part of the name before
        // the slash.
        assertTrue(loaded.isSameAs(expanded));
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals("Audio154543", loaded.getFolder());
    }

    @Test
    public void aStaleOrMissingFileIsNotLoaded() throws Exception {
        // A file that does not exist gives PLAYLIST_NOT_LOADED with status NOT_FOUND.
        manager.onHandleIntent(send("LOAD", "missing.json"));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        try (FileOutputStream out = app.openFileOutput("old.json", 0)) {
            // The timestamp lies 90000000 ms, 25 hours, in the past, beyond the one-day limit, so
            // this load must be refused as STALE.
            out.write(("{\"timestamp\":" + (System.currentTimeMillis() - 90000000L)
                    + ",\"playlist\":{\"id\":\"a\",\"name\":\"b\",\"loadMode\":\"AUTOMATIC\",\"playOrder\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\","
                    + "\"playerState\":\"Stopped\",\"currentIndex\":-1,\"order\":[],\"items\":[]}}").getBytes("UTF-8"));
        }
        Intent load = send("LOAD", "old.json");
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
        manager.onHandleIntent(load);
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        // With a maximum age of 0 the same old file loads, so zero turns the age check off.
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L);
        manager.onHandleIntent(load);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
        assertNotNull(Audio154543_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void anExpandAfterACancelIsReportedCancelledOnce() {
        Audio154543_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Audio154543/p").build());
        // CANCEL goes through onStartCommand, while the EXPAND below goes straight to
        // onHandleIntent.
        manager.onStartCommand(send("CANCEL", null), 0, 1);
        // Counting broadcasts before and after proves the expand sends exactly one, carrying
        // CANCELLED_EXPANDING, and the manager's status agrees.
        int before = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(send("EXPAND", "Audio154543_playlist.json"));
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio154543_PlaylistManager.getStatus(manager));
    }

    @Test
    public void anEmptyFileNameIsAnError() {
        // An empty name fails both ways: LOAD reports ERROR_LOADING, and SAVE, given a current
        // playlist to save, reports ERROR_SAVING.
        manager.onHandleIntent(send("LOAD", ""));
        assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        Audio154543_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Audio154543/p").build());
        manager.onHandleIntent(send("SAVE", ""));
        assertEquals("ERROR_SAVING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }
}
