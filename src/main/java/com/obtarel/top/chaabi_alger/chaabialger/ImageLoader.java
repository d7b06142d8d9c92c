/*
 * Static helper, never instantiated, that sets an ImageView's image from a drawable resource id,
 * and falls back to no image when the id is not found.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    private ImageLoader() {
    }

    /** Puts the drawable into the view; a missing drawable leaves the view empty. */
    static void loadImage(ImageView view, Resources resources, int drawableRes) {
        try {
            view.setImageDrawable(resources.getDrawable(drawableRes));
        } catch (Resources.NotFoundException e) {
            view.setImageDrawable(null);
        }
    }
}
