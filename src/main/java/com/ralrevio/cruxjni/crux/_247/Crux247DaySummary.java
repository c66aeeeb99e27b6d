/*
 * Wraps a native day summary held as an opaque long handle, forwarding each call to a static
 * native function with that handle as its first argument. A wrapper either owns its handle and
 * destroys it in finalize, or borrows one and never destroys it. An owned handle can be created
 * natively from a day code, from encoded bytes or from a decoder handle. Values are added, set and
 * read by data type code and sport type, and the whole summary can be written to an encoder or
 * read from a decoder.
 */
package com.ralrevio.cruxjni.crux._247;

import com.ralrevio.cruxjni.crux._247.Crux247DataType.Crux247DataTypeEnum;

public class Crux247DaySummary {
    
    /**
     * Raw native pointer that every instance method forwards. Borrowers obtained through
     * getBorrowedInstance can end up pointing to a destroyed object once an owning wrapper is
     * finalized.
     */
    private final long instance;
    /**
     * Set once at construction. Only owning wrappers destroy the handle in finalize.
     */
    private final boolean instance_is_owned;
    /**
     * Hands out the raw handle without giving up ownership. The caller must keep this wrapper
     * reachable while using the handle, because finalizing an owning wrapper destroys it.
     */
    public long getBorrowedInstance() { return instance; }
    private Crux247DaySummary(long instance, boolean instance_is_owned) {
        this.instance = instance; this.instance_is_owned = instance_is_owned;
    }
    /**
     * Use this for a handle that nobody else will destroy, since this wrapper's finalize will free
     * it.
     */
    public static Crux247DaySummary createWrapperFromOwnedInstance(long instance) {
        return new Crux247DaySummary(instance, true);
    }
    /**
     * This wrapper never frees the handle, so whoever owns it must outlive this wrapper.
     */
    public static Crux247DaySummary createWrapperFromBorrowedInstance(long instance) {
        return new Crux247DaySummary(instance, false);
    }
    
    public static Crux247DaySummary createWrapper(int day_code) {
        long instance = create(day_code);
        return new Crux247DaySummary(instance, true);
    }
    
    public static Crux247DaySummary createWrapperFromData(byte[] data, int encode_len) {
        long instance = create_from_data(data, encode_len);
        return new Crux247DaySummary(instance, true);
    }
    
    public static Crux247DaySummary createWrapperFromDecoder(long decoder) {
        long instance = create_from_decoder(decoder);
        return new Crux247DaySummary(instance, true);
    }
   	
    /**
     * The borrowed case skips destroy, which leaves freeing the native object to its owner.
     */
    @Override protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) destroy(instance);
	}
    
    /**
     * summary is a raw native handle, such as another summary's getBorrowedInstance, and is only
     * passed through to native code.
     */
    public void addSummary(long summary) {
    	add_summary(instance, summary);
    }
    
    public void addValue(@Crux247DataTypeEnum int dataType, int sportType, float value) {
    	add_value(instance, dataType, sportType, value);
    }
    
    /**
     * decoder is a raw native handle. The result is the native success flag.
     */
    public boolean decode(long decoder) {
    	return decode(instance, decoder);
    }
    
    /**
     * encoder is a raw native handle. The result is the native success flag.
     */
    public boolean encode(long encoder) {
    	return encode(instance, encoder);
    }
    
    public int getDayCode() {
    	return get_day_code(instance);
    }
    
    public int getEncodeLen() {
    	return get_encode_len(instance);
    }
    
    public float getTotalValue(@Crux247DataTypeEnum int dataType) {
        return get_total_value(instance, dataType);
    }

    /**
     * The index is forwarded as the native sportType argument, so it selects a sport type just as
     * addValue's sportType does.
     */
    public float getValue(@Crux247DataTypeEnum int dataType, int index) {
        return get_value(instance, dataType, index);
    }
    
	public long getDaySec() {
		return get_day_sec(instance);
	}
	public void setDaySec(long day_sec) {
		set_day_sec(instance, day_sec);
	}
    
    /**
     * As in getValue, index reaches native code as the sport type.
     */
    public void setValue(@Crux247DataTypeEnum int dataType, int index, float value) {
    	set_value(instance, dataType, index, value);
    }

    public static native long clone(long instance);
    public static native long create(int day_code);
    public static native long create_from_data(byte[] data, int encode_len);
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);
    public static native boolean decode(long instance, long decoder);
    public static native boolean encode(long instance, long encoder);
    public static native void add_summary(long instance, long summary);
    public static native void add_value(long instance, int dataType, int sportType, float value);
    public static native int get_day_code(long instance);
    public static native long get_day_sec(long instance);
    public static native int get_encode_len(long instance);
    public static native float get_total_value(long instance, int dataType);
    public static native float get_value(long instance, int dataType, int sportType);
    public static native void set_day_sec(long instance, long day_sec);
    public static native void set_value(long instance, int dataType, int sportType, float value);
    public static native int get_size();
}
