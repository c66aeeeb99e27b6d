/*
 * Wraps a native codec handle, kept as a long, and exposes decode plus five getters, each
 * forwarding the stored handle as the first argument to a static native method. What the getters
 * read therefore comes from the same native object that decode was given. Owned wrappers destroy
 * the handle during finalization; borrowed ones leave it to its owner.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

public class CruxCodecAntCd {

    /**
     * Ownership is not transferred: an owning wrapper destroys this handle when finalized, so the
     * raw value must not outlive the wrapper.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntCd(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntCd createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntCd(instance, true);
    }

    /**
     * The caller keeps responsibility for releasing the handle, because finalize skips destroy for
     * borrowed wrappers.
     */
    public static CruxCodecAntCd createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntCd(instance, false);
    }

    public static CruxCodecAntCd createWrapper() {
        long instance = create();
        return new CruxCodecAntCd(instance, true);
    }

    private final long instance;
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only owned handles are released here.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Both longs pass to native code with no check in Java.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    public long get78MultiManInfo() {
        return get_78_multi_man_info(instance);
    }

    public long get79MultiProdInfo() {
        return get_79_multi_prod_info(instance);
    }

    public long get80ManInfo() {
        return get_80_man_info(instance);
    }

    public long get81ProdInfo() {
        return get_81_prod_info(instance);
    }

    public long get82BatteryStatus() {
        return get_82_battery_status(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_78_multi_man_info(long instance);

    public static native long get_79_multi_prod_info(long instance);

    public static native long get_80_man_info(long instance);

    public static native long get_81_prod_info(long instance);

    public static native long get_82_battery_status(long instance);
}
