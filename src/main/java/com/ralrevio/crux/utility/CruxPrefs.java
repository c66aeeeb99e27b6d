/*
 * Typed key-value preferences held by a native object and addressed by integer field keys, with
 * get, has and put calls for bool, 8-, 16- and 32-bit integers, float, string and bytes, plus
 * update times per key. Most kinds pair a getter that takes a caller default with a nullable
 * getter; the nullable one returns null when the has check fails and otherwise reads with a
 * placeholder default. Lists and times are built on top of these: uint16 lists travel as raw
 * bytes, and times as 32-bit second counts. A dirty flag and the key set are also read from the
 * native object.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.CruxObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CruxPrefs extends CruxObject {

    private static final String TAG = "CruxPrefs";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long ptr) {
        destroy_cpp_obj(ptr);
    }

    /**
     * Wraps the given native pointer in a new native object. getPtr returns that new object's
     * handle, not ptr.
     */
    public CruxPrefs(long ptr) {
        initCppObj(create_cpp_obj(ptr));
    }

    public long getPtr() {
        return mCppObj;
    }

    public int getUpdateTime(int update_key_int) {
        return get_update_time(mCppObj, update_key_int);
    }

    public boolean hasUpdateTime(int update_key_int) {
        return has_update_time(mCppObj, update_key_int);
    }
    /**
     * Update times are stored as whole seconds since the TimeInstant reference and narrowed to int
     * on put, so any fraction is dropped.
     */
    public boolean putUpdateTime(int update_key_int, TimeInstant store_time) {
        return put_update_time(mCppObj, update_key_int, (int)store_time.asSecondsSinceRef());
    }

    /**
     * A null array from the native side gives an empty set, and repeated codes collapse into one
     * entry.
     */
    public Set<Integer> getKeys() {
        int[] pField_Key_Codes_enum = get_keys(mCppObj);

        HashSet<Integer> keys = new HashSet<Integer>();

        if (pField_Key_Codes_enum != null) {
            for (int pField_Key_Code_enum: pField_Key_Codes_enum)
                keys.add(pField_Key_Code_enum);
        }

        return keys;
    }

    /**
     * isDirty reports the native object's flag, and setDirty overwrites it directly.
     */
    public boolean isDirty() {
        return is_dirty(mCppObj);
    }

    public void setDirty(boolean value) {
        set_dirty(mCppObj, value);
    }

    /**
     * Returns def when the native side has no bool for the key. The nullable getBool below reuses
     * it after its own presence check.
     */
    public boolean getBool(int field_key, boolean def) {
        return get_bool_def(mCppObj, field_key, def);
    }

    public boolean putBool(int field_key_int, boolean value) {
        return put_bool(mCppObj, field_key_int, value);
    }

    public boolean hasBool(int field_key) {
        return has_bool(mCppObj, field_key);
    }

    /**
     * The false default is never returned for a missing key, because the has check returns null
     * first.
     */
    public Boolean getBool(int field_key) {
        if (!has_bool(mCppObj, field_key))
            return null;

        return getBool(field_key, false);
    }

    /**
     * The int8, uint8, int16 and uint16 getters all take and return int, so values outside the
     * narrower ranges are not rejected in Java.
     */
    public int getInt8(int field_key, int def) {
        return get_int8_def(mCppObj, field_key, def);
    }

    public boolean putInt8(int field_key_int, int value) {
        return put_int8(mCppObj, field_key_int, value);
    }

    public boolean hasInt8(int field_key) {
        return has_int8(mCppObj, field_key);
    }

    public Integer getInt8(int field_key) {
        if (!has_int8(mCppObj, field_key))
            return null;
        return getInt8(field_key, 0);
    }

    public int getUint8(int field_key, int def) {
        return get_uint8_def(mCppObj, field_key, def);
    }

    /**
     * Presence is tested with has_int8, the same check the signed getter uses; only the read
     * itself differs.
     */
    public Integer getUint8(int field_key) {
        if (!has_int8(mCppObj, field_key))
            return null;
        return getUint8(field_key, 0);
    }

    public int getInt16(int field_key, int def) {
        return get_int16_def(mCppObj, field_key, def);
    }

    public boolean putInt16(int field_key_int, int value) {
        return put_int16(mCppObj, field_key_int, value);
    }

    public boolean hasInt16(int field_key) {
        return has_int16(mCppObj, field_key);
    }

    public Integer getInt16(int field_key) {
        if (!has_int16(mCppObj, field_key))
            return null;
        return getInt16(field_key, 0);
    }

    public int getUint16(int field_key, int def) {
        return get_uint16_def(mCppObj, field_key, def);
    }

    public Integer getUint16(int field_key) {
        if (!has_int16(mCppObj, field_key))
            return null;
        return getUint16(field_key, 0);
    }

    /**
     * No length is stored, so the count comes from the byte length: 6 bytes give 3 values, and an
     * odd trailing byte is ignored. A missing or empty entry returns null, not an empty list.
     */
    public Collection<Integer> getUint16List(int field_key_int) {
        byte[] bytes = getBytes(field_key_int);
        if (bytes == null)
            return null;
        int count = bytes.length / 2;
        Decoder dec = new Decoder(bytes);
        return dec.uint16_listNoLen(count);
    }

    /**
     * Writes the values without a length prefix, which is why getUint16List derives the count from
     * the byte length.
     */
    public void putUint16List(int field_key_int, Collection<Integer> value) {
        Encoder enc = new Encoder();
        enc.uint16_listNoLen(value);
        putBytes(field_key_int, enc.toByteArray());
    }

    public long getInt32(int field_key, int def) {
        return get_int32_def(mCppObj, field_key, def);
    }

    public boolean putInt32(int field_key_int, long value) {
        return put_int32(mCppObj, field_key_int, value);
    }

    public boolean hasInt32(int field_key) {
        return has_int32(mCppObj, field_key);
    }

    public Long getInt32(int field_key) {
        if (!has_int32(mCppObj, field_key))
            return null;
        return getInt32(field_key, 0);
    }

    /**
     * Shares the has_int32 presence check with getInt32; only the read uses the unsigned native
     * getter.
     */
    public Long getUint32(int field_key) {
        if (!has_int32(mCppObj, field_key))
            return null;
        return getUint32(field_key, 0);
    }

    public long getUint32(int field_key, int def) {
        return get_uint32_def(mCppObj, field_key, def);
    }

    /**
     * Reads the value back through getUint32 as seconds since the TimeInstant reference, matching
     * putTimeInstant, and returns null when no 32-bit value is stored for the key.
     */
    public TimeInstant getTimeInstant(int field_key) {
        if (!has_int32(mCppObj, field_key))
            return null;
        return TimeInstant.fromSecondsSinceRef(getUint32(field_key, 0));
    }

    /**
     * Uses the same storage as getTimeInstant, but the seconds are read as a duration rather than
     * as an offset from the reference.
     */
    public TimePeriod getTimePeriod(int field_key) {
        if (!has_int32(mCppObj, field_key))
            return null;
        return TimePeriod.fromSeconds(getUint32(field_key, 0));
    }

    /**
     * value must not be null. Its seconds since the reference are cast to long, dropping any
     * fraction, and the result of the put is discarded.
     */
    public void putTimeInstant(int field_key_int, TimeInstant value) {
        putInt32(field_key_int, (long)value.asSecondsSinceRef());
    }

    public void putTimePeriod(int field_key_int, TimePeriod value) {
        putInt32(field_key_int, (long)value.asSeconds());
    }

    public float getFloat(int field_key, float def) {
        return get_float_def(mCppObj, field_key, def);
    }

    public boolean putFloat(int field_key_int, float value) {
        return put_float(mCppObj, field_key_int, value);
    }

    public boolean hasFloat(int field_key) {
        return has_float(mCppObj, field_key);
    }

    public Float getFloat(int field_key) {
        if (!has_float(mCppObj, field_key))
            return null;
        return getFloat(field_key, 0.0f);
    }

    public String getStrDef(int field_key_int, String def) {
        return get_string_def(mCppObj, field_key_int, def);
    }

    /**
     * Returns null when no string is stored; the empty default only fills the native call and is
     * never returned for a missing key.
     */
    public String getStr(int field_key_int) {
        if (!has_string(mCppObj, field_key_int)) {
            return null;
        }

        return getStrDef(field_key_int, "");
    }

    public boolean hasStr(int field_key_int) {
        return has_string(mCppObj, field_key_int);
    }

    public boolean putStr(int field_key_int, String value) {
        return put_string(mCppObj, field_key_int, value);
    }

    /**
     * Maps both a null array and a zero-length array to null, so callers see a single value for no
     * data.
     */
    public byte[] getBytes(int field_key_int) {
        byte[] bytes = get_bytes(mCppObj, field_key_int);
        if ((bytes == null) || (bytes.length <= 0))
            return null;
        return bytes;
    }

    /**
     * value must not be null, since its length is read before the native call. That length is
     * passed along with the array.
     */
    public boolean putBytes(int field_key_int, byte[] value) {
        return put_bytes(mCppObj, field_key_int, value, value.length);
    }
    
    private int getSecSinceRef() {
        TimeInstant now = TimeInstant.now();
        return (int)now.asSecondsSinceRef();
    }

    private native long create_cpp_obj(long cruxWorkoutPrefsWrapperPtr);
    private native void destroy_cpp_obj(long cppObj);

    private native int get_keys(long cppObj)[];
    private native boolean is_dirty(long cppObj);
    private native void set_dirty(long cppObj, boolean value);

    private native byte[] get_bytes(long cppObj, int field_key_int);
    private native boolean put_bytes(long cppObj, int field_key_int, byte[] value, int value_count);

    private native boolean get_bool_def(long cppObj, int field_key, boolean def);
    private native boolean has_bool(long cppObj, int field_key);
    private native boolean put_bool(long cppObj, int field_key_int, boolean value);

    private native int get_int8_def(long cppObj, int field_key, int def);
    private native boolean has_int8(long cppObj, int field_key);
    private native boolean put_int8(long cppObj, int field_key_int, int value);

    private native int get_uint8_def(long cppObj, int field_key, int def);

    private native int get_int16_def(long cppObj, int field_key, int def);
    private native boolean has_int16(long cppObj, int field_key);
    private native boolean put_int16(long cppObj, int field_key_int, int value);

    private native int get_uint16_def(long cppObj, int field_key, int def);

    private native long get_int32_def(long cppObj, int field_key, long def);
    private native boolean has_int32(long cppObj, int field_key);
    private native boolean put_int32(long cppObj, int field_key_int, long value);

    private native long get_uint32_def(long cppObj, int field_key, long def);

    private native float get_float_def(long cppObj, int field_key, float def);
    private native boolean has_float(long cppObj, int field_key);
    private native boolean put_float(long cppObj, int field_key_int, float value);

    private native String get_string_def(long cppObj, int field_key_int, String def);
    private native boolean has_string(long cppObj, int field_key_int);
    private native boolean put_string(long cppObj, int field_key_int, String value);

    private native int get_update_time(long cppObj, int object_key_int);
    private native boolean has_update_time(long cppObj, int object_key_int);
    private native boolean put_update_time(long cppObj, int object_key_int, int value);
}
