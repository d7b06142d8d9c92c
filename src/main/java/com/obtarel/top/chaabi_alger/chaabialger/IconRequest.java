/*
 * Pairs an index into IconLoader's icon array with the callback that receives its drawable; both
 * fields are fixed at construction.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.graphics.drawable.Drawable;

/** A request for the icon at an index of IconLoader's array, answered through its callback. */
final class IconRequest {
    interface Callback {
        void onDrawableLoaded(Drawable drawable);
    }

    final int index;
    final Callback callback;

    IconRequest(int index, Callback callback) {
        this.index = index;
        this.callback = callback;
    }
}
