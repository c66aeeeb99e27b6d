/*
 * Holds the pair of factory-assigned ids as an immutable value that can only print itself. It
 * overrides toString but not equals or hashCode, so two instances with the same ids are not equal.
 */
package com.ralrevio.connector.capabilities;

/**
 * The identity assigned to a KICKR at the factory (see {@link KickrCfg#sendAssignDeviceInfo}):
 * its factory id and its expiry id. Immutable.
 */
public final class KickrDeviceInfo {

    private final long mFactoryId;
    private final long mExpiryId;

    public KickrDeviceInfo(long factoryId, long expiryId) {
        mFactoryId = factoryId;
        mExpiryId = expiryId;
    }

    @Override
    public String toString() {
        return "KickrDeviceInfo [factoryId=" + mFactoryId + " expiryId=" + mExpiryId + "]";
    }
}
