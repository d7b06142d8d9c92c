/*
 * Keeps the shared state for loading icons by index from one array resource: a synchronized queue
 * of pending IconRequests, loaded drawables keyed by index, the handler whose thread answers, a
 * weak context and a soft array reference, both of which callers must check for null.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads icons from an array resource of drawables for DrawableLoadTask, keeping each loaded one,
 * and answers on the handler's thread. The array is held softly and reloaded when it is gone.
 */
final class IconLoader {
    final List<IconRequest> requests = Collections.synchronizedList(new ArrayList<IconRequest>());
    final SparseArray<Drawable> drawables = new SparseArray<Drawable>();
    final Handler handler;
    final Reference<Context> contextRef;
    /**
     * Null until loadIconArray runs; its get() may also turn null later, and then the array has to
     * be loaded again.
     */
    Reference<TypedArray> iconArrayRef;
    private final int arrayRes;

    IconLoader(Context context, Handler handler, int arrayRes) {
        this.contextRef = new WeakReference<Context>(context);
        this.handler = handler;
        this.arrayRes = arrayRes;
    }

    void loadIconArray(Resources resources) {
        iconArrayRef = new SoftReference<TypedArray>(resources.obtainTypedArray(arrayRes));
    }
}
