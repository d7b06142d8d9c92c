/*
 * Checks the Playlist model on the Robolectric application: how the current index moves under each
 * repeat mode, that shuffle visits every track once, which resource arrays count as expandable,
 * and that an AudioItem comes back whole from a Parcel. Each test builds its own playlist, so no
 * state is shared between tests.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Chains two setTracks calls, each given the four parallel arrays of one resource set. The
     * assertions below expect four tracks in the result, at indexes 0 to 3.
     */
    private Playlist threeTracks(RepeatMode repeat) {
        return new PlaylistBuilder(context).setName("Audio154551/playlist").setRepeatMode(repeat)
                .setTracks(context, R.array.Audio154551_track_files, R.array.Audio154551_track_titles, R.array.Audio154551_track_descriptions, R.array.Audio154551_track_types)
                .setTracks(context, R.array.Audio154553_track_files, R.array.Audio154553_track_titles, R.array.Audio154553_track_descriptions, R.array.Audio154553_track_types)
                .build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        // With OFF, a completed track at the last index 3 ends play, shown as index -1. A manual
        // next wraps to 0 instead, and previous from 0 wraps back to 3.
        Playlist off = threeTracks(RepeatMode.OFF);
        off.setCurrentIndex(3);
        off.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(-1, off.getCurrentIndex());
        off.setCurrentIndex(3);
        off.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, off.getCurrentIndex());
        off.previous();
        assertEquals(3, off.getCurrentIndex());

        // ONE_TRACK repeats only on completion: a completed track stays at 1, but a manual next
        // still steps to 2.
        Playlist one = threeTracks(RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        one.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(1, one.getCurrentIndex());
        one.moveToNext(AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());

        // ALL_TRACKS wraps a completed last track to 0 instead of ending at -1.
        Playlist all = threeTracks(RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(3);
        all.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceInItsOrder() {
        Playlist playlist = threeTracks(RepeatMode.OFF);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        // After the shuffle, completions walk the shuffled order until -1 ends the pass. Set.add
        // returns false on a repeat, so each index may turn up only once, and all four must turn
        // up.
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        playlist.moveToNext(AdvanceReason.COMPLETED);
        while (playlist.getCurrentIndex() != -1) {
            assertTrue(played.add(playlist.getCurrentIndex()));
            playlist.moveToNext(AdvanceReason.COMPLETED);
        }
        assertEquals(4, played.size());
        // Going back to SEQUENTIAL must restore the order field, read directly here, to the
        // identity order.
        playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
        assertEquals("[0, 1, 2, 3]", Arrays.toString(playlist.order));
    }

    @Test
    public void onlyAPlaylistWithAPlaylistFileIsExpandable() {
        // The argument order is types first, then files. The Audio154543 arrays must be expandable
        // and the Audio154551 arrays must not.
        assertTrue(Playlist.isExpandable(context, R.array.Audio154543_track_types, R.array.Audio154543_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Audio154551_track_types, R.array.Audio154551_track_files));
    }

    @Test
    public void anAudioItemSurvivesAParcel() {
        // The item is written with writeParcelable and then rewound with setDataPosition(0);
        // without the rewind, readParcelable would start past the written data. The directly set
        // artist and the cacheable flag must both come through the round trip.
        AudioItem item = PlaylistBuilder.track("http://example.com/chaabi/audio.wav", "Title", "Description", "audio");
        item.artist = "Artist";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(AudioItem.isSameItem(item, copy));
        assertEquals("Artist", copy.getArtist());
        assertTrue(copy.isCacheable());
    }
}
