/*
 * Runs queued download intents one by one on the IntentService worker. CANCEL intents are handled
 * at once in onStartCommand. The two threads share the cancelled set and the volatile fields for
 * the current URI and connection. A cancel either drops a queued URI when its turn comes or
 * disconnects the running one, and the worker's catch block then reports CANCELLED instead of
 * ERROR. Every outcome is broadcast with the source URI and the AUTOPLAY flag it came with.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH for the cache, one file at a time, through a ".part" file that is
 * renamed once complete. It asks for ACCEPT_HEADER, refuses an answer whose type is one of
 * UNACCEPTABLE_MIME_TYPES, and broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The
 * CANCEL action stops the download of its FROM_URI, running or queued.
 */
public class FileDownloader extends IntentService {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";
    private static final String EXTRA_FROM_URI = P + "extra.FROM_URI";

    /**
     * Written on the main thread and read on the worker, hence the synchronized set. A URI stays
     * marked until its download checks and removes it.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    private volatile String downloading;
    private volatile HttpURLConnection connection;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL skips the worker queue; every other intent goes to super, which queues it.
        if (intent != null && (P + "FileDownloader.action.CANCEL").equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            cancelled.add(fromUri);
            HttpURLConnection http = connection;
            if (http != null && fromUri != null && fromUri.equals(downloading)) {
                // Disconnecting the live connection makes the blocked read throw IOException,
                // which ends in the CANCELLED broadcast.
                http.disconnect();
            }
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(P + "extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra(P + "extra.AUTOPLAY", false);
        // A URI cancelled while still queued is reported CANCELLED without opening any connection.
        if (cancelled.remove(fromUri)) {
            send("CANCELLED", fromUri, null, autoPlay, null);
            return;
        }
        File target = new File(toPath);
        // An existing target counts as downloaded unless OVERWRITE is set.
        if (!intent.getBooleanExtra(P + "extra.OVERWRITE", false) && target.exists()) {
            send("DOWNLOADED", fromUri, toPath, autoPlay, null);
            return;
        }
        // Bytes go to the ".part" file so the target path only ever holds a complete download.
        File part = new File(toPath + ".part");
        downloading = fromUri;
        try {
            send("DOWNLOADING", fromUri, toPath, autoPlay, null);
            HttpURLConnection http = (HttpURLConnection) new URL(fromUri).openConnection();
            connection = http;
            // Connect and read each time out after 15000 ms, and an IOException then ends in
            // ERROR.
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            String accept = intent.getStringExtra(P + "extra.ACCEPT_HEADER");
            if (accept != null) {
                http.setRequestProperty("Accept", accept);
            }
            // Only 200 is accepted; any other code throws and is reported as ERROR with the code
            // in the message.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode() + " for " + fromUri);
            }
            String type = http.getContentType() != null ? http.getContentType().toLowerCase(Locale.US) : "";
            ArrayList<String> refused = intent.getStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES");
            for (String mimeType : refused != null ? refused : new ArrayList<String>()) {
                // Matching is by prefix, case-insensitive. Example: a refused "text/html" also
                // rejects "text/html; charset=utf-8".
                if (type.startsWith(mimeType.toLowerCase(Locale.US))) {
                    throw new IOException(fromUri + " is " + type + ", not audio");
                }
            }
            try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // A cancel that came in after the last byte but before the rename still discards the
            // file.
            if (cancelled.remove(fromUri)) {
                throw new IOException("cancelled");
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot write " + toPath);
            }
            send("DOWNLOADED", fromUri, toPath, autoPlay, null);
        } catch (IOException e) {
            // The partial file is removed on every failure, cancellation included.
            part.delete();
            // The cancel mark decides which is reported: CANCELLED if the URI was cancelled,
            // otherwise ERROR with the exception's message.
            if (cancelled.remove(fromUri)) {
                send("CANCELLED", fromUri, null, autoPlay, null);
            } else {
                send("ERROR", fromUri, null, autoPlay, e.getMessage());
            }
        } finally {
            // Cleared on every exit, so a later CANCEL cannot disconnect a finished download.
            downloading = null;
            connection = null;
        }
    }

    private void send(String name, String fromUri, String toPath, boolean autoPlay, String errorMessage) {
        Intent intent = new Intent(P + "FileDownloader.broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(P + "extra.TO_PATH", toPath);
        intent.putExtra(P + "extra.AUTOPLAY", autoPlay);
        intent.putExtra(P + "extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }
}
