/*
 * Enumerates two play orders as constants: SEQUENTIAL and SHUFFLE.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
