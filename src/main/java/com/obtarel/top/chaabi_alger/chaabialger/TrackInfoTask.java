/*
 * StreamTask implements it; AsyncTask's own cancel supplies the method.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A running track-info fetch, which a screen keeps so that it can cancel it. */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
