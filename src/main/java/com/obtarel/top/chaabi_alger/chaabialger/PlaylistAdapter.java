/*
 * Feeds a list view from a Playlist held by reference; setPlaylist swaps the playlist and notifies
 * the view, and a null playlist shows an empty list. Rows are reused, so getView sets every shown
 * value each time.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in the screen's row layout: the title, and the description below it;
 * the current track's title is bold.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutRes = layoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this call the list keeps showing the old playlist's rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must contain android.R.id.text1 and android.R.id.text2.
        View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        title.setText(item.toString());
        // The typeface is set both ways, because a reused row may still be bold from another
        // track.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
