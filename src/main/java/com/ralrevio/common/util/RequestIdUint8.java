/*
 * Cycles a counter through the 256 unsigned byte values under the object's lock.
 */
package com.ralrevio.common.util;

/**
 * Hands out request ids for uint8 protocol fields: 0, 1, ... 255, then 0 again. Thread safe.
 */
public class RequestIdUint8 {

    private int mNext = 0;

    public synchronized int next() {
        int id = mNext;
        // Masking wraps the counter: after 255, 256 & 0xFF gives 0.
        mNext = (mNext + 1) & 0xFF;
        return id;
    }
}
