/*
 * Wraps a native rider profile object, held as a long handle, that carries four integer power
 * values and supports encode and decode. Every accessor passes the handle to a static native
 * method, so reads always reflect the native state. Ownership follows the package pattern, and
 * finalize() destroys only handles that a factory marked as owned.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltRiderProfile {
    private final long instance;
    /**
     * Set only by the constructor; when true, finalize() calls destroy().
     */
    private final boolean instance_is_owned;

    /**
     * Ownership stays with this wrapper, so keep it reachable while the returned handle is in use.
     */
    public long getBorrowedInstance() {
        return this.instance;
    }

    private CruxBoltRiderProfile(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    static public CruxBoltRiderProfile createWrapperFromOwnedInstance(final long instance) {
        return new CruxBoltRiderProfile(instance, true);
    }

    static public CruxBoltRiderProfile createWrapperFromBorrowedInstance(final long instance) {
        return new CruxBoltRiderProfile(instance, false);
    }

    static public CruxBoltRiderProfile createWrapperDefault() {
        final long instance = create_default();
        return new CruxBoltRiderProfile(instance, true);
    }

    /**
     * Creates and owns a new native object from the decoder, whereas decode() refills an existing
     * one.
     */
    static public CruxBoltRiderProfile createWrapperFromDecoder(final long decoder) {
        final long instance = create_from_decoder(decoder);
        return new CruxBoltRiderProfile(instance, true);
    }

    /**
     * Owned handles are freed only when the collector finalizes the wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    public boolean decode(final long decoder) {
        return decode(this.instance, decoder);
    }

    public boolean encode(final long encoder) {
        return encode(this.instance, encoder);
    }

    public int getEncodeLen() {
        return get_encode_len(this.instance);
    }

    public int getPower1m() {
        return get_power_1m(this.instance);
    }

    public int getPower20m() {
        return get_power_20m(this.instance);
    }

    public int getPower5m() {
        return get_power_5m(this.instance);
    }

    public int getPower5s() {
        return get_power_5s(this.instance);
    }

    /**
     * Values go to native as given, with no range check in Java.
     */
    public void setPower1m(final int val) {
        set_power_1m(this.instance, val);
    }

    public void setPower20m(final int val) {
        set_power_20m(this.instance, val);
    }

    public void setPower5m(final int val) {
        set_power_5m(this.instance, val);
    }

    public void setPower5s(final int val) {
        set_power_5s(this.instance, val);
    }

    /**
     * Called directly, these static natives bypass the wrapper and its ownership flag.
     */
    static public native long create_default();

    static public native long create_from_decoder(long decoder);

    static public native boolean decode(long instance, long decoder);

    static public native void destroy(long instance);

    static public native boolean encode(long instance, long encoder);

    static public native int get_encode_len(long instance);

    static public native int get_power_1m(long instance);

    static public native int get_power_20m(long instance);

    static public native int get_power_5m(long instance);

    static public native int get_power_5s(long instance);

    static public native void set_power_1m(long instance, int val);

    static public native void set_power_20m(long instance, int val);

    static public native void set_power_5m(long instance, int val);

    static public native void set_power_5s(long instance, int val);
}
