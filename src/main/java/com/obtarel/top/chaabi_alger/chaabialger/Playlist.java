/*
 * Items keep their list index, order maps a play position to an item index, and currentIndex is an
 * item index or -1; moveToNext and previous turn the current index into a position with
 * positionOf, step, and map back through order. The constructor numbers the tracks from 1 and
 * starts with the identity order; setPlayOrder(SEQUENTIAL) restores that order and shuffle
 * permutes it. PlaylistBuilder and PlaylistCache set the modes and the order after construction.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current track, its play order (sequential, or a shuffled
 * order of positions) and repeat mode, and the player's state for it. Its name is the
 * "AudioNNN/playlist_..." path, whose first part is the asset folder; its id is the class name of
 * the screen that owns it.
 */
final class Playlist {
    private static final Random RANDOM = new Random();

    final String id;
    final String name;
    /**
     * A copy of the given list; the AudioItem objects themselves are shared, and the constructor
     * writes their track numbers.
     */
    final List<AudioItem> items;
    PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playerState = PlaybackState.Stopped;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    /** order[p] is the index of the item played at position p. */
    int[] order;
    int currentIndex = -1;

    Playlist(String id, String name, List<AudioItem> items) {
        // A null id or name becomes "", so isSameAs can call equals without a null check.
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.items = new ArrayList<AudioItem>(items);
        for (int i = 0; i < this.items.size(); i++) {
            // Track numbers are 1-based strings: the third item gets "3".
            this.items.get(i).trackNumber = String.valueOf(i + 1);
        }
        this.order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * Whether the playlist has an entry to expand: a track given as a .pls or .m3u playlist file,
     * whose streams are only known once the file is fetched.
     */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        // The two arrays are read in pairs, up to the length of the shorter one.
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (!TrackSource.fromType(types[i]).isLocal() && PlaylistHost.isPlaylistFile(files[i])) {
                return true;
            }
        }
        return false;
    }

    /** Nothing is shared between playlists in this model, so there is nothing to ready before two are compared. */
    static void prepare() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The asset folder of the playlist's asset tracks: the name up to its first slash. */
    String getFolder() {
        // "AudioNNN/playlist_a" gives "AudioNNN"; a name without a slash gives "".
        int slash = name.indexOf('/');
        return slash >= 0 ? name.substring(0, slash) : "";
    }

    List<AudioItem> getTracks() {
        // A read-only view: callers cannot change it, but later changes to items show through.
        return Collections.unmodifiableList(items);
    }

    PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The cache key of the item at the index: its URI. */
    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // An out-of-range index clears the current track instead of throwing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        // -1 never counts as current, even while currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** Going back to SEQUENTIAL restores the list's own order; SHUFFLE takes effect on shuffle(). */
    void setPlayOrder(PlayOrder order) {
        playOrder = order;
        if (order == PlayOrder.SEQUENTIAL) {
            // Restores the identity order, so any shuffled order is lost.
            for (int i = 0; i < this.order.length; i++) {
                this.order[i] = i;
            }
        }
    }

    /** A new random order of positions. */
    void shuffle() {
        // Fisher-Yates: each position, from the last down, swaps with a random position at or
        // before it, so every order is equally likely.
        for (int i = order.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
    }

    boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(order, other.order);
    }

    /** Another copy of the same playlist: the same owner, name and tracks. */
    boolean isSameAs(Playlist other) {
        if (other == null) {
            return false;
        }
        // Only the id, the name and the track URIs are compared; order, modes and current index
        // may differ.
        if (!id.equals(other.id) || !name.equals(other.name) || items.size() != other.items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUri().equals(other.items.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search that returns -1 when the index is not in order, as for a currentIndex of -1.
     */
    private int positionOf(int index) {
        for (int p = 0; p < order.length; p++) {
            if (order[p] == index) {
                return p;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order. At the end of a track, ONE_TRACK repeats it, and past
     * the last one ALL_TRACKS starts again while OFF leaves no current track. A MANUAL move always
     * goes on, from the last track round to the first.
     */
    void moveToNext(AdvanceReason reason) {
        if (order.length == 0) {
            currentIndex = -1;
            return;
        }
        boolean manual = reason == AdvanceReason.MANUAL;
        // ONE_TRACK holds only while there is a current track; with none, playback starts at the
        // first position below.
        if (!manual && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        // With order {2, 0, 1} and currentIndex 0, the position is 1 and next is 2, so item 1
        // follows; with no current track, next is 0.
        int next = positionOf(currentIndex) + 1;
        if (next >= order.length) {
            // Past the last position, OFF ends an automatic move, while ALL_TRACKS or a MANUAL
            // move wraps to position 0.
            if (!manual && repeatMode == RepeatMode.OFF) {
                currentIndex = -1;
                return;
            }
            next = 0;
        }
        currentIndex = order[next];
    }

    /** Moves to the previous track in play order, from the first round to the last. */
    void previous() {
        if (order.length == 0) {
            currentIndex = -1;
            return;
        }
        int position = positionOf(currentIndex);
        // No current track (-1) and position 0 both go to the last position: with order {2, 0, 1}
        // and currentIndex 2, item 1 becomes current.
        currentIndex = order[position <= 0 ? order.length - 1 : position - 1];
    }
}
