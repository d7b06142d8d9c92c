/*
 * Ways a playlist can be loaded; only automatic loading exists.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

enum PlaylistLoadMode {
    AUTOMATIC
}
