/*
 * A job goes from PENDING to RUNNING, and then to DONE, FAILED or CANCELLED.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** The state of a cancellable background job (reading, writing or expanding a playlist). */
enum JobState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
