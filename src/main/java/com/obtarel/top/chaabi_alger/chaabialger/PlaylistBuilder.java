/*
 * The setters store values and return this; setTracks appends one AudioItem per index of the four
 * arrays, and build passes everything to create. PlaylistExpander also uses create and track, so
 * both build playlists the same way: construct, set the load and repeat modes, set the play order,
 * then shuffle for SHUFFLE.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist from its four string arrays (files, titles, descriptions, types) and
 * its settings.
 */
final class PlaylistBuilder {
    /**
     * Collected across setTracks calls; Playlist copies this list when it is built.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private String name;
    private String ownerClass;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    PlaylistBuilder(Context context) {
    }

    /** One track from one entry of the four arrays. */
    static AudioItem track(String file, String title, String description, String type) {
        // The title comes first and the file third in AudioItem's constructor, unlike the order of
        // the arrays.
        return new AudioItem(title, description, file, TrackSource.fromType(type));
    }

    /** The name is the "AudioNNN/playlist_..." path; its first part is the asset folder. */
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        String[] files = res.getStringArray(filesRes);
        String[] titles = res.getStringArray(titlesRes);
        String[] descriptions = res.getStringArray(descriptionsRes);
        String[] types = res.getStringArray(typesRes);
        // The files array sets the count; titles, descriptions and types need at least as many
        // entries, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            // Calling setTracks twice appends the second set after the first.
            items.add(track(files[i], titles[i], descriptions[i], types[i]));
        }
        return this;
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder order) {
        playOrder = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** The owning screen's class name, which becomes the playlist's id. */
    PlaylistBuilder setOwnerClass(String className) {
        ownerClass = className;
        return this;
    }

    /** The playlist, or null when it has no name. */
    Playlist build() {
        // An owner class left null becomes an empty id in Playlist.
        if (name == null || name.length() == 0) {
            return null;
        }
        return create(ownerClass, name, items, loadMode, playOrder, repeatMode);
    }

    /** A playlist with these settings, in a new random order when the order is SHUFFLE. */
    static Playlist create(String id, String name, List<AudioItem> items, PlaylistLoadMode loadMode, PlayOrder playOrder, RepeatMode repeatMode) {
        Playlist playlist = new Playlist(id, name, items);
        playlist.loadMode = loadMode;
        playlist.setRepeatMode(repeatMode);
        // setPlayOrder(SHUFFLE) does not permute anything itself, so shuffle has to follow it; a
        // new Playlist starts in identity order.
        playlist.setPlayOrder(playOrder);
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
