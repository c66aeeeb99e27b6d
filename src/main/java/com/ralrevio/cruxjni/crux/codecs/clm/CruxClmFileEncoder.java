/*
 * Wraps a native encoder handle. createWrapper builds one from a file path, process name and
 * version and owns it, and flush forwards to native code and reports its boolean result. finalize
 * destroys owned handles when the wrapper is collected.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmFileEncoder {

    private final long instance;

    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxClmFileEncoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxClmFileEncoder createWrapperFromOwnedInstance(long instance) {
        return new CruxClmFileEncoder(instance, true);
    }

    public static CruxClmFileEncoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmFileEncoder(instance, false);
    }

    /**
     * The value returned by create is wrapped and marked owned without any check.
     */
    public static CruxClmFileEncoder createWrapper(String fpath, String process_name, int file_version) {
        long new_instance = create(fpath, process_name, file_version);
        return new CruxClmFileEncoder(new_instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Finalization runs at an unpredictable time and only calls destroy, so call flush explicitly
     * instead of relying on collection.
     */
    public boolean flush() {
        return flush(instance);
    }

    public static native long create(String fpath, String process_name, int file_version);

    public static native void destroy(long instance);

    public static native boolean flush(long instance);

}
