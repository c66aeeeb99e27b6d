/*
 * Forwards decoded data samples from Java into a native callback object that is held as a long
 * handle. A wrapper can only be built through the two factories, which fix whether it owns the
 * handle. Each notify method passes the handle first to the static native method of the same
 * shape. Finalization destroys the native object only for owned wrappers.
 */
package com.ralrevio.cruxjni.crux.decode;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxDecodeCallback {

    // Native handle passed as the first argument of every native call; the class never checks or
    // changes it.
    private final long instance;
    // When true, finalize calls destroy, so the native object lives until this wrapper is
    // collected. When false, whoever supplied the handle must keep it alive for as long as this
    // wrapper is in use.
    private final boolean instance_is_owned;

    // Hands out the raw handle without transferring ownership, so a caller must not destroy it
    // while an owning wrapper still exists.
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxDecodeCallback(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxDecodeCallback createWrapperFromOwnedInstance(long instance) {
        return new CruxDecodeCallback(instance, true);
    }

    public static CruxDecodeCallback createWrapperFromBorrowedInstance(long instance) {
        return new CruxDecodeCallback(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void notifyAccumData(int dataType, int subType, long timestampEpochMs, long accumValue, float rate) {
        notify_accum_data(instance, dataType, subType, timestampEpochMs, accumValue, rate);
    }
    // The V2 variants drop the data type and subtype. The instant V2 variant also carries its
    // value as a long instead of a double.
    public void notifyAccumDataV2(long timestampEpochMs, long accumValue) {
        notify_accum_data_v2(instance, timestampEpochMs, accumValue);
    }
    public void notifyInstantData(int dataType, int subType, long timestampEpochMs, double value) {
        notify_instant_data(instance, dataType, subType, timestampEpochMs, value);
    }
    public void notifyInstantDataV2(long timestampEpochMs, long value) {
        notify_instant_data_v2(instance, timestampEpochMs, value);
    }
    public void notifyRateAccumData(int dataType, int subType, int variant, long timestampEpochMs, long accumValue, float accumScale, float rate) {
        notify_rate_accum_data(instance, dataType, subType, variant, timestampEpochMs, accumValue, accumScale, rate);
    }
    public void notifyRateAccumDataV2(long timestampEpochMs, long accumSumSqr) {
        notify_rate_accum_data_v2(instance, timestampEpochMs, accumSumSqr);
    }

    public static native void destroy(final long instance);

    public static native void notify_accum_data(long instance, int dataType, int subType, long timestampEpochMs, long accumValue, float rate);
    public static native void notify_accum_data_v2(long instance, long timestampEpochMs, long accumValue);
    public static native void notify_instant_data(long instance, int dataType, int subType, long timestampEpochMs, double value);
    public static native void notify_instant_data_v2(long instance, long timestampEpochMs, long value);
    public static native void notify_rate_accum_data(long instance, int dataType, int subType, int variant, long timestampEpochMs, long accumValue, float accumScale, float rate);
    public static native void notify_rate_accum_data_v2(long instance, long timestampEpochMs, long accumSumSqr);
}
