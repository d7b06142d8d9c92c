/*
 * Holds one immutable track identity (title, description, URI, source) plus tag fields that other
 * code fills in after construction. Identity for comparison comes from isSameItem, not equals. The
 * parcel form writes every field in a fixed order, and CREATOR reads them back in that same order.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its tags, its URI (a file name in the playlist's asset folder, or an
 * http URL) and where it comes from. Parcelable, so screens can keep it in a bundle and hand it to
 * services.
 */
final class AudioItem implements Parcelable {
    /**
     * One shared instance is returned by every empty() call, with an ASSET source and empty
     * strings.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackSource.ASSET);

    private final String title;
    private final String description;
    private final String uri;
    private final TrackSource source;
    String album = "";
    String artist = "";
    String genre = "";
    String year = "";
    /** The track's number in its playlist, counting from 1. */
    String trackNumber = "";

    AudioItem(String title, String description, String uri, TrackSource source) {
        // Null text becomes "", so the getters, startsWith and equals below never see null.
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.uri = uri != null ? uri : "";
        this.source = source;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getGenre() {
        return genre;
    }

    String getYear() {
        return year;
    }

    String getTrackNumber() {
        return trackNumber;
    }

    String getDescription() {
        return description;
    }

    String getUri() {
        return uri;
    }

    TrackSource getSource() {
        return source;
    }

    boolean isAsset() {
        return source == TrackSource.ASSET;
    }

    /** A downloadable audio URL, which the cache service can keep as a file. */
    boolean isCacheable() {
        return source == TrackSource.AUDIO;
    }

    /** Whether a share text should carry the URI: only a web address is of use to others. */
    boolean shouldShareUri() {
        return !isAsset() && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** The same track: the same URI, source and title. Two nulls are the same; one null is not. */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Tags such as artist or album play no part. Two items with the same source, URI and title
        // match even when their tags differ.
        return a.source == b.source && a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(uri);
        // The source is sent by enum name, and CREATOR turns it back with valueOf.
        out.writeString(source.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(genre);
        out.writeString(year);
        out.writeString(trackNumber);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order: title, description, URI and source first,
            // then album, artist, genre, year and track number.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackSource.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.genre = in.readString();
            item.year = in.readString();
            item.trackNumber = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public String toString() {
        // Falls back to the URI when the title is empty; getNowPlayingText relies on this.
        return TextUtils.isEmpty(title) ? uri : title;
    }
}
