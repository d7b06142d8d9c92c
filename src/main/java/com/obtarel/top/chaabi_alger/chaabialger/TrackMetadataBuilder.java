/*
 * Each fluent setter replaces one field and returns the builder, so calls chain. build() passes
 * the current values to a new TrackInfo, and the builder can be reused afterwards.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Collects a track's tags; a null tag is kept as "". */
final class TrackMetadataBuilder {
    /**
     * Fields start as "", so a tag that is never set, such as a missing genre, builds as blank
     * rather than null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * Null-to-blank conversion shared by all setters: text(null) gives "" and text("Rock") gives
     * "Rock".
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    TrackMetadataBuilder title(String value) {
        title = text(value);
        return this;
    }

    TrackMetadataBuilder artist(String value) {
        artist = text(value);
        return this;
    }

    TrackMetadataBuilder album(String value) {
        album = text(value);
        return this;
    }

    TrackMetadataBuilder year(String value) {
        year = text(value);
        return this;
    }

    TrackMetadataBuilder duration(String value) {
        duration = text(value);
        return this;
    }

    TrackMetadataBuilder genre(String value) {
        genre = text(value);
        return this;
    }

    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
