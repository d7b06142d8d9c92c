/*
 * Reads the chosen player type from the app's default shared preferences.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.preference.PreferenceManager;

final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The player-type preference "PLAYER_TYPE"; STREAM when it is not set. */
    static PlayerType getPlayerType(Context context) {
        String type = PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYER_TYPE", PlayerType.STREAM.name());
        try {
            return PlayerType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return PlayerType.STREAM;
        }
    }
}
