/*
 * Wraps one Android partial wake lock, which is created lazily on the first acquire and reused
 * afterwards. Both switching on and switching off run under the object's monitor, so calls from
 * several threads cannot create two locks.
 */
package com.ralrevio.connector.util;

import android.content.Context;
import android.os.PowerManager;

import com.ralrevio.common.log.Log;

/**
 * A partial wake lock (keeps the CPU running with the screen off) that its owner switches on and
 * off as its state needs, e.g. while a sensor connection or a workout is live. Acquiring twice
 * holds it once; releasing when not held does nothing.
 */
public class PowerPartialWakeLock {

    private final String mTag;

    private PowerManager.WakeLock mWakeLock;

    public PowerPartialWakeLock(String tag) {
        mTag = tag;
    }

    /**
     * @param acquire true to hold the wake lock, false to release it.
     */
    public synchronized void acquire(Context context, boolean acquire) {
        if (acquire) {
            if (mWakeLock == null) {
                // Going through the application context means the PowerManager is not taken from a
                // short-lived component's context.
                final PowerManager powerManager = (PowerManager) context.getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    Log.e(mTag, "PowerPartialWakeLock acquire no PowerManager");
                    // mWakeLock stays null, so the next acquire tries the lookup again.
                    return;
                }
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wsm:" + mTag);
                // Without reference counting, one release frees the lock however many acquires
                // came before it; together with the isHeld checks, this gives the hold-once
                // behaviour.
                mWakeLock.setReferenceCounted(false);
            }
            if (!mWakeLock.isHeld()) {
                Log.v(mTag, "PowerPartialWakeLock acquire");
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                Log.v(mTag, "PowerPartialWakeLock release");
                mWakeLock.release();
            }
        }
    }

}
