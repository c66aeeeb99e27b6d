/*
 * Tracks one device setting through send and acknowledgement. The caller calls pending when it
 * writes a value, then confirm() on a bare acknowledgement, or confirm(value) when the device
 * reports the value it took. getConfirmed changes only through those two confirm calls.
 */
package com.ralrevio.connector.util;

/**
 * A setting sent to a device, kept apart from the value the device has confirmed. A value sent
 * becomes pending; when the device acknowledges it, the pending value becomes the confirmed one.
 * If the device answers with the value it actually took, that value is confirmed instead. Not
 * thread safe: callers hold their own lock.
 *
 * @param <T> type of the value
 */
public class PendingValue<T> {

    private T mPending;
    /**
     * Separate flags rather than null checks, so that null can itself be a pending or confirmed
     * value.
     */
    private boolean mHasPending = false;

    private T mConfirmed;
    private boolean mIsConfirmed = false;

    /**
     * Records a value sent to the device and not yet acknowledged. A later send replaces it.
     */
    public void pending(T value) {
        mPending = value;
        mHasPending = true;
    }

    /**
     * The device acknowledged the value sent: the pending value becomes the confirmed one. With
     * nothing pending, the confirmed value stays as it is.
     */
    public void confirm() {
        // Example: pending(5), then pending(7), then confirm() confirms 7. A second confirm() then
        // does nothing, because nothing is pending.
        if (mHasPending) {
            mConfirmed = mPending;
            mIsConfirmed = true;
            mPending = null;
            mHasPending = false;
        }
    }

    /**
     * The device reported the value it took: that value is confirmed and anything pending is
     * dropped.
     */
    public void confirm(T value) {
        mConfirmed = value;
        mIsConfirmed = true;
        mPending = null;
        mHasPending = false;
    }

    /**
     * @return true once a value has been confirmed.
     */
    public boolean isConfirmed() {
        return mIsConfirmed;
    }

    /**
     * @return the confirmed value, null if none.
     */
    public T getConfirmed() {
        return mConfirmed;
    }

    @Override
    public String toString() {
        return "PendingValue [pending=" + (mHasPending ? mPending : "-") + " confirmed=" + (mIsConfirmed ? mConfirmed : "-") + "]";
    }
}
