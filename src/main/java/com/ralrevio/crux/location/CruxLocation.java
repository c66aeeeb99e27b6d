package com.ralrevio.crux.location;

import com.ralrevio.crux.CruxObject;

/**
 * The Location class encapsulates a location in time and space, which can be set if desired and
 * encoded into a byte array.
 */
public class CruxLocation extends CruxObject {

    private static final String TAG = "CruxLocation";
    /**
     * Shared zero-length result so encode() never returns null. Every caller receives this same
     * array instance.
     */
    private static final byte[] EMPTY = new byte[0];

    /**
     * CruxLocation constructor
     *
     * @param latDeg the latitude of the object
     * @param lonDeg the longitude of the object
     */
    public CruxLocation(double latDeg, double lonDeg) {
        // Without the native library no handle is created: getters then return null or 0.0,
        // setters do nothing and decode() returns false.
        if (checkLoadCrux()) {
            initCppObj(create_c_obj(latDeg, lonDeg));
        }
    }

    /**
     * The decode() function will populate the values of this object using data from the serialized
     * array of data.
     *
     * @param data an array of bytes previously output with the encode() function.
     * @return true if able to deserialize (de-encode) byte array of data. Returns false if not able
     * to load data. The object should not be used if false is returned.
     */
    public boolean decode(byte[] data) {
        if (!checkLoadCrux()) {
            return false;
        }
        // data must be non-null, since its length is read before the native call. The whole array
        // is always passed.
        return decode(cObj(), data, data.length);
    }

    /**
     * @return a serialized version of the location.
     */
    public byte[] encode() {
        if (!checkLoadCrux()) {
            return EMPTY;
        }
        byte[] ab = encode(cObj());
        // A null from native becomes the empty array, so an empty result means either no library
        // or nothing encoded.
        return ab == null ? EMPTY : ab;
    }

    /**
     * getAbsTimeMs() returns the time of the location based on the Unix Epoch. If the time was not
     * set, then a null is returned.
     *
     * @return the absolute time of the location in ms.
     */
    public Long getAbsTimeMs() {
        Long absTimeSec = getAbsTimeSec();
        // Multiplied in long arithmetic via 1000L, e.g. 1,500 s gives 1,500,000 ms. Null stays
        // null rather than becoming 0.
        return absTimeSec != null ? 1000L * absTimeSec : null;
    }

    /**
     * getAbsTimeMs() returns the time of the location based on the Unix Epoch. If the time was not
     * set, then the specified default is returned.
     *
     * @return the absolute time of the location in ms.
     */
    public long getAbsTimeMs(long defMs) {
        Long absTimeMs = getAbsTimeMs();
        // defMs is returned both when the time was never set and when the library is missing.
        return absTimeMs != null ? absTimeMs : defMs;
    }

    /**
     * getAbsTimeSec() returns the time of the location based on the Unix Epoch. If the time was not
     * set, then a null is returned.
     *
     * @return the absolute time of the location in sec.
     */
    public Long getAbsTimeSec() {
        if (!checkLoadCrux()) {
            return null;
        }
        // The has_ check comes first so an unset time is reported as null rather than as whatever
        // the getter returns.
        if (!has_abs_time_sec(cObj())) {
            return null;
        }
        return get_abs_time_sec(cObj());
    }

    /**
     * @param absTimeSec the absolute time of the location in sec.
     */
    public void setAbsTimeSec(long absTimeSec) {
        if (!checkLoadCrux()) {
            return;
        }
        set_abs_tims_sec(cObj(), absTimeSec);
    }

    /**
     * @return the altitude of the location in meters. This may not have been set, in which case a
     * null is returned.
     */
    public Float getAltitudeM() {
        if (!checkLoadCrux()) {
            return null;
        }
        // Altitude is written as a double but read back as a float, so precision beyond float is
        // lost on the round trip.
        if (!has_altitude_m(cObj())) {
            return null;
        }
        return get_altitude_m(cObj());
    }

    /**
     * @param altitudeM the altitude of the location in meters.
     */
    public void setAltitudeM(double altitudeM) {
        if (!checkLoadCrux()) {
            return;
        }
        set_altitude_m(cObj(), altitudeM);
    }

    /**
     * @return the horizontal accuracy in meters. This may not have been set, in which case a null
     * is returned.
     */
    public Float getHorAccM() {
        if (!checkLoadCrux()) {
            return null;
        }
        if (!has_hor_acc_m(cObj())) {
            return null;
        }
        return get_hor_acc_m(cObj());
    }

    /**
     * @param horAccM the horizontal accuracy in meters.
     */
    public void setHorAccM(float horAccM) {
        if (!checkLoadCrux()) {
            return;
        }
        set_hor_acc_m(cObj(), horAccM);
    }

    /**
     * @return the latitude of the location in degrees.
     */
    public double getLatDeg() {
        // 0.0 is only the missing-library fallback, but it is also a valid coordinate, so callers
        // cannot tell the two apart.
        if (!checkLoadCrux()) {
            return 0.0;
        }
        return get_lat_deg(cObj());
    }

    /**
     * @return the longitude of the location in degrees.
     */
    public double getLonDeg() {
        if (!checkLoadCrux()) {
            return 0.0;
        }
        return get_lon_deg(cObj());
    }

    /**
     * @return the vertical accuracy in meters. This may not have been set, in which case a null is
     * returned.
     */
    public Float getVertAccM() {
        if (!checkLoadCrux()) {
            return null;
        }
        if (!has_vert_acc_m(cObj())) {
            return null;
        }
        return get_vert_acc_m(cObj());
    }

    /**
     * @param vertAccM the vertical accuracy in meters.
     */
    public void setVertAccM(float vertAccM) {
        if (!checkLoadCrux()) {
            return;
        }
        set_vert_acc_m(cObj(), vertAccM);
    }

    @Override
    public String toString() {
        return "CruxLocation [ lat=" + getLatDeg() +
                " lon=" + getLonDeg() +
                " time=" + getAbsTimeSec() +
                " alt=" + getAltitudeM() +
                " horAcc=" + getHorAccM() +
                "]";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_c_obj(cObj());
    }

    private long cObj() {
        return mCppObj;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // NATIVE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static native long create_c_obj(double latDeg, double lonDeg);

    private static native void destroy_c_obj(long cObj);

    private static native boolean decode(long cObj, byte[] ab, int length);

    private static native byte[] encode(long cObj);

    private static native boolean has_abs_time_sec(long cObj);

    private static native long get_abs_time_sec(long cObj);

    private static native void set_abs_tims_sec(long cObj, long absTimeSec);

    private static native boolean has_altitude_m(long cObj);

    private static native float get_altitude_m(long cObj);

    private static native void set_altitude_m(long cObj, double altitudeM);

    private static native boolean has_hor_acc_m(long cObj);

    private static native float get_hor_acc_m(long cObj);

    private static native void set_hor_acc_m(long cObj, float horAccM);

    private static native double get_lat_deg(long cObj);

    private static native double get_lon_deg(long cObj);

    private static native boolean has_vert_acc_m(long cObj);

    private static native float get_vert_acc_m(long cObj);

    private static native void set_vert_acc_m(long cObj, float vertAccM);
}
