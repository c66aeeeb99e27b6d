/*
 * Wraps a native list of CLM type codes behind a raw long handle, and each instance method
 * forwards to a static native function that takes the handle first. A wrapper built by
 * createWrapper or createWrapperFromDecoder, or handed a handle as owned, destroys that handle in
 * finalize. A borrowed wrapper never does, and leaves the handle's lifetime to whoever supplied
 * it.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

import androidx.annotation.NonNull;

/** List of CruxClmType. */
@SuppressWarnings({
        "all", "WeakerAccess", "JniMissingFunction"
})
public class CruxClmTypeList {
    // Returns the handle without giving up ownership; if this wrapper owns it, the handle is valid
    // only until this wrapper is finalized and destroys it.
    public long getBorrowedInstance() { return instance; }

    private CruxClmTypeList(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    // Ownership passes to the new wrapper. Wrapping the same handle as owned twice would make both
    // finalizers call destroy on it.
    @NonNull public static CruxClmTypeList createWrapperFromOwnedInstance(long owned_instance) {
        return new CruxClmTypeList(owned_instance, true);
    }
    @NonNull public static CruxClmTypeList createWrapperFromBorrowedInstance(long borrowed_instance) {
        return new CruxClmTypeList(borrowed_instance, false);
    }
    @NonNull public static CruxClmTypeList createWrapper() {
        long instance = CruxClmTypeList.create();
        return new CruxClmTypeList(instance, true);
    }
    @NonNull
    public static CruxClmTypeList createWrapperFromDecoder(long decoder_instance) {
        long instance = CruxClmTypeList.create_from_decoder(decoder_instance);
        return new CruxClmTypeList(instance, true);
    }

    // Runs only when the garbage collector reaches this object, so an owned native list is freed
    // at an unpredictable time after its last use.
    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }

    // clm_type is a plain int and is not marked with CruxClmTypeEnum, so lint does not check the
    // values passed to these methods.
    public boolean addClmType(int clm_type) { return add_clm_type(instance, clm_type); }
    public boolean containsClmType(int clm_type) { return contains_clm_type(instance, clm_type); }
    public boolean decode(long decoder) { return decode(instance, decoder); }
    public boolean encode(long encoder) { return encode(instance, encoder); }
    public int getEncodeLength() { return get_encode_length(instance); }
    public int getLength() { return get_length(instance); }
    public boolean removeClmType(int clm_type) { return remove_clm_type(instance, clm_type); }

    private final long instance;
    private final boolean instance_is_owned;

    public static native boolean add_clm_type(long instance, int clm_type);
    public static native long create();
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);
    public static native boolean contains_clm_type(long instance, int clm_type);
    public static native boolean decode(long instance, long decoder);
    public static native boolean encode(long instance, long encoder);
    public static native int get_encode_length(long instance);
    public static native int get_length(long instance);
    public static native boolean remove_clm_type(long instance, int clm_type);
}
