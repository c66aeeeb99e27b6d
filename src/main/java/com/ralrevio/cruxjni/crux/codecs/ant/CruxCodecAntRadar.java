/*
 * Wraps a native codec handle whose decode takes a radar decoder handle and a packet handle.
 * Getters for device status, error description and targets read from that same native instance.
 * Owned wrappers destroy the handle in finalize; borrowed ones never do.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

public class CruxCodecAntRadar {

    /**
     * Ownership is not transferred, so the value must not be used after an owning wrapper is
     * finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntRadar(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntRadar createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntRadar(instance, true);
    }

    public static CruxCodecAntRadar createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntRadar(instance, false);
    }

    public static CruxCodecAntRadar createWrapper() {
        long instance = create();
        return new CruxCodecAntRadar(instance, true);
    }

    private final long instance;
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only owned handles are released.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Both longs are forwarded unchanged, with no check in Java.
     */
    public int decode(long radarDecoder, long packet_bytes) {
        return decode(instance, radarDecoder, packet_bytes);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long radarDecoder, long packet_bytes);

    /**
     * Has no instance-level wrapper here, so callers pass the handle themselves, for example one
     * taken from getBorrowedInstance.
     */
    public static native void init_target(long instance);

    public long getDeviceStatus() {
        return get_device_status(instance);
    }

    public long getErrorDescription() {
        return get_error_description(instance);
    }

    /**
     * Reads from the instance that decode last received.
     */
    public long getTargets() {
        return get_targets(instance);
    }

    public static native long get_device_status(long instance);

    public static native long get_error_description(long instance);

    public static native long get_targets(long instance);
}
