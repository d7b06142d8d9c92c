/*
 * Turns playlist text into TrackMeta objects. read() picks the .pls parser when the trimmed text
 * begins with [playlist] in any case, and the M3U parser otherwise. The .pls parser groups FileN
 * and TitleN lines by their N suffix, keeping the order in which suffixes are first seen, then
 * drops groups that have no address. The M3U parser closes an entry at each address line. Both
 * parsers share setTitle to split "Artist - Title" text.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a playlist file, .pls or .m3u, into one TrackMeta per entry: the entry's tag text and the
 * stream addresses it lists.
 */
final class PlaylistHost {
    /**
     * Case and any query string are ignored, so "LIST.PLS?id=1" becomes "list.pls" and matches.
     */
    static boolean isPlaylistFile(String file) {
        String path = file.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    List<TrackMeta> read(String text) {
        // Only the first 10 characters are compared, ignoring case, after leading blank lines are
        // trimmed, so "[Playlist]" and "[PLAYLIST]" both count as .pls.
        return text.trim().regionMatches(true, 0, "[playlist]", 0, 10) ? readPls(text) : readM3u(text);
    }

    /** [playlist] with FileN=address and TitleN=text lines; N numbers the entries. */
    private List<TrackMeta> readPls(String text) {
        List<TrackMeta> metas = new ArrayList<TrackMeta>();
        // Runs parallel to metas: numbers.get(i) is the N suffix for metas.get(i). Suffixes are
        // compared as text, so "File01" and "File1" make two separate entries.
        List<String> numbers = new ArrayList<String>();
        for (String line : text.split("\r?\n")) {
            int equals = line.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim().toLowerCase(Locale.US);
            String value = line.substring(equals + 1).trim();
            String number;
            // The suffix is whatever follows the prefix and may be empty. Keys such as
            // NumberOfEntries or Version start with neither prefix and reach the continue.
            if (key.startsWith("file")) {
                number = key.substring(4);
            } else if (key.startsWith("title")) {
                number = key.substring(5);
            } else {
                continue;
            }
            int at = numbers.indexOf(number);
            if (at < 0) {
                numbers.add(number);
                metas.add(new TrackMeta(this));
                at = metas.size() - 1;
            }
            TrackMeta meta = metas.get(at);
            if (key.startsWith("file")) {
                meta.entries.add(value);
            } else {
                setTitle(meta, value);
            }
        }
        // An entry that has a TitleN line but no FileN line has no address and is dropped here.
        return withEntries(metas);
    }

    /** One address a line; an #EXTINF:seconds,text line before it gives its tag text. */
    private List<TrackMeta> readM3u(String text) {
        List<TrackMeta> metas = new ArrayList<TrackMeta>();
        // The pending entry collects an #EXTINF title until an address line closes it. A title
        // with no address after it is never added.
        TrackMeta meta = new TrackMeta(this);
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                // Uses the text after the first comma, so "#EXTINF:123,Artist - Song" gives artist
                // "Artist" and title "Song". With no comma, the title is set to "".
                setTitle(meta, comma >= 0 ? line.substring(comma + 1).trim() : "");
            } else if (line.length() > 0 && !line.startsWith("#")) {
                meta.entries.add(line);
                metas.add(meta);
                meta = new TrackMeta(this);
            }
        }
        return metas;
    }

    /** "Artist - Title" gives both; any other text is the title. */
    private static void setTitle(TrackMeta meta, String text) {
        int dash = text.indexOf(" - ");
        // dash > 0 requires text before the separator, so " - Song" stays whole as the title. Only
        // the first " - " splits, so "A - B - C" gives artist A and title "B - C". With no split,
        // the artist is left unchanged.
        if (dash > 0) {
            meta.artist = text.substring(0, dash).trim();
            meta.title = text.substring(dash + 3).trim();
        } else {
            meta.title = text;
        }
    }

    private static List<TrackMeta> withEntries(List<TrackMeta> metas) {
        List<TrackMeta> result = new ArrayList<TrackMeta>();
        for (TrackMeta meta : metas) {
            if (!meta.entries.isEmpty()) {
                result.add(meta);
            }
        }
        return result;
    }
}
