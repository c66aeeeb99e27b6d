/*
 * Java handle to a native location object, created from a latitude/longitude pair or read from a
 * native stream decoder. It exposes coordinates plus an optional timestamp, altitude, and
 * horizontal and vertical accuracy, and each optional field has a has* query, a getter and a
 * setter. It can be encoded to a native encoder, decoded from a decoder or a byte buffer, and
 * tested for age and for distance from a centre. Every instance method forwards to a static native
 * function with the stored address first. Owned wrappers destroy the native object when finalized;
 * borrowed ones do not.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLocation {
    /**
     * Address of the native object as a long, passed to native code without any Java-side check.
     */
    private final long instance;
    /**
     * True when finalize must destroy the native object; false for borrowed addresses.
     */
    private final boolean instance_is_owned;
    /**
     * Returns the address without giving up ownership. An owning wrapper must stay reachable while
     * the address is used, or finalization can destroy the object underneath.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxLocation(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    public static CruxLocation createWrapperFromOwnedInstance(long instance) {
        return new CruxLocation(instance, true);
    }
    
    /**
     * The owner of the address must keep it alive as long as this wrapper is used, because
     * finalize will not destroy it.
     */
    public static CruxLocation createWrapperFromBorrowedInstance(long instance) {
        return new CruxLocation(instance, false);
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
    
    public static CruxLocation createWrapper(
        double latitude_deg, /* double */
        double longitude_deg /* double */) {
        // Only the coordinates are supplied here; timestamp, altitude and accuracies are set
        // afterwards through the setters.
        long long_instance = create(
                latitude_deg, /* double */
                longitude_deg /* double */
        );
        return new CruxLocation(long_instance, true);
    }
    
    public static CruxLocation createWrapperFromDecoder(
        long decoder /* crux_stream_decoder_t* */) {
        // The decoder address is only passed through for this call. The new wrapper stores and
        // owns just the location returned, never the decoder.
        long long_instance = create_from_decoder(
            decoder /* crux_stream_decoder_t* */
        );
        return new CruxLocation(long_instance, true);
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public long clone_() {
        // Named with a trailing underscore because an instance method clone() returning long would
        // clash with Object.clone(), which returns Object. The result is a bare address: wrap it
        // with createWrapperFromOwnedInstance so it is destroyed on finalization.
        return clone(
                instance
        );
    }
    
    public boolean decode(
        long decoder /* crux_stream_decoder_t* */) {
        // Decodes into this existing native object, whereas createWrapperFromDecoder allocates a
        // new one; the boolean is the native result.
        return decode(
            instance,
            decoder /* crux_stream_decoder_t* */
        );
    }
    
    public boolean decodeFromBuffer(
        byte[] buffer, /* crux_byte_t[] */
        int len
    ) {
        // len travels alongside the array instead of being taken from buffer.length, and nothing
        // here checks one against the other, so callers must keep len within the array.
        return decode_from_buffer(
            instance,
            buffer, /* crux_byte_t[] */
            len
        );
    }
    
    public boolean encode(
        long encoder /* crux_stream_encoder_t* */) {
        // The encoder address is passed through as is. The boolean is the native result, and
        // getEncodeLen gives this location's encoded length.
        return encode(
            instance,
            encoder /* crux_stream_encoder_t* */
        );
    }
    
    public long getAbsTimeSec() {
        // Returns a plain long with no absent value, so hasAbsTimeSec is the only way to tell
        // whether a timestamp is present. The same holds for altitude and both accuracies.
        return get_abs_time_sec(
            instance
        );
    }
    
    public float getAltitudeM() {
        return get_altitude_m(
            instance
        );
    }
    
    public int getEncodeLen() {
        return get_encode_len(
            instance
        );
    }
    
    public float getHorizontalAccuracyM() {
        return get_horizontal_accuracy_m(
            instance
        );
    }
    
    public double getLatitudeDeg() {
        return get_latitude_deg(
            instance
        );
    }
    
    public double getLongitudeDeg() {
        return get_longitude_deg(
            instance
        );
    }
    
    public float getVerticalAccuracyM() {
        return get_vertical_accuracy_m(
            instance
        );
    }
    
    public boolean hasAbsTimeSec() {
        return has_abs_time_sec(
            instance
        );
    }
    
    public boolean hasAltitudeM() {
        return has_altitude_m(
            instance
        );
    }
    
    public boolean hasHorizontalAccuracyM() {
        return has_horizontal_accuracy_m(
            instance
        );
    }
    
    public boolean hasHorizontalAccuracyMLowerThan(
        float limit_m /* float */) {
        return has_horizontal_accuracy_m_lower_than(
            instance,
            limit_m /* float */
        );
    }
    
    public boolean hasVerticalAccuracyM() {
        return has_vertical_accuracy_m(
            instance
        );
    }
    
    public boolean hasVerticalAccuracyMLowerThan(
        float limit_m /* float */) {
        return has_vertical_accuracy_m_lower_than(
            instance,
            limit_m /* float */
        );
    }
    
    public boolean isOlderThanMaxMs(
        long now, /* abs_time_ms_t */
        long max_age /* duration_ms_t */) {
        // now and max_age are both in milliseconds, while the stored timestamp is exposed and set
        // in seconds, so any unit conversion happens on the native side.
        return is_older_than_max_ms(
            instance,
            now, /* abs_time_ms_t */
            max_age /* duration_ms_t */
        );
    }
    
    public boolean isWithinDistanceRangeM(
        float distance_m, /* float */
        double center_lat_deg, /* double */
        double center_lon_deg /* double */) {
        // The radius comes first in metres, then the centre latitude and longitude in degrees.
        // Swapping the two doubles still compiles, so argument order matters.
        return is_within_distance_range_m(
            instance,
            distance_m, /* float */
            center_lat_deg, /* double */
            center_lon_deg /* double */
        );
    }
    
    public void setAbsTimeSec(
        long abs_time_sec /* abs_time_sec_t */) {
        set_abs_time_sec(
            instance,
            abs_time_sec /* abs_time_sec_t */
        );
    }
    
    public void setAltitudeM(
        float altitude_m /* float */) {
        set_altitude_m(
            instance,
            altitude_m /* float */
        );
    }
    
    public void setHorizontalAccuracyM(
        float horizontal_accuracy_m /* float */) {
        set_horizontal_accuracy_m(
            instance,
            horizontal_accuracy_m /* float */
        );
    }
    
    public void setLatitudeDeg(
        double latitude_deg /* double */) {
        set_latitude_deg(
            instance,
            latitude_deg /* double */
        );
    }
    
    public void setVerticalAccuracyM(
        float vertical_accuracy_m /* float */) {
        set_vertical_accuracy_m(
            instance,
            vertical_accuracy_m /* float */
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native long create(
            double latitude_deg, /* double */
            double longitude_deg /* double */
    );
    
    public static native long create_from_decoder(
        long decoder /* crux_stream_decoder_t* */
    );
    
    public static native void destroy(
        long instance
    );
    
    public static native long clone(
        long src
    );
    
    public static native boolean decode(
        long instance,
        long decoder /* crux_stream_decoder_t* */
    );
    
    public static native boolean decode_from_buffer(
        long instance,
        byte[] buffer, /* crux_byte_t[] */
        int len
    );
    
    public static native boolean encode(
        long instance,
        long encoder /* crux_stream_encoder_t* */
    );
    
    public static native long get_abs_time_sec(
        long instance
    );
    
    public static native float get_altitude_m(
        long instance
    );
    
    public static native int get_encode_len(
        long instance
    );
    
    public static native float get_horizontal_accuracy_m(
        long instance
    );
    
    public static native double get_latitude_deg(
        long instance
    );
    
    public static native double get_longitude_deg(
        long instance
    );
    
    /**
     * Takes no address, so it describes the native type rather than any one location; no instance
     * method here calls it.
     */
    public static native long get_size();
    
    public static native float get_vertical_accuracy_m(
        long instance
    );
    
    public static native boolean has_abs_time_sec(
        long instance
    );
    
    public static native boolean has_altitude_m(
        long instance
    );
    
    public static native boolean has_horizontal_accuracy_m(
        long instance
    );
    
    public static native boolean has_horizontal_accuracy_m_lower_than(
        long instance,
        float limit_m /* float */
    );
    
    public static native boolean has_vertical_accuracy_m(
        long instance
    );
    
    public static native boolean has_vertical_accuracy_m_lower_than(
        long instance,
        float limit_m /* float */
    );
    
    public static native boolean is_older_than_max_ms(
        long instance,
        long now, /* abs_time_ms_t */
        long max_age /* duration_ms_t */
    );
    
    public static native boolean is_within_distance_range_m(
        long instance,
        float distance_m, /* float */
        double center_lat_deg, /* double */
        double center_lon_deg /* double */
    );
    
    public static native void set_abs_time_sec(
        long instance,
        long abs_time_sec /* abs_time_sec_t */
    );
    
    public static native void set_altitude_m(
        long instance,
        float altitude_m /* float */
    );
    
    public static native void set_horizontal_accuracy_m(
        long instance,
        float horizontal_accuracy_m /* float */
    );
    
    public static native void set_latitude_deg(
        long instance,
        double latitude_deg /* double */
    );
    
    public static native void set_vertical_accuracy_m(
        long instance,
        float vertical_accuracy_m /* float */
    );
}
