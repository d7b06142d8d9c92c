/*
 * Drains the IconLoader's request queue and turns each icon index into a drawable. Drawables
 * already cached are passed back through DrawableFetch. Others are read from the icon TypedArray,
 * stored in the drawables cache and passed back through DrawableDelivery, both posted to the
 * loader's handler. The context and the array are held through references that can come back null,
 * so the array is reloaded from resources when it is missing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoadTask implements Runnable {
    final IconLoader cache;

    DrawableLoadTask(IconLoader loader) {
        super();
        this.cache = loader;
    }

    public final void run() {
        // Locking on this task only serializes runs of this one instance; the requests list itself
        // is not locked.
        synchronized(this) {
            while(this.cache.requests.size() > 0) {
                IconRequest request = (IconRequest) this.cache.requests.remove(0);
                if(request == null) {
                    continue;
                }

                // Already cached: hand the drawable over on the handler's thread
                if(this.cache.drawables.contains(request.index) && this.cache.drawables.get(request.index) != null) {
                    this.cache.handler.post(new DrawableFetch(this, request));
                    continue;
                }

                Context context = this.cache.contextRef == null ? null : (Context) this.cache.contextRef.get();
                TypedArray array = this.cache.iconArrayRef == null ? null : (TypedArray) this.cache.iconArrayRef.get();
                if(array == null && context != null) {
                    this.cache.loadIconArray(context.getResources());
                    if(this.cache.iconArrayRef != null) {
                        array = (TypedArray) this.cache.iconArrayRef.get();
                    }
                }

                // Requests with no context, no array or an out-of-range index are dropped without
                // any callback.
                if(context != null && array != null && request != null && request.index >= 0 && request.index < 0xFFFFFF && request.index < array.length()) {
                    try {
                        // A missing resource throws NotFoundException, which is swallowed, so the
                        // loop moves on without a callback or a cache entry.
                        Drawable drawable = array.getDrawable(request.index);
                        if(drawable != null) {
                            this.cache.drawables.put(request.index, drawable);
                            this.cache.handler.post(new DrawableDelivery(this, request, drawable));
                        }
                    }
                    catch(Resources.NotFoundException e) {
                    }
                }
            }
        }
    }
}
