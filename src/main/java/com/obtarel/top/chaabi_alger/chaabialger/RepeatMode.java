/*
 * Repeat settings: none, the current track, or the whole list.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
