/*
 * Hands a freshly loaded drawable to the request's callback. DrawableLoadTask posts it to the
 * loader's handler, so the callback runs on that handler's thread; a request with no callback is
 * dropped.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final DrawableLoadTask loader;

    final IconRequest item;
    final Drawable drawable;

    DrawableDelivery(DrawableLoadTask task, IconRequest request, Drawable loaded) {
        super();
        this.loader = task;
        this.item = request;
        this.drawable = loaded;
    }

    public final void run() {
        if(this.item.callback == null) {
            return;
        }

        this.item.callback.onDrawableLoaded(this.drawable);
    }
}
