/*
 * Java handle to a native log file encoder, created from an app id, an encode version, an app
 * version, a build id and a log name. After creation it takes raw byte writes at a caller-given
 * offset, a flush and a tell query, each forwarded with the stored address. Owned wrappers destroy
 * the native encoder when finalized; borrowed ones leave it to the owner.
 */
package com.ralrevio.cruxjni.crux.logger;

public class CruxLogFileEncoder {
    private final long instance;
    private final boolean instance_is_owned;
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxLogFileEncoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    public static CruxLogFileEncoder createWrapperFromOwnedInstance(long instance) {
        return new CruxLogFileEncoder(instance, true);
    }
    
    public static CruxLogFileEncoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxLogFileEncoder(instance, false);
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
    
    public static CruxLogFileEncoder createWrapper(
        String app_id,
        int encode_version /* logsym_encode_version_t */,
        String app_version,
        String build_id,
        String logname) {
        // Arguments follow the native order app_id, encode_version, app_version, build_id,
        // logname. The four strings share a type, so swapped ones compile silently.
        long long_instance = create(
            app_id,
            encode_version, /* logsym_encode_version_t */
            app_version,
            build_id,
            logname
        );
        return new CruxLogFileEncoder(long_instance, true);
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public void flush() {
        // Nothing on the Java side calls flush automatically; it runs only when a caller invokes
        // it.
        flush(
            instance
        );
    }
    
    /**
     * Returns a long, the same Java type write takes for its offset.
     */
    public long tell() {
        return tell(
            instance
        );
    }
    
    public void write(
        long offset,
        byte[] data, /* uint8_t[] */
        int length) {
        // length is passed separately from the array and is not checked against data.length here,
        // so callers must keep it within the array.
        write(
            instance,
            offset,
            data, /* uint8_t[] */
            length
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native long create(
        String app_id,
        int encode_version, /* logsym_encode_version_t */
        String app_version,
        String build_id,
        String logname
    );
    
    public static native void destroy(
        long instance
    );
    
    public static native void flush(
        long instance
    );
    
    public static native long tell(
        long instance
    );
    
    public static native void write(
        long instance,
        long offset,
        byte[] data, /* uint8_t[] */
        int length
    );
}
