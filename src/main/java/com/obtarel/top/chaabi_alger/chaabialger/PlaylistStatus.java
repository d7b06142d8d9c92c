/*
 * Job states for loading, expanding and saving, including their failure and cancellation outcomes.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A playlist manager's last job state, persisted by name in its preferences. */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
