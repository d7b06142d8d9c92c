/*
 * Tests AudioService playback through its own start commands, using Robolectric's MediaPlayer
 * shadow. setUp creates and binds the service and gives it a playlist built from the Audio154551
 * track resources. Each command carries a track index, and the main looper is idled afterwards so
 * player callbacks and state broadcasts run. The last test runs SetRingtoneService directly and
 * reads the broadcast it ends with.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;

    @Before
    public void setUp() {
        // Every data source reports 5000 ms with no preparation delay, so durations are known and
        // a track ends after 5 seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The service is created with this intent and then reached through the ServiceBinder that
        // onBind returns.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
        // The playlist takes the screen folder in its name and is built from four parallel arrays
        // of files, titles, descriptions and types.
        service.setPlaylist(new PlaylistBuilder(app).setName("Audio154551/playlist_623324_598190_154551")
                .setTracks(app, R.array.Audio154551_track_files, R.array.Audio154551_track_titles, R.array.Audio154551_track_descriptions, R.array.Audio154551_track_types)
                .build());
    }

    private void command(String action, int index) {
        service.onStartCommand(new Intent(action, null, app, AudioService.class).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playToTheEndOfTheTrack() {
        // Six seconds passes the 5000 ms duration set in setUp, so the completion callback fires
        // and the repeat mode decides what follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private String lastState() {
        // Walks the broadcasts from newest to oldest to find the latest STATE_CHANGED, returning
        // its STATE text, or null if none was sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + "broadcast.STATE_CHANGED").equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra(P + "extra.STATE");
            }
        }
        return null;
    }

    @Test
    public void playPauseAndStop() {
        // Index 1 is the second track, whose title must become the now-playing text.
        command(service.getPlayAction(), 1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Playing", lastState());
        assertTrue(service.getPosition() >= 0);
        assertEquals(5000, service.getDuration());
        assertEquals("Casbah placeholder 2", service.getNowPlayingText());

        // Pause and stop ignore the index, so 0 is passed.
        command(service.getPauseAction(), 0);
        assertEquals("Paused", lastState());
        command(service.getPlayAction(), 1);
        assertEquals(PlaybackState.Playing, service.getState());
        command(service.getStopAction(), 0);
        assertEquals("Stopped", lastState());
        // After stop the position reads -1, not 0.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextPreviousAndTheEndOfATrackFollowTheRepeatMode() {
        command(service.getPlayAction(), 0);
        command(service.getNextAction(), 0);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        command(service.getPreviousAction(), 0);
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        // Under ONE_TRACK the track at index 0 restarts when it ends, and the player keeps
        // playing.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        playToTheEndOfTheTrack();
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        // Under ALL_TRACKS, letting index 1 play to its end goes back to index 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        command(service.getPlayAction(), 1);
        playToTheEndOfTheTrack();
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        // Under OFF, the same end of index 1 leaves the service stopped.
        service.setRepeatMode(RepeatMode.OFF);
        command(service.getPlayAction(), 1);
        playToTheEndOfTheTrack();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    private String setRingtone(AudioItem item, int type) {
        // Track, folder and ringtone type travel as extras. onHandleIntent runs synchronously, and
        // the outcome is the action of the last broadcast.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Audio154551")
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void anAssetTrackBecomesTheAlarmAndAMissingOneIsAnError() {
        // An existing asset becomes the default alarm, so the system then has a URI for
        // TYPE_ALARM; an asset name the service cannot find must end in the ERROR broadcast.
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", setRingtone(PlaylistBuilder.track("track1.wav", "Alarm", "", "asset"), RingtoneManager.TYPE_ALARM));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        assertEquals(P + "SetRingtoneService.ERROR", setRingtone(PlaylistBuilder.track("missing.wav", "Missing", "", "asset"), RingtoneManager.TYPE_RINGTONE));
    }
}
