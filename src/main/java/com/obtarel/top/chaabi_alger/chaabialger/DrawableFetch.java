/*
 * Hands an already cached drawable to the request's callback and is posted by DrawableLoadTask to
 * the handler's thread. It rereads the cache when it runs, so nothing is delivered if the entry is
 * gone or the callback is null.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.graphics.drawable.Drawable;

final class DrawableFetch implements Runnable {
    final DrawableLoadTask loader;

    final IconRequest item;

    DrawableFetch(DrawableLoadTask task, IconRequest request) {
        super();
        this.loader = task;
        this.item = request;
    }

    public final void run() {
        if(this.item.callback == null) {
            return;
        }

        Drawable drawable = this.loader.cache.drawables.get(this.item.index);
        if(drawable == null) {
            return;
        }

        this.item.callback.onDrawableLoaded(drawable);
    }
}
