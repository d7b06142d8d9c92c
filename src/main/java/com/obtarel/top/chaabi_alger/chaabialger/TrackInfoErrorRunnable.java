package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio154597 screen;

    TrackInfoErrorRunnable(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void run()
    {
        screen.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(screen, R.string.unable_to_get_track_info, 1).show();
    }
}
