/*
 * Wraps a native week summary behind an opaque long handle, with the same owned and borrowed
 * lifetime rules as the day summary wrapper. An owned handle is created from a week start day code
 * and first_dow, from encoded bytes or from a decoder handle. Day summaries are added as raw
 * handles, and per-day values are addressed by a day index plus a data type and sport type. The
 * week can be encoded and decoded, saved one day or all days at a time, and loaded by path and
 * name. Its layout can also be logged with a caller-chosen tag.
 */
package com.ralrevio.cruxjni.crux._247;

import com.ralrevio.cruxjni.crux._247.Crux247DataType.Crux247DataTypeEnum;

public class Crux247WeekSummary {
    
    /**
     * Raw native pointer passed to every native call. It is destroyed in finalize only when
     * instance_is_owned is true.
     */
    private final long instance;
    private final boolean instance_is_owned;
    /**
     * Returns the handle without giving up ownership, so this wrapper must stay reachable while
     * the handle is in use.
     */
    public long getBorrowedInstance() { return instance; }
    private Crux247WeekSummary(long instance, boolean instance_is_owned) {
        this.instance = instance; this.instance_is_owned = instance_is_owned;
    }
    /**
     * The wrapper takes responsibility for destroying this handle.
     */
    public static Crux247WeekSummary createWrapperFromOwnedInstance(long instance) {
        return new Crux247WeekSummary(instance, true);
    }
    /**
     * The wrapper never destroys this handle, so its owner must outlive this wrapper.
     */
    public static Crux247WeekSummary createWrapperFromBorrowedInstance(long instance) {
        return new Crux247WeekSummary(instance, false);
    }
    
    public static Crux247WeekSummary createWrapper(int week_start_day_code, int first_dow) {
        long instance = create(week_start_day_code, first_dow);
        return new Crux247WeekSummary(instance, true);
    }
    
    public static Crux247WeekSummary createWrapperFromData(byte[] data, int encode_len) {
        long instance = create_from_data(data, encode_len);
        return new Crux247WeekSummary(instance, true);
    }
    
    public static Crux247WeekSummary createWrapperFromDecoder(long decoder) {
        long instance = create_from_decoder(decoder);
        return new Crux247WeekSummary(instance, true);
    }
   	
    /**
     * Only owning wrappers free the native week summary, so a borrowed handle is left to its
     * owner.
     */
    @Override protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) destroy(instance);
	}

	/**
	 * summary is a raw day summary handle, for example from Crux247DaySummary.getBorrowedInstance.
	 * The result is the native flag.
	 */
	public boolean addDaySummary(long summary) {
    	return add_day_summary(instance, summary);
    }
	
	public boolean decode(long decoder) {
    	return decode(instance, decoder);
    }
	
	public boolean encode(long encoder) {
    	return encode(instance, encoder);
    }
	
	public long getDaySec() {
		return get_day_sec(instance);
	}
    
    /**
     * Returns a raw handle, not a wrapper. To use the Crux247DaySummary methods on it, wrap it
     * with createWrapperFromBorrowedInstance, which never destroys it.
     */
    public long getDaySummary(int index) {
    	return get_day_summary(instance, index);
    }
    
    public int getEncodeLen() {
    	return get_encode_len(instance);
    }
    
    public int getTotalSessionCount() {
    	return get_total_session_count(instance);
    }
    
    /**
     * index is forwarded as the native day argument, so it selects the day within the week.
     */
    public float getTotalValue(int index, @Crux247DataTypeEnum int dataType) {
        return get_total_value(instance, index, dataType);
    }

    /**
     * index selects the day, and dataType and sportType then pick the value within that day.
     */
    public float getValue(int index, @Crux247DataTypeEnum int dataType, int sportType) {
        return get_value(instance, index, dataType, sportType);
    }

    public boolean load(String path, String name) {
    	return load(instance, path, name);
    }
    
    public boolean saveAllDaySummaries(String path, String name) {
    	return save_all_day_summaries(instance, path, name);
    }
    
    /**
     * index selects which day summary is saved. The result is the native success flag.
     */
    public boolean saveDaySummary(String path, String name, int index) {
    	return save_day_summary(instance, path, name, index);
    }
    
    /**
     * Unlike Crux247DaySummary.setValue, this reports the native result as a boolean.
     */
    public boolean setValue(int index, @Crux247DataTypeEnum int dataType, int sportType, float value) {
    	return set_value(instance, index, dataType, sportType, value);
    }

	/**
	 * TAG is passed unchanged as the native tag argument.
	 */
	public void logStructure(String TAG) {
	    log_structure(instance, TAG);
	}

    public static native int get_size();
    public static native long clone(long instance);
    public static native long create(int week_start_day_code, int first_dow);
    public static native long create_from_data(byte[] data, int encode_len);
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);
    public static native boolean encode(long instance, long encoder);
    public static native boolean decode(long instance, long decoder);
    public static native boolean add_day_summary(long instance, long summary);
    public static native long get_day_sec(long instance);
    public static native long get_day_summary(long instance, int index);
    public static native int get_encode_len(long instance);
    /**
     * The native day parameter receives the index argument of the wrapper methods.
     */
    public static native float get_total_value(long instance, int day, int data_type);
    public static native float get_value(long instance, int day, int data_type, int sport_type);
    public static native int get_total_session_count(long instance);
    public static native boolean load(long instance, String path, String name);
    public static native boolean save_day_summary(long instance, String path, String name, int index);
    public static native boolean save_all_day_summaries(long instance, String path, String name);
    public static native boolean set_value(long instance, int day, int data_type, int sport_type, float value);
 	public static native void log_structure(long instance, String tag);
}
