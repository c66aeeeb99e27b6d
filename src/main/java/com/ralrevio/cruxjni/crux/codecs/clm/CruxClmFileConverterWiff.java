/*
 * Wraps a native converter handle so Java can run convert on it and free it at garbage collection.
 * createWrapper allocates a fresh handle and owns it, and the two From factories adopt an existing
 * handle. finalize destroys the handle only when the wrapper owns it.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmFileConverterWiff {

    private final long instance;

    /**
     * When this flag is false, finalize leaves the handle alone, so whoever supplied the handle
     * must keep it alive longer than this wrapper and free it.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without transferring ownership. Keep the wrapper reachable while
     * using the handle, because finalizing an owning wrapper destroys it.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxClmFileConverterWiff(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxClmFileConverterWiff createWrapperFromOwnedInstance(long instance) {
        return new CruxClmFileConverterWiff(instance, true);
    }

    public static CruxClmFileConverterWiff createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmFileConverterWiff(instance, false);
    }

    /**
     * The handle returned by create is wrapped and marked owned without any check of its value.
     */
    public static CruxClmFileConverterWiff createWrapper() {
        long new_instance = create();
        return new CruxClmFileConverterWiff(new_instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Forwards to the static native method with this wrapper's handle and returns the native
     * boolean unchanged.
     */
    public boolean convert(String input_fpath, String output_fpath) {
        return convert(instance, input_fpath, output_fpath);
    }

    public static native boolean convert(long instance, String input_fpath, String output_fpath);

    public static native long create();

    public static native void destroy(long instance);

}
