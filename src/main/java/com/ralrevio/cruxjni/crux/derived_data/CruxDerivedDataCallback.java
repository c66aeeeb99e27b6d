/*
 * Forwards derived data values into a native callback object that is referred to by a long handle.
 * The factories fix ownership. Each notify method passes the handle first to the static native
 * method of the same shape. Finalization calls destroy only when the wrapper owns the handle.
 */
package com.ralrevio.cruxjni.crux.derived_data;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxDerivedDataCallback {

    private final long instance;
    // Owned handles are destroyed by finalize. Borrowed ones must be kept alive by their supplier
    // while this wrapper is used.
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxDerivedDataCallback(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxDerivedDataCallback createWrapperFromOwnedInstance(long instance) {
        return new CruxDerivedDataCallback(instance, true);
    }

    public static CruxDerivedDataCallback createWrapperFromBorrowedInstance(long instance) {
        return new CruxDerivedDataCallback(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void notifyAccumData(int dataType, long timestampEpochMs, long accumValue, float accumScale) {
        notify_accum_data(instance, dataType, timestampEpochMs, accumValue, accumScale);
    }
    // Instant values go across as a double, with no subtype.
    public void notifyInstantData(int dataType, long timestampEpochMs, double value) {
        notify_instant_data(instance, dataType, timestampEpochMs, value);
    }
    // Unlike the accum variant, this one also carries a subtype, with a second float after the
    // scale.
    public void notifyRateAccumData(int dataType, int subType, long timestampEpochMs, long accumValue, float accumScale, float rate) {
        notify_rate_accum_data(instance, dataType, subType, timestampEpochMs, accumValue, accumScale, rate);
    }

    public static native void destroy(final long instance);

    public static native void notify_accum_data(long instance, int dataType, long timestampEpochMs, long accumValue, float accumScale);
    public static native void notify_instant_data(long instance, int dataType, long timestampEpochMs, double value);
    public static native void notify_rate_accum_data(long instance, int dataType, int subType, long timestampEpochMs, long accumValue, float accumScale, float accumSumSqr);
}
