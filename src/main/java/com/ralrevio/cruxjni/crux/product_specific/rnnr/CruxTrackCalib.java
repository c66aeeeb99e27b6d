/*
 * Wraps one native track calibration object behind a long handle. The wrapper either adopts an
 * existing handle or creates a new owned instance from an id, token and size or from a decoder
 * handle. Methods read and set the token, size and track info, or encode the object through a
 * bytes handle, each forwarding the handle to a static native. Owned instances are destroyed on
 * finalize.
 */
package com.ralrevio.cruxjni.crux.product_specific.rnnr;

public class CruxTrackCalib {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxTrackCalib(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    @SuppressWarnings("unused")
    public static CruxTrackCalib createWrapperFromOwnedInstance(long instance) {
        return new CruxTrackCalib(instance, true);
    }

    @SuppressWarnings("unused")
    public static CruxTrackCalib createWrapperFromBorrowedInstance(long instance) {
        return new CruxTrackCalib(instance, false);
    }

    /**
     * Creates a fresh native instance, so the wrapper owns it and finalize destroys it.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static CruxTrackCalib createWrapper(long id, String token, long size) {
        long instance = create(id, token, size);
        return new CruxTrackCalib(instance, true);
    }

    /**
     * Builds the instance from a decoder passed as a long handle; the wrapper owns the result, as
     * with createWrapper.
     */
    public static CruxTrackCalib createWrapperFromDecoder(long bytes) {
        long instance = create_from_decoder(bytes);
        return new CruxTrackCalib(instance, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public String cloneToken() {
        return clone_token(instance);
    }

    /**
     * This one-argument instance method calls the two-argument static native of the same name, and
     * Java chooses between them by argument count.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void encode(long bytes) {
        encode(instance, bytes);
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getSize() {
        return get_size(instance);
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getToken() {
        return get_token(instance);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getTrackInfo(long track_info) {
        return get_track_info(instance, track_info);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean setToken(long id, String token) {
        return set_token(instance, id, token);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean setTrackInfo(long token, long bytes) {
        return set_track_info(instance, token, bytes);
    }

    /**
     * Every native here takes the raw handle directly, so calling one bypasses the wrapper and its
     * ownership flag.
     */
    public native static String clone_token(long instance);
    public native static long create(long id, String token, long size);
    public native static long create_from_decoder(long bytes);
    public native static String create_token(long instance);
    public native static void destroy(long instance);
    public native static void encode(long instance, long bytes);
    public native static long get_size(long instance);
    public native static String get_token(long instance);
    public native static boolean get_track_info(long instance, long track_info);
    public native static boolean set_token(long instance, long id, String token);
    public native static boolean set_track_info(long instance, long token, long bytes);
    public native static long clone(long instance);
}
