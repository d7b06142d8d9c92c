/*
 * doInBackground fetches and parses the page on a worker thread and returns either a LoadedTrack
 * or an Integer code; onPostExecute, on the UI thread, passes the result to the listener according
 * to its type. The url field carries the requested address to the error report. A code is one of
 * the negative ERROR_ constants or a non-200 HTTP status.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page, /7.html on the stream's host: one
 * comma-separated line of current listeners, status, peak, maximum and unique listeners, bitrate
 * and song title. Reports the LoadedTrack, or an error code, once, unless cancelled.
 */
final class MetadataTask2 extends AsyncTask<String, Void, Object> implements TrackInfoTask {
    /** The page could not be read. */
    static final int ERROR_IO = -2;
    /** The page has no status line. */
    static final int ERROR_NO_STATUS = -1;
    /** The status line is not in the server's form. */
    static final int ERROR_BAD_STATUS = -3;

    private final TrackLoadListener2 listener;
    private String url;

    MetadataTask2(TrackLoadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... urls) {
        url = urls[0];
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            try {
                http.setConnectTimeout(15000);
                http.setReadTimeout(15000);
                // A stream server answers a browser with the page, and anything else with the stream.
                http.setRequestProperty("User-Agent", "Mozilla/5.0");
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The HTTP status itself, such as 404, is the error code; it is positive, so
                    // it never collides with the negative ERROR_ values.
                    return http.getResponseCode();
                }
                InputStream in = http.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reading stops once at least 64 KB has been kept, so the page holds at most 64 KB
                // plus one 4 KB buffer.
                for (int n; (n = in.read(buffer)) != -1 && page.size() < 65536; ) {
                    page.write(buffer, 0, n);
                }
                // ISO-8859-1 maps every byte to one character, so any bytes decode without error.
                return parse(page.toString("ISO-8859-1"));
            } finally {
                http.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            return ERROR_IO;
        }
    }

    private static Object parse(String page) {
        int body = page.toLowerCase().indexOf("<body>");
        int end = page.toLowerCase().indexOf("</body>");
        if (body < 0 || end < body) {
            return ERROR_NO_STATUS;
        }
        // body + 6 skips "<body>"; the limit of 7 leaves any commas in the title, so
        // "3,1,10,100,7,128,A, B" gives the title "A, B".
        String[] fields = page.substring(body + 6, end).split(",", 7);
        if (fields.length < 7) {
            return ERROR_BAD_STATUS;
        }
        try {
            int[] numbers = new int[6];
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
            // The title is HTML-decoded and trimmed, so "&amp;" becomes "&".
            return new LoadedTrack(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], Html.fromHtml(fields[6]).toString().trim());
        } catch (NumberFormatException e) {
            return ERROR_BAD_STATUS;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled()) {
            return;
        }
        if (result instanceof LoadedTrack) {
            listener.onTrackLoaded((LoadedTrack) result);
        } else {
            listener.onError(url, (Integer) result);
        }
    }
}
