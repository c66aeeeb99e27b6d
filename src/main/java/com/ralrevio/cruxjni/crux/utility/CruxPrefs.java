/*
 * Wraps a native preference store, held as a long handle, behind instance methods that each
 * forward to a static native function with that handle as first argument. A wrapper either owns
 * its handle, when built by createWrapperWith16bitKeys, createWrapperWith32bitKeys or
 * createWrapperFromOwnedInstance, and then frees it through destroy when finalized, or borrows it
 * and leaves freeing to whoever supplied it. Values are keyed by a long identifier, read through
 * typed getters and written through typed putters that report success as a boolean; load, save,
 * saveAndClose and fileClose tie the store to a named file, and a dirty flag marks unsaved
 * changes.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxPrefs {
    

    /**
     * Native pointer passed unchanged to every native call; because it is final, one wrapper can
     * never be pointed at a different native object.
     */
    private final long instance;

	/**
	 * @return the C++ instance that was borrowed / is owned.
	 * <p>
	 * An owned instance is not freed until this wrapper is garbage collected.
	 */
	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * Decides in finalize whether destroy runs; it is fixed at construction, so ownership cannot
	 * be handed over or taken back later.
	 */
	private final boolean instance_is_owned;

    
    /**
     * Private so that instances come only from the factory methods, which are the places where
     * ownership is chosen.
     */
    private CruxPrefs(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will free the C++ instance in its finalize() function.
	 */
    public static CruxPrefs createWrapperFromOwnedInstance(long instance) {
    	return new CruxPrefs(instance, true);
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will <b>NOT</b> free the C++ instance in its finalize() function.
	 */
    public static CruxPrefs createWrapperFromBorrowedInstance(long instance) {
    	return new CruxPrefs(instance, false);
    }

    /**
     * Creates the native store and wraps it as owned, so finalize releases it once the wrapper is
     * collected; cache_size goes to the native constructor unchanged.
     */
    public static CruxPrefs createWrapperWith16bitKeys(int cache_size) {
        long instance = create_with_16bit_keys(cache_size);
        return new CruxPrefs(instance, true);
    }

    /**
     * Same as the 16-bit variant but asks the native side for 32-bit keys; identifiers are still
     * passed as long either way.
     */
    public static CruxPrefs createWrapperWith32bitKeys(int cache_size) {
        long instance = create_with_32bit_keys(cache_size);
        return new CruxPrefs(instance, true);
    }

    /**
     * Calls super.finalize first, then frees the native object only for owned wrappers; a borrowed
     * handle is left alone, since freeing it here as well as in its owner would release the same
     * native object twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned)
            destroy(instance);
    }

    /**
     * Unlike cloneStringDef this takes no fallback, so what comes back for a missing key is
     * decided by the native side alone.
     */
    public String cloneString(long identifier) {
        return clone_string(instance, identifier);
    }

    public String cloneStringDef(long identifier, String DEFAULT) {
        return clone_string_def(instance, identifier, DEFAULT);
    }

    public boolean contains(long identifier) {
        return contains(instance, identifier);
    }

    public boolean copyValueFrom(long identifier, int src_instance) {
        return copy_value_from(instance, identifier, src_instance);
    }

    public boolean decode(long identifier) {
        return decode(instance, identifier);
    }

    public void encode(long identifier) {
        encode(instance, identifier);
    }

    public void fileClose() {
        file_close(instance);
    }

    public boolean getBitDef(long identifier, long bitmask, boolean DEFAULT) {
        return get_bit_def(instance, identifier, bitmask, DEFAULT);
    }

    public boolean getBoolDef(long identifier, boolean DEFAULT) {
        return get_bool_def(instance, identifier, DEFAULT);
    }

    public double getDoubleDef(long identifier, double DEFAULT) {
        return get_double_def(instance, identifier, DEFAULT);
    }

    public float getFloatDef(long identifier, float DEFAULT) {
        return get_float_def(instance, identifier, DEFAULT);
    }

    public int getId() {
        return get_id(instance);
    }

    public int getInt16Def(long identifier, int DEFAULT) {
        return get_int16_def(instance, identifier, DEFAULT);
    }

    public int getInt32Def(long identifier, int DEFAULT) {
        return get_int32_def(instance, identifier, DEFAULT);
    }

    public long getInt64Def(long identifier, long DEFAULT) {
        return get_int64_def(instance, identifier, DEFAULT);
    }

    public int getInt8Def(long identifier, int DEFAULT) {
        return get_int8_def(instance, identifier, DEFAULT);
    }

    /**
     * Returns nothing on the Java side; idx_to is handed to the native code as a raw long and
     * whatever it produces goes wherever that code uses it.
     */
    public void getKeys(long idx_to) {
        get_keys(instance, idx_to);
    }

    /**
     * Unsigned 16-bit values reach 65535, beyond Java short's 32767, so both DEFAULT and the
     * result travel as int.
     */
    public int getUint16Def(long identifier, int DEFAULT) {
        return get_uint16_def(instance, identifier, DEFAULT);
    }

    /**
     * Unsigned 32-bit values reach 4294967295, beyond Integer.MAX_VALUE of 2147483647, so both
     * DEFAULT and the result are long.
     */
    public long getUint32Def(long identifier, long DEFAULT) {
        return get_uint32_def(instance, identifier, DEFAULT);
    }

    /**
     * Unsigned 8-bit values reach 255, beyond Java byte's 127, so an int carries them.
     */
    public int getUint8Def(long identifier, int DEFAULT) {
        return get_uint8_def(instance, identifier, DEFAULT);
    }

    public long getUpdateTimeDef(long identifier, long DEFAULT) {
        return get_update_time_def(instance, identifier, DEFAULT);
    }

    public boolean isDirty() {
        return is_dirty(instance);
    }

    /**
     * Reads the named file into this native store and passes the native success flag back
     * unchanged.
     */
    public boolean load(String fileName) {
        return load(instance, fileName);
    }

    public void notifyValueChanged(long identifier) {
        notify_value_changed(instance, identifier);
    }

    public boolean putBit(long identifier, long bitmask, boolean value, byte[] array, int length) {
        return put_bit(instance, identifier, bitmask, value, array, length);
    }

    public boolean putBool(long identifier, boolean value) {
        return put_bool(instance, identifier, value);
    }

    /**
     * The array and its length travel as separate arguments; nothing on the Java side checks that
     * value_length fits within value.length.
     */
    public boolean putBytes(long identifier, byte[] value, int value_length) {
        return put_bytes(instance, identifier, value, value_length);
    }

    public boolean putDouble(long identifier, double value) {
        return put_double(instance, identifier, value);
    }

    public boolean putFloat(long identifier, float value) {
        return put_float(instance, identifier, value);
    }

    public boolean putInt16(long identifier, int value) {
        return put_int16(instance, identifier, value);
    }

    public boolean putInt16s(long identifier, int value, int n) {
        return put_int16s(instance, identifier, value, n);
    }

    public boolean putInt32(long identifier, int value) {
        return put_int32(instance, identifier, value);
    }

    public boolean putInt64(long identifier, long value) {
        return put_int64(instance, identifier, value);
    }

    public boolean putInt8(long identifier, int value) {
        return put_int8(instance, identifier, value);
    }

    public boolean putString(long identifier, String value) {
        return put_string(instance, identifier, value);
    }

    public boolean putUint16(long identifier, int value) {
        return put_uint16(instance, identifier, value);
    }

    public boolean putUint32(long identifier, long value) {
        return put_uint32(instance, identifier, value);
    }

    public boolean putUint32s(long identifier, long value, int n) {
        return put_uint32s(instance, identifier, value, n);
    }

    public boolean putUint8(long identifier, int value) {
        return put_uint8(instance, identifier, value);
    }

    /**
     * Takes the time as int seconds, while getUpdateTimeDef reads it back as a long.
     */
    public boolean putUpdateTime(long identifier, int time_sec) {
        return put_update_time(instance, identifier, time_sec);
    }

    public boolean remove(long identifier) {
        return remove(instance, identifier);
    }

    public boolean save(String fileName) {
        return save(instance, fileName);
    }

    public boolean saveAndClose(String fileName) {
        return save_and_close(instance, fileName);
    }

    public void setDirty(boolean dirty) {
        set_dirty(instance, dirty);
    }

    //// constructors etc
    public static native long create_with_16bit_keys(int cache_size);

    /**
     * Returns the raw handle that createWrapperWith32bitKeys wraps as owned; calling it directly
     * leaves freeing to the caller, either through destroy or by passing the handle to
     * createWrapperFromOwnedInstance.
     */
    public static native long create_with_32bit_keys(int cache_size);

    /**
     * Frees the native object; finalize already calls it once for owned wrappers, so calling it
     * yourself on such a handle would free it a second time.
     */
    public static native void destroy(long instance);

    public static native int clone(long instance, long other);

    //// instance methods
    
    public static native boolean load(long instance, String fileName);

	/**
	 * The file name is given per call, so the same store can be written to a different file each
	 * time.
	 */
	public static native boolean save(long instance, String fileName);

    public static native boolean save_and_close(long instance, String fileName);

	/**
	 * Flags the data as needing to be saved.
	 */
	public static native void set_dirty(long instance, boolean dirty);

	public static native void file_close(long instance);

	/**
	 * @return true if the prefs have values not yet written out.
	 */
	public static native boolean is_dirty(long instance);

    public static native int get_id(long instance);

    public static native void get_keys(long instance, long idx_to);

    public static native void notify_value_changed(long instance, long identifier);

    public static native boolean decode(long instance, long identifier);
    
    public static native void encode(long instance, long identifier);

    /**
     * Gets the key value
     * @return the value or DEFAULT if the key is not found
     */
	public static native long get_update_time_def(long instance, long identifier, long DEFAULT);
    /**
     * Like get_update_time_def above, these getters return DEFAULT for a missing key and are
     * reached through the matching instance methods.
     */
    public static native float get_float_def(long instance, long identifier, float DEFAULT);
    public static native double get_double_def(long instance, long identifier, double DEFAULT);
    public static native int get_uint8_def(long instance, long identifier, int DEFAULT);
    public static native int get_int8_def(long instance, long identifier, int DEFAULT);
    public static native boolean get_bool_def(long instance, long identifier, boolean DEFAULT);
    public static native int get_int16_def(long instance, long identifier, int DEFAULT);
    public static native int get_uint16_def(long instance, long identifier, int DEFAULT);
    public static native int get_int32_def(long instance, long identifier, int DEFAULT);
    public static native long get_uint32_def(long instance, long identifier, long DEFAULT);
    public static native long get_int64_def(long instance, long identifier, long DEFAULT);
    public static native boolean get_bit_def(long instance, long identifier, long bitmask, boolean DEFAULT);
    public static native String clone_string(long instance, long identifier);
    public static native String clone_string_def(long instance, long identifier, String DEFAULT);
    
	/**
	 * Each instance method above calls one of these with its own handle; calling them directly
	 * with another wrapper's handle acts on that wrapper's native store instead.
	 */
	public static native boolean remove(long instance, long identifier);
    public static native boolean copy_value_from(long instance, long identifier, int src_instance);
    public static native boolean put_update_time(long instance, long identifier, int time_sec);
    public static native boolean put_float(long instance, long identifier, float value);
    public static native boolean put_double(long instance, long identifier, double value);
    public static native boolean put_uint8(long instance, long identifier, int value);
    public static native boolean put_int8(long instance, long identifier, int value);
    public static native boolean put_bool(long instance, long identifier, boolean value);
    public static native boolean put_int16(long instance, long identifier, int value);
    public static native boolean put_uint16(long instance, long identifier, int value);
    public static native boolean put_int32(long instance, long identifier, int value);
    public static native boolean put_uint32(long instance, long identifier, long value);
    public static native boolean put_uint32s(long instance, long identifier, long value, int n);
    public static native boolean put_int64(long instance, long identifier, long value);
    public static native boolean put_int16s(long instance, long identifier, int value, int n);
    public static native boolean put_bit(long instance, long identifier, long bitmask, boolean value, byte[] array, int length);
    public static native boolean put_string(long instance, long identifier, String value);
    public static native boolean put_bytes(long instance, long identifier, byte[] value, int value_length);

	/**
	 * Tells whether identifier has a stored value, so a caller can tell a real value that equals
	 * DEFAULT apart from a missing key.
	 */
	public static native boolean contains(long instance, long identifier);
}
