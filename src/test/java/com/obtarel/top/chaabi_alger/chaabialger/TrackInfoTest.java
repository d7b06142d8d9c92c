/*
 * Tests the pieces behind track info one by one: TimeFormat, the stream-status and tag metadata
 * tasks, ProgressController and the about-dialog path. The async tasks report through listeners
 * that append to the shared results list. awaitResult idles the main looper until something
 * arrives, so a test clears results before it starts a second task. Network and media are faked: a
 * loopback HttpServer serves the status page, and ShadowMediaMetadataRetriever is given metadata
 * for exact DataSources.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Holds whatever a listener reported: a LoadedTrack, a TrackInfo or an Integer error code.
     * Tests read index 0, so the list must be cleared between tasks.
     */
    private final List<Object> results = new ArrayList<Object>();

    private final TrackLoadListener2 streamListener = new TrackLoadListener2() {
        @Override
        public void onTrackLoaded(LoadedTrack track) {
            results.add(track);
        }

        @Override
        public void onError(String url, int code) {
            results.add(code);
        }
    };

    /**
     * Polls for up to 200 rounds of 25 ms, about five seconds, idling the main looper each round
     * so a result posted to the main thread reaches the listener. If nothing arrives, results
     * stays empty and the caller's get(0) throws.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void timeIsMinutesAndSeconds() {
        // Input is milliseconds. -5 gives 0:00, 9999 truncates to 9 seconds, and 3661000 is 61
        // minutes 1 second, so minutes are never carried into hours.
        assertEquals("0:00", TimeFormat.format(-5));
        assertEquals("0:09", TimeFormat.format(9999));
        assertEquals("61:01", TimeFormat.format(3661000));
    }

    @Test
    public void aStreamStatusPageIsReadAndABadOneIsAnError() throws Exception {
        // An array so the handler lambda sees the page replaced later. The body holds seven
        // comma-separated fields: current, status, peak, max, unique, bitrate and song title. The
        // title keeps its own comma, so only the first six commas may split.
        String[] page = {"<html><body>3,1,12,100,2,128,Radio Chaabi - El Hmama, live</body></html>"};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The task is given /live, but only /7.html is answered, so MetadataTask2 must fetch that
        // path on the same host and port.
        server.createContext("/7.html", exchange -> {
            byte[] body = page[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            new MetadataTask2(streamListener).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/live");
            awaitResult();
            LoadedTrack track = (LoadedTrack) results.get(0);
            assertEquals(3, track.getCurrentListeners());
            assertEquals(1, track.getStatus());
            assertEquals(12, track.getPeakListeners());
            assertEquals(100, track.getMaxListeners());
            assertEquals(2, track.getUniqueListeners());
            assertEquals(128, track.getBitrate());
            assertEquals("Radio Chaabi - El Hmama, live", track.getSongTitle());

            results.clear();
            // A page without the comma list must reach onError with ERROR_BAD_STATUS instead of
            // giving a LoadedTrack.
            page[0] = "<html><body>offline</body></html>";
            new MetadataTask2(streamListener).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/live");
            awaitResult();
            assertEquals(MetadataTask2.ERROR_BAD_STATUS, results.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tagsAreReadFromAnAssetAndAUrl() throws Exception {
        TrackInfoListener2 listener = new TrackInfoListener2() {
            @Override
            public void onTrackInfo(TrackInfo info) {
                results.add(info);
            }
        };
        // The shadow returns metadata only for an equal DataSource, so this one uses the same
        // descriptor, start offset and length the task is handed. The album artist is expected
        // back through getArtist.
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio154551/track1.wav");
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Album Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1970");
        new MetadataTask(listener).execute(afd);
        awaitResult();
        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Album Artist", info.getArtist());
        assertEquals("1970", info.getYear());

        results.clear();
        // The metadata is registered under the URL with an empty header map, and StreamTask is
        // given only the URL string.
        DataSource url = DataSource.toDataSource("http://example.com/chaabi/audio.wav", new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Alger");
        new StreamTask(listener).execute("http://example.com/chaabi/audio.wav");
        awaitResult();
        assertEquals("Alger", ((TrackInfo) results.get(0)).getAlbum());
    }

    @Test
    public void theProgressControllerBlinksItsViewUntilStopped() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The runnable flips the view's visibility. After start, one idle must leave it INVISIBLE;
        // 500 ms later it must be VISIBLE again. After stop, two more seconds must bring no
        // further flip.
        ProgressController controller = new ProgressController(() -> view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE));
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, view.getVisibility());
        controller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Builds dialog 0 as every screen does. */
    public static class Screen extends SherlockActivity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return id == 0 ? AboutDialogs.createAboutDialog(this) : null;
        }
    }

    @Test
    public void theAboutItemShowsTheAboutDialog() {
        // setup runs the activity through resume. handleOptionsItem must return true for
        // R.id.about and bring up dialog 0, which Screen builds with AboutDialogs; the latest
        // dialog must then be a showing AlertDialog.
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(ActionBarHelper.handleOptionsItem(activity, new ActionMenuItem(activity, 0, R.id.about, 0, 0, "About")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
