/*
 * Java handle to a native logsym object, created with no arguments and then loaded from a file or
 * filled by scanPath. It is tagged with an app id and build id and written out with save or
 * saveCsv, while logStats reports on it natively. Every instance method forwards with the stored
 * address, and path and id strings are passed as Java Strings for native conversion. Owned
 * wrappers destroy the native object when finalized.
 */
package com.ralrevio.cruxjni.crux.logger;

public class CruxLogsym {
    private final long instance;
    private final boolean instance_is_owned;
    /**
     * Returns the address without giving up ownership; an owning wrapper must outlive its use.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxLogsym(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    public static CruxLogsym createWrapperFromOwnedInstance(long instance) {
        return new CruxLogsym(instance, true);
    }
    
    /**
     * finalize will not destroy a borrowed address, so its owner keeps it valid.
     */
    public static CruxLogsym createWrapperFromBorrowedInstance(long instance) {
        return new CruxLogsym(instance, false);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }
    
    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------
    
    public static CruxLogsym createWrapper() {
        // The native object comes from a no-argument create and is owned by this wrapper.
        long long_instance = create();
        return new CruxLogsym(long_instance, true);
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public boolean load(
        String path /* const char* path */) {
        // The boolean is the native success result; save and saveCsv report the same way.
        return load(
            instance,
            path /* const char* path */
        );
    }
    
    public void logStats() {
        // Produces no return value; its output goes through native code.
        log_stats(
            instance
        );
    }
    
    public boolean save(
        String path /* const char* path */) {
        return save(
            instance,
            path /* const char* path */
        );
    }
    
    public boolean saveCsv(
        String path /* const char* path */) {
        return save_csv(
            instance,
            path /* const char* path */
        );
    }
    
    /**
     * Returns nothing, so a failed scan is not reported back to Java.
     */
    public void scanPath(
        String path /* const char* path */) {
        scan_path(
            instance,
            path /* const char* path */
        );
    }
    
    public void setAppId(
        String app_id /* const char* app_id */) {
        // There are no matching getters here, so these ids cannot be read back through this
        // wrapper.
        set_app_id(
            instance,
            app_id /* const char* app_id */
        );
    }
    
    public void setBuildId(
        String build_id /* const char* build_id */) {
        set_build_id(
            instance,
            build_id /* const char* build_id */
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native long create();
    
    public static native void destroy(
        long instance
    );
    
    public static native boolean load(
        long instance,
        String path /* const char* path */
    );
    
    public static native void log_stats(
        long instance
    );
    
    public static native boolean save(
        long instance,
        String path /* const char* path */
    );
    
    public static native boolean save_csv(
        long instance,
        String path /* const char* path */
    );
    
    public static native void scan_path(
        long instance,
        String path /* const char* path */
    );
    
    public static native void set_app_id(
        long instance,
        String app_id /* const char* app_id */
    );
    
    public static native void set_build_id(
        long instance,
        String build_id /* const char* build_id */
    );
}
