/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the item, folder and
 * sound type extras, copies the audio into shared storage through MediaStore, sets the system
 * default, and broadcasts the outcome under the prefix P.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification sound or alarm: copies it into the public
 * Ringtones, Notifications or Alarms folder, registers the copy with MediaStore as that kind of
 * sound and makes it the default. Broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix for the extra keys and for the result action names, for example P + "RINGTONE_SET".
     */
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
        String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
        // A missing type defaults to a ringtone. copy() files any value other than notification or
        // alarm under Ringtones.
        int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR, so a null item, a live stream or a failed insert all report failure.
        String result = "ERROR";
        try {
            // A live stream has no finite file to copy.
            if (item != null && !item.getSource().isLiveStream()) {
                Uri uri = copy(item, folder, type);
                if (uri != null) {
                    // Without the write-settings permission this throws a SecurityException, which
                    // the catch below turns into ERROR.
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = "RINGTONE_SET";
                }
            }
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        // Sent whatever the outcome, so each request gets exactly one broadcast back.
        sendBroadcast(new Intent(P + result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Copies the track into the public folder of its kind of sound; gives its MediaStore URI. */
    private Uri copy(AudioItem item, String folder, int type) throws IOException {
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String uri = item.getUri();
        // The name is the URI's last segment, so "music/song.mp3" gives "song.mp3". A URI with no
        // slash is used whole.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.toString());
        // Unknown extensions are registered as audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        File file = null;
        // From API 29, the file is placed by RELATIVE_PATH and written through the content
        // resolver. Older releases write to a file path directly and record that path in DATA.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("No folder " + dir);
            }
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // Assets are read from inside the playlist folder when one is given, so folder "a" and uri
        // "x.mp3" open "a/x.mp3". Other sources are downloaded from their URL. The stream is
        // opened before the insert, so a missing source fails without leaving a MediaStore row.
        InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri) : new URL(uri).openStream();
        Uri stored = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null insert means nothing was registered: the source stream is closed and the caller
        // reports ERROR.
        if (stored == null) {
            in.close();
            return null;
        }
        try (OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy removes the half-written row, so no broken sound stays listed, and
            // then rethrows so the result is ERROR.
            getContentResolver().delete(stored, null, null);
            throw e;
        } finally {
            in.close();
        }
        return stored;
    }
}
