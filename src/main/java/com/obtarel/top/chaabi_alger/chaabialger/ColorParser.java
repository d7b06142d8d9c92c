/*
 * Parses colour text for display; a null or malformed value gives white instead of throwing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.graphics.Color;

final class ColorParser {
    private ColorParser() {
    }

    /** A "#rrggbb" or "#aarrggbb" colour; white when the text is no colour. */
    static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.WHITE;
        }
    }
}
