/*
 * Java handle to a native log file decoder that reports an app id, app version, build id and
 * encode version, and parses entries one call at a time or all at once. No factory here allocates
 * the native decoder, so every wrapper comes from an address obtained elsewhere. Owned wrappers
 * destroy it on finalization; borrowed ones leave it to the owner.
 */
package com.ralrevio.cruxjni.crux.logger;

public class CruxLogFileDecoder {
    private final long instance;
    private final boolean instance_is_owned;
    /**
     * Returns the address without giving up ownership; an owning wrapper must outlive its use.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxLogFileDecoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    public static CruxLogFileDecoder createWrapperFromOwnedInstance(long instance) {
        return new CruxLogFileDecoder(instance, true);
    }
    
    /**
     * finalize will not destroy a borrowed address, so its owner must keep it valid while this
     * wrapper is used.
     */
    public static CruxLogFileDecoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxLogFileDecoder(instance, false);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public String getAppId() {
        return get_app_id(
            instance
        );
    }
    
    public String getAppVersion() {
        return get_app_version(
            instance
        );
    }
    
    public String getBuildId() {
        return get_build_id(
            instance
        );
    }
    
    public int getEncodeVersion() {
        return get_encode_version(
            instance
        );
    }
    
    /**
     * Both parse methods return the native int as is, with no interpretation on the Java side.
     */
    public int parseAll() {
        return parse_all(
            instance
        );
    }
    
    public int parseNext() {
        return parse_next(
            instance
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native void destroy(
        long instance
    );
    
    public static native String get_app_id(
        long instance
    );
    
    public static native String get_app_version(
        long instance
    );
    
    public static native String get_build_id(
        long instance
    );
    
    public static native int get_encode_version(
        long instance
    );
    
    public static native int parse_all(
        long instance
    );
    
    public static native int parse_next(
        long instance
    );
}
