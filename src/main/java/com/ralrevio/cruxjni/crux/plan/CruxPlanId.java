/*
 * Wraps a native plan identifier made of an int provider type and a string provider id. It can be
 * created from those two values or read from a native decoder handle, and both routes give owned
 * wrappers. It can also derive a file path string from the identifier and an asset directory.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanId {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanId(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanId createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanId(instance, true);
    }

    public static CruxPlanId createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanId(instance, false);
    }

    public static CruxPlanId createWrapper(int provider_type, String provider_id) {
        long instance = create(provider_type, provider_id);
        return new CruxPlanId(instance, true);
    }

    /**
     * decoder is a raw native handle; the new identifier is owned by this wrapper, not by the
     * decoder.
     */
    public static CruxPlanId createWrapperFromDecoder(long decoder) {
        long instance = create_from_decoder(decoder);
        return new CruxPlanId(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Returns a Java string built natively from this identifier and asset_dir.
     */
    public String allocFilePath(String asset_dir) {
        return alloc_file_path(instance, asset_dir);
    }

    public String getProviderId() {
        return get_provider_id(instance);
    }

    public int getProviderType() {
        return get_provider_type(instance);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native String alloc_file_path(long instance, String asset_dir);

    /**
     * Takes the provider id and type directly instead of a handle, so a path can be built without
     * creating an identifier. The id comes before the type here, the reverse of the order in
     * create.
     */
    public static native String alloc_file_path_v2(String provider_id, int provider_type, String asset_dir);

    public static native long clone(long instance);

    public static native long create(int provider_type, String provider_id);

    public static native long create_from_decoder(long decoder);

    public static native void destroy(long instance);

    public static native boolean encode(long instance, long encoder);

    public static native String get_provider_id(long instance);

    public static native int get_provider_type(long instance);

    public static native boolean is_equal(long instance, long other);

}
