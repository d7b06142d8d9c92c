/*
 * Keeps one MediaPlayer at a time, together with the track it plays, a prepared flag and a
 * PlaybackState. Those fields are shared by the control paths and the MediaPlayer callbacks. A
 * play runs through playCurrent, which releases the old player, sets a source, broadcasts, and
 * calls prepareAsync. onPrepared then starts playback, and onCompletion advances the playlist and
 * loops back into playCurrent. Every state change goes through setState, which copies the state
 * into the playlist and broadcasts it. The playlist must be set before PLAY, PREVIOUS or NEXT do
 * anything.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The player. Screens bind it, hand it their playlist with setPlaylist, and start it with the
 * actions its getters return (PLAY carries the TRACK_INDEX to play). It plays asset tracks from
 * the playlist's folder, audio URLs (from the cache's file once downloaded) and live streams through MediaPlayer, moves on at the end of a
 * track as the playlist's repeat mode and play order say, and broadcasts its state, position,
 * now-playing text, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";
    static final String EXTRA_TRACK_INDEX = P + "extra.TRACK_INDEX";

    private final IBinder binder = new ServiceBinder(this);
    private Playlist playlist;
    private MediaPlayer player;
    /**
     * Release, stop and fail leave this set, so isIdle is true only before the first track is
     * loaded.
     */
    private AudioItem item;
    /**
     * Set only in onPrepared and cleared in release. It guards the player calls in getPosition,
     * getDuration and seekTo.
     */
    private boolean prepared;
    private boolean autoPlay;
    private PlaybackState state = PlaybackState.Stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart the intent can be null; a null action matches no branch below, because
        // equals(null) is false.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // With no TRACK_INDEX extra, the first track (index 0) is played.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action) && playlist != null) {
            playlist.previous();
            playCurrent();
        } else if (getNextAction().equals(action) && playlist != null) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            playCurrent();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    String getPlayAction() {
        return P + "audio.action.PLAY";
    }

    String getPauseAction() {
        return P + "audio.action.PAUSE";
    }

    String getStopAction() {
        return P + "audio.action.STOP";
    }

    String getPreviousAction() {
        return P + "audio.action.PREVIOUS";
    }

    String getNextAction() {
        return P + "audio.action.NEXT";
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist just set in line with the player: the track it is playing becomes the
     * playlist's current one, the playlist takes its state, and with auto-play on, a stopped
     * player starts the current track.
     */
    void syncPlaylist() {
        if (playlist == null) {
            return;
        }
        if (item != null) {
            // When the playing track is not in the new list, indexOf gives -1 and the list's own
            // current index is kept.
            int index = playlist.indexOf(item);
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
        }
        playlist.setPlayerState(state);
        // Only a stopped player is started, so syncing never interrupts a track that is playing,
        // paused or preparing.
        if (autoPlay && state == PlaybackState.Stopped && playlist.getCurrentItem() != null) {
            playCurrent();
        }
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    PlaybackState getState() {
        return state;
    }

    /** Nothing has been played since the service started. */
    boolean isIdle() {
        return state == PlaybackState.Stopped && item == null;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Playing a live stream. */
    boolean isStreaming() {
        return isPlaying() && item != null && item.getSource().isLiveStream();
    }

    boolean hasTrack() {
        return prepared;
    }

    AudioItem getCurrentItem() {
        return item;
    }

    /** The track's position in milliseconds, or -1 when no track is loaded. */
    int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds; 0 when none is loaded or it is a live stream. */
    int getDuration() {
        return prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    /** "Artist - Title" of the current track, its title alone without an artist, or "". */
    String getNowPlayingText() {
        if (item == null) {
            return "";
        }
        // Example: artist "X" and title "Y" give "X - Y". With no artist the title is used, or the
        // URI when the title is empty.
        return item.getArtist().length() > 0 ? item.getArtist() + " - " + item : item.toString();
    }

    void seekTo(int position) {
        // Live streams cannot be sought; POSITION_CHANGED goes out only when a seek was made.
        if (prepared && !item.getSource().isLiveStream()) {
            player.seekTo(position);
            Intent intent = broadcast("POSITION_CHANGED");
            intent.putExtra(P + "extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    private void play(int index) {
        if (playlist == null) {
            return;
        }
        AudioItem wanted = playlist.getItem(index);
        // The identity check (==) lets the same paused item resume without preparing again; any
        // other index reloads from the start.
        if (wanted != null && wanted == item && state == PlaybackState.Paused) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        playCurrent();
    }

    private void playCurrent() {
        AudioItem next = playlist.getCurrentItem();
        if (next == null) {
            stop();
            return;
        }
        // The old player is freed before the new one is built, so at most one MediaPlayer exists.
        release();
        item = next;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Example: folder "songs" and URI "a.mp3" open "songs/a.mp3"; with an empty folder
                // the URI is opened as it is.
                AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                File cached = new File(AudioCacheMap.EMPTY.createPath(item.getUri()));
                // A cacheable item whose cache file already exists plays from disk; otherwise the
                // URI itself is handed to MediaPlayer.
                player.setDataSource(item.isCacheable() && cached.isFile() ? cached.getPath() : item.getUri());
            }
            // State and track broadcasts go out before prepareAsync, so receivers see Preparing
            // and the new track before onPrepared switches to Playing.
            setState(PlaybackState.Preparing);
            sendBroadcast(broadcast("TRACK_CHANGED"));
            sendNowPlayingText();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A missing asset or a bad data source stops playback and sends ERROR with the item
            // and the message.
            fail(item + ": " + e.getMessage());
        }
    }

    private void pause() {
        // Pausing is ignored unless playing; a player that is still preparing starts anyway once
        // onPrepared runs.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The playlist picks the next track under its repeat mode and order. If it leaves no
        // current item, playCurrent stops.
        playlist.moveToNext(AdvanceReason.COMPLETED);
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail(item + ": error " + what + "/" + extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and move to the next track.
        return true;
    }

    private void fail(String message) {
        release();
        setState(PlaybackState.Stopped);
        Intent intent = broadcast("ERROR");
        intent.putExtra(P + "extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Mirrored into the playlist so that screens reading the playlist see the player's
            // state.
            playlist.setPlayerState(newState);
        }
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(P + "extra.STATE", newState.name());
        // The player type sent is always STREAM.
        intent.putExtra(P + "extra.PLAYER_TYPE", PlayerType.STREAM.ordinal());
        sendBroadcast(intent);
    }

    private void sendNowPlayingText() {
        Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(P + "extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
    }

    private static Intent broadcast(String name) {
        return new Intent(P + "broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
    }
}
