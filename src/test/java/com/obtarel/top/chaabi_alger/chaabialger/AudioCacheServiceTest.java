/*
 * Tests AudioCacheService end to end against a local HTTP server on the loopback interface.
 * Commands go to onStartCommand as intents, and the service responds by starting worker
 * IntentServices: the downloader, the cache loader and the cache saver. The test runs each worker
 * itself with runStarted. It then checks the broadcast the worker sent, along with the service's
 * per-URI path, completion flag and state. setUp gives each test a fresh server and service, and
 * tearDown stops the server.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix; action names, extra keys and broadcast actions are built by appending to it,
     * so they must match the strings the service uses.
     */
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below into base; a backlog
        // of 0 means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .wav get a short body typed audio/wav, and any other path gets an
            // HTML page, so the downloader's content check can be exercised: song.wav yields
            // audio, page yields text/html.
            boolean audio = exchange.getRequestURI().getPath().endsWith(".wav");
            byte[] body = (audio ? "RIFF-audio" : "<html>not audio</html>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", audio ? "audio/wav" : "text/html; charset=utf-8");
            // The exact body length is declared, so the reply is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only create runs here; each command is delivered by hand through onStartCommand.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * For example, action DOWNLOAD with extra FROM_URI becomes P + "AudioCache.action.DOWNLOAD"
     * carrying P + "extra.FROM_URI". The main looper is idled afterwards so posted work and
     * broadcasts settle; the start id is always 1.
     */
    private void command(String action, String extra, String value) {
        service.onStartCommand(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the worker service that the cache service started, as Android would. */
    private <T extends IntentService> void runStarted(Class<T> type) throws Exception {
        // The next service start recorded by the shadow application is taken; the assertion fails
        // if the cache service started a different worker.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // onHandleIntent is protected, so it is reached by reflection on a freshly created worker
        // and runs synchronously on the test thread.
        type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(Robolectric.buildIntentService(type, started).create().get(), started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    /** Asks the cache service to delete a cached file, and waits for its file check to do it. */
    private void assertDeleted(String uri, File file) throws Exception {
        command("DELETE", "FROM_URI", uri);
        // Deletion finishes asynchronously, so this polls up to 100 times at 50 ms, about 5
        // seconds, idling the looper each round. It stops once the URI is no longer complete, and
        // the assertions fail if that never happens.
        for (int i = 0; i < 100 && service.isComplete(uri); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertFalse(service.isComplete(uri));
    }

    @Test
    public void downloadKeepsTheFileAndDeleteRemovesIt() throws Exception {
        String uri = base + "song.wav";
        command("DOWNLOAD", "FROM_URI", uri);
        runStarted(FileDownloader.class);
        assertEquals(P + "AudioCache.broadcast.DOWNLOADED", lastBroadcast().getAction());
        File file = new File(service.getPath(uri));
        assertTrue(file.isFile());
        assertTrue(service.isComplete(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));

        assertDeleted(uri, file);
        assertEquals(P + "AudioCache.broadcast.DELETED", lastBroadcast().getAction());
    }

    /**
     * Shadow under which ConnectivityUtils.isConnected reports no network; the test's Config names
     * the class in instrumentedPackages so Robolectric can replace a method of an app class.
     */
    @Implements(value = ConnectivityUtils.class, isInAndroidSdk = false)
    public static class ShadowNoNetwork {
        @Implementation
        protected static boolean isConnected() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowNoNetwork.class, instrumentedPackages = P + "ConnectivityUtils")
    public void withoutANetworkACachedFileIsStillDeleted() throws Exception {
        String uri = base + "song.wav";
        // The file is created by hand at the path the service would choose and marked complete, so
        // the cache entry exists without any download or network.
        File file = new File(service.createPath(uri));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        service.setPath(uri, file.getPath());
        service.setComplete(uri, true);
        assertDeleted(uri, file);
    }

    @Test
    public void anHtmlAnswerIsRefused() throws Exception {
        // Without a .wav suffix the server answers with HTML, and the download must end in ERROR
        // with the URI left incomplete.
        String uri = base + "page";
        command("DOWNLOAD", "FROM_URI", uri);
        runStarted(FileDownloader.class);
        assertEquals(P + "AudioCache.broadcast.ERROR", lastBroadcast().getAction());
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isComplete(uri));
    }

    @Test
    public void aSavedCacheLoadsBackTheSame() throws Exception {
        // Loading runs first so that the later save starts from the service's loaded state; the
        // entry below is then added by hand.
        command("LOAD_CACHE", "FILENAME", "Audio154543_cache.dat");
        runStarted(AudioCacheLoader.class);
        service.setPath("http://example.com/chaabi/audio.wav", "/cache/a.wav");
        service.setComplete("http://example.com/chaabi/audio.wav", true);
        service.setStatus("http://example.com/chaabi/audio.wav", CacheState.DOWNLOADED);

        command("SAVE_CACHE", "FILENAME", "Audio154543_cache.dat");
        runStarted(AudioCacheSaver.class);
        assertEquals(P + "AudioCache.broadcast.SAVED", lastBroadcast().getAction());

        // The flag is cleared in memory, so reading it back as true proves it came from the saved
        // file.
        service.setComplete("http://example.com/chaabi/audio.wav", false);
        // Called directly this time; it too must start AudioCacheLoader, which runStarted asserts.
        service.loadCache("Audio154543_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertEquals(P + "AudioCache.broadcast.LOADED", lastBroadcast().getAction());
        assertTrue(service.isComplete("http://example.com/chaabi/audio.wav"));
        assertEquals("/cache/a.wav", service.getPath("http://example.com/chaabi/audio.wav"));
        assertEquals(CacheState.DOWNLOADED, service.getStatus("http://example.com/chaabi/audio.wav"));
    }
}
