package com.ralrevio.support.stdsensors;

import androidx.annotation.Nullable;

/**
 * A reason for sensor discovery to run. StdDiscoveryManager discovers while at least one wake lock
 * is held; a wake lock with a max age is dropped by itself once that age has passed since it was
 * taken. Wake locks are told apart by identity, so each holder keeps one instance.
 */
public abstract class StdDiscoveryWakeLock {

    /**
     * @return how long the wake lock may be held, in ms, or null to hold it until released.
     */
    @Nullable
    public abstract Long getMaxAgeMs();
}
