/*
 * Wraps a native front or rear gear configuration, addressed by cog index with a tooth count per
 * cog, behind a raw long handle. The factories build one from explicit tooth counts, from defaults
 * for a cog count, or from a decoder, and each stores the returned handle as owned so that
 * finalize destroys it. Borrowed wrappers never destroy their handle. Instance methods only pass
 * the handle to static native functions, which do all reading, editing and encoding.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.NonNull;

/** Front/rear bike gear configuration. */
@SuppressWarnings({"all", "WeakerAccess", "JniMissingFunction"})
public class CruxBikeGearCfg {
    // Returns the handle without transferring ownership; for an owned wrapper it stays valid only
    // until this object is finalized.
    public long getBorrowedInstance() { return instance; }

    private CruxBikeGearCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    @NonNull public static CruxBikeGearCfg createWrapperFromOwnedInstance(long owned_instance) {
        return new CruxBikeGearCfg(owned_instance, true);
    }
    @NonNull public static CruxBikeGearCfg createWrapperFromBorrowedInstance(long borrowed_instance) {
        return new CruxBikeGearCfg(borrowed_instance, false);
    }
    // Java bytes hold -128 to 127, so a tooth count of 130 stored as (byte) 130 reads back as -126
    // on the Java side. The array and cog_count are passed to native code as given, with no length
    // comparison in Java.
    @NonNull public static CruxBikeGearCfg createWrapper(boolean front, int cog_count, @NonNull byte[] tooth_counts) {
        long instance = CruxBikeGearCfg.create(front, cog_count, tooth_counts);
        return new CruxBikeGearCfg(instance, true);
    }
    @NonNull public static CruxBikeGearCfg createWrapperDefault(boolean front, int cog_count) {
        long instance = CruxBikeGearCfg.create_default(front, cog_count);
        return new CruxBikeGearCfg(instance, true);
    }
    @NonNull public static CruxBikeGearCfg createWrapperFromDecoder(boolean front, long decoder_instance) {
        long instance = CruxBikeGearCfg.create_from_decoder(front, decoder_instance);
        return new CruxBikeGearCfg(instance, true);
    }

    // Frees only owned handles; a borrowed wrapper's handle may still be in use by its owner.
    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }

    // addCog and removeCog return the native boolean result; check it before assuming
    // getCogCount() has changed.
    public boolean  addCog() { return add_cog(instance); }
    @NonNull public String cloneName() { return clone_name(instance); }
    public boolean  encode(long encoder) { return encode(instance, encoder); }
    public int      getCogCount() { return get_cog_count(instance); }
    // Java applies no range check to cog_index, so any bounds handling is left to the native
    // function.
    public int      getCogToothCount(int cog_index) { return get_cog_tooth_count(instance, cog_index); }
    public int      getEncodeLen() { return get_encode_len(instance); }
    public int      getSize() { return get_size(instance); }
    public boolean  isFront() { return is_front(instance); }
    public boolean  removeCog() { return remove_cog(instance); }
    public boolean  setCogToothCount(int cog_index, int tooth_count) { return set_cog_tooth_count(instance, cog_index, tooth_count); }
    public void     setName(@NonNull String name) { set_name(instance, name); }

    private final long instance;
    private final boolean instance_is_owned;

    public static native boolean add_cog(long instance);
    // clone, clone_bike_rear_defaults, clone_rear_defaults and is_valid have no instance wrapper
    // in this class. The clone functions return raw handles, and finalize frees such a handle only
    // if it is then passed to createWrapperFromOwnedInstance.
    public static native long    clone(long instance);
    public static native long    clone_bike_rear_defaults();
    @NonNull public static native String  clone_name(long instance);
    public static native long    clone_rear_defaults();
    public static native long    create(boolean front, int cog_count, @NonNull byte[] tooth_counts);
    public static native long    create_default(boolean front, int cog_count);
    public static native long    create_from_decoder(boolean front, long decoder);
    public static native void    destroy(long instance);
    public static native boolean encode(long instance, long encoder);
    public static native int     get_cog_count(long instance);
    public static native int     get_cog_tooth_count(long instance, int cog_index);
    public static native int     get_encode_len(long instance);
    public static native int     get_size(long instance);
    public static native boolean is_front(long instance);
    public static native boolean is_valid(long instance);
    public static native boolean remove_cog(long instance);
    public static native boolean set_cog_tooth_count(long instance, int cog_index, int tooth_count);
    // Unlike clone_name, this parameter carries no @NonNull, so lint won't warn about a null
    // argument here; setName itself does require non-null.
    public static native void    set_name(long instance, String name);
}
