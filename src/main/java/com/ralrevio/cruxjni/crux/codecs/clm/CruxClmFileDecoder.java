/*
 * Wraps a native file-decoder handle and forwards decodeAllFileEntries to it. The class has no
 * create method, so a wrapper can only adopt a handle made elsewhere, and finalize destroys that
 * handle only when the wrapper is marked owned.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmFileDecoder {

    private final long instance;

    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxClmFileDecoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Wrapping the same handle as owned twice would make each wrapper's finalize call destroy on
     * it, so each handle needs exactly one owning wrapper.
     */
    public static CruxClmFileDecoder createWrapperFromOwnedInstance(long instance) {
        return new CruxClmFileDecoder(instance, true);
    }

    public static CruxClmFileDecoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmFileDecoder(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * The call returns nothing, so it gives Java no success signal.
     */
    public void decodeAllFileEntries() {
        decode_all_file_entries(instance);
    }

    public static native void decode_all_file_entries(long instance);

    public static native void destroy(long instance);

}
