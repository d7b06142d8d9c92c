package com.obtarel.top.chaabi_alger.chaabialger;

/** The player's state; the names travel in broadcasts and preferences as they are written. */
enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
