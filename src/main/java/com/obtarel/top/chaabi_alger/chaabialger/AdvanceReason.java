/*
 * A two-value enum, so callers can branch on why playback advanced.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Why the playlist moves on: the user asked for it, or the current track came to its end. */
enum AdvanceReason {
    MANUAL, COMPLETED
}
