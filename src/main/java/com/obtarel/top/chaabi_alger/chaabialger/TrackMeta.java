/*
 * Holds one track's title, artist, album and genre, each starting as an empty string rather than
 * null, plus an untyped entries list and the owning PlaylistHost.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import java.util.ArrayList;
import java.util.List;

final class TrackMeta {
    final PlaylistHost owner;
    String title;
    String artist;
    String album;
    String genre;
    List entries;

    TrackMeta(PlaylistHost host) {
        super();
        this.owner = host;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.entries = new ArrayList();
    }
}
