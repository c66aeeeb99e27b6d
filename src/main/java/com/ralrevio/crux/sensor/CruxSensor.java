/*
 * Wraps one native sensor object and connects it to the Java side of the app. The constructor
 * builds the native object from a track config, a sensor id and an ANT sensor type. Raw BTLE and
 * ANT packets, polls and state changes are then pushed into it through mCppObj. The native side
 * answers through the putCruxResponse* callbacks, keyed by CallbackId. Type and time values are
 * staged in fields until the matching value id arrives, and only then is a packet built and handed
 * to Parent. Outgoing radio data is also routed to Parent. The product sections (radar, headwind,
 * trainers, spindown, calibration, pedals) are thin pass-throughs to native calls on the same
 * handle.
 */
package com.ralrevio.crux.sensor;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.batt.BatteryPercentPacket;
import com.ralrevio.connector.packets.batt.BatteryStatePacket;
import com.ralrevio.connector.packets.crux.CruxDeltaPacket;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxAutoSpindownResultsPacket;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxRollrDiagnosticsData;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * This class interfaces with a C++ Crux Sensor.
 */
public class CruxSensor extends CruxObject {
    /**
     * Shared by every log call here and also returned by TAG(), so the base class logs under the
     * same name.
     */
    private static final String TAG = "CruxSensor";

    /**
     * Id constants grouped under an IntDef. Nothing in this class reads them.
     */
    public static class CruxSensorGetValueId {
        public static final int RADAR_DEVICE_STATE = 0;
        public static final int RADAR_ERROR_CODE = 1;
        public static final int RADAR_ERROR_LEVEL = 2;

        public static final int NUMBER_TRAVEL_ASSIST_LEVELS_SUPPORTED = 3;

        /**
         * SOURCE retention keeps the annotation for lint checks only; it leaves nothing in the
         * compiled class.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({RADAR_DEVICE_STATE, RADAR_ERROR_CODE, RADAR_ERROR_LEVEL, NUMBER_TRAVEL_ASSIST_LEVELS_SUPPORTED})
        @interface CruxSensorGetValueIdEnum{}

    }
    
    /**
     * Receives every outgoing packet, event and radio send. It is final and set once in the
     * constructor.
     */
    private final Parent mParent;

    /**
     * Passed to create_cpp_obj and again on every add_packet_ant call, so each ANT packet is
     * parsed against the same sensor type.
     */
    private final int mAntSensorType;

    private final int mSensorId;

    /**
     * May be null. getJavaDouble and the ON_CRUX_DEFN_GET_VALUE path both check it before use and
     * fall back to a default answer.
     */
    @Nullable
    private CruxCapability.CruxCapabilityCallback mCruxCapabilityCallback;

    /**
     * Package-private and not final, although the shown code assigns it only in the constructor.
     */
    CruxTrackCfg mCruxTrackCfg;

    /**
     * Staged by the Integer callback ON_INSTANT_DATA_DATA_TYPE. It is read when
     * ON_INSTANT_DATA_VALUE arrives as a Double.
     */
    private CruxDataType mInstantDataType;
    /**
     * Staged by the Long callback ON_INSTANT_DATA_UP_TIME_MS. It is never cleared, so a later
     * value reuses it unless it is overwritten first.
     */
    private long mInstantUpTimeMs;

    /**
     * Accum staging: the type comes from id 21 and the time and delta from ids 22 and 23. A packet
     * is emitted only on the Double id 24.
     */
    private CruxDataType mAccumDataType;
    private long mAccumUpTimeMs;
    private long mAccumDeltaMs;

    /**
     * Rate-accum staging needs two data types, a time, a delta and the rate value. All of them
     * must be present before the accum value (id 16) triggers the packet.
     */
    private CruxDataType mRateAccumRateDataType;
    private CruxDataType mRateAccumAccumDataType;
    private long mRateAccumRateUpTimeMs;
    private long mRateAccumRateDeltaMs;
    /**
     * Holds the rate from id 15 until id 16 arrives. If id 16 comes first, the last stored rate
     * (initially 0.0) is used.
     */
    private double mRateAccumRateValue;

    //============================================================================================
    // Java
    //============================================================================================

    /**
     * Create a CruxSensor object.
     * 
     * @param displayName :String
     * @param antSensorType :int
     * @param cruxTrackCfg :CruxTrackCfg
     * @param sensorId :int
     * @param parent :Parent
     */
    public CruxSensor(@NonNull String displayName, int antSensorType, @NonNull CruxTrackCfg cruxTrackCfg,
            int sensorId, @NonNull Parent parent) {
        // Fields are assigned before the native object is created, so they are already set
        // whenever native callbacks reach this instance.
        mAntSensorType = antSensorType;
        mCruxTrackCfg = cruxTrackCfg;
        mSensorId = sensorId;
        mParent = parent;

        // The native track config handle is passed to the native constructor instead of the Java
        // object.
        long cruxCfg = cruxTrackCfg.getCObj();
        long cppObj = create_cpp_obj(displayName, cruxCfg, sensorId, antSensorType);

        // Hands the native handle to the base class. The base later returns the same handle to
        // onDestroyCppObj.
        initCppObj(cppObj);
    }

    /**
     * Releases the native object that create_cpp_obj built. Every call after this still passes
     * mCppObj to native code.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    public CruxTrackCfg getCruxTrackCfg() {
        return mCruxTrackCfg;
    }

    public int getSensorId() {
        return mSensorId;
    }

    //============================================================================================
    // native
    //============================================================================================

    private native long create_cpp_obj(String debugName, long cruxTrackCfgObj, int sensorId, int antSensorType);

    private native void destroy_cpp_obj(long cppObj);

    //============================================================================================
    // Public Methods
    //============================================================================================

    public void setConnectionState(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        // Stamps the change with the current uptime and sends the enum as its integer code.
        set_connection_state(mCppObj, TimePeriod.upTimeMs(), sensorConnectionState.getCode());
    }

    private native void set_connection_state(long cppObj, long upTimeMs, int sensorConnectionState);

    /**
     * Reads a value from the native side by id. The id set and its units are defined by the native
     * object.
     */
    public double getValueDouble(int cruxId) {
        return get_value_double(mCppObj, cruxId);
    }

    public int getValueInt(int cruxId) {
        return get_value_int(mCppObj, cruxId);
    }

    private native double get_value_double(long cppObj, int cruxId);

    private native int get_value_int(long cppObj, int cruxId);

    /**
     * Uses wall-clock time (TimeInstant) rather than uptime, because the native side expects a UTC
     * time.
     */
    public void moxy_setUtcTime() {
        moxy_set_utc_time_ms(mCppObj, TimeInstant.nowMs());
    }

    private native void moxy_set_utc_time_ms(long cppObj, long utcTimeMs);

    /**
     * Forwards the event stamped with TimeInstant.nowMs().
     */
    public void moxy_handleWorkoutEventChanged(int workoutEvent) {
        moxy_on_workout_event_changed(mCppObj, TimeInstant.nowMs(), workoutEvent);
    }

    private native void moxy_on_workout_event_changed(long cppObj, long upTimeMs, int workoutEvent);

    /**
     * The byte count is passed explicitly because the native side takes a length. An empty array
     * sends a count of 0.
     */
    public void addPacketBtle(long packetUpTimeMs, int btleId, @NonNull byte[] packetBytes) {
        add_packet_btle(mCppObj, packetUpTimeMs, btleId, packetBytes, packetBytes.length);
    }

    private native void add_packet_btle(long cppObj, long packetUpTimeMs, int btleId, byte[] packetBytes,
            int numBytes);

    /**
     * Unlike the BTLE path, this returns the native result as it is. The stored ANT type is added
     * so the caller does not need to supply it.
     */
    public int addPacketAnt(long packetUpTimeMs, @NonNull byte[] packetBytes) {
        return add_packet_ant(mCppObj, mAntSensorType, packetUpTimeMs, packetBytes, packetBytes.length);
    }

    private native int add_packet_ant(long cppObj, int antSensorType, long packetUpTimeMs,
            byte[] packetBytes, int numBytes);

    /**
     * Lets the caller supply the poll time, for example to replay timing. The overload below uses
     * the current uptime.
     */
    public void onPoll(long lastPollUpTimeMs) {
        on_poll(mCppObj, lastPollUpTimeMs);
    }

    public void onPoll() {
        on_poll(mCppObj, TimePeriod.upTimeMs());
    }

    private native void on_poll(long cppObj, long lastPollUpTimeMs);

    /**
     * Passes the config code straight through; it is not checked here.
     */
    public void onSensorCfgChanged(int sensorCfg) {
        on_sensor_cfg_changed(mCppObj, sensorCfg);
    }

    private native void on_sensor_cfg_changed(long cppObj, int sensorCfg);

    /**
     * Stamped with the current uptime. Distance and grade are passed as ints.
     */
    public void onWorkoutStateChanged(int workoutState, int totalDistanceM, int grade) {
        on_workout_state_changed(mCppObj, TimePeriod.upTimeMs(), workoutState, totalDistanceM, grade);
    }

    private native void on_workout_state_changed(long cppObj, long upTimeMs, int workoutState,
            int totalDistanceM, int grade);

    //============================================================================================
    // CruxCapability >
    //============================================================================================

    @Nullable
    public CruxCapability.CruxCapabilityCallback getCruxCapabilityCallback() {
        return mCruxCapabilityCallback;
    }

    /**
     * Passing null detaches the callback. Later value requests are then answered with the fallback
     * state.
     */
    public void setCruxCapabilityCallback(@Nullable CruxCapability.CruxCapabilityCallback cruxCapabilityCallback) {
        mCruxCapabilityCallback = cruxCapabilityCallback;
    }

    //============================================================================================
    // CruxObject >
    //============================================================================================

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * With no callback it logs and returns 0.0. Otherwise it asserts on the request id and still
     * returns 0.0.
     */
    @Override
    public double getJavaDouble(int requestId) {
        if (mCruxCapabilityCallback == null) {
            Log.e(TAG, "getJavaDouble no callback requestId=", requestId);
            return 0.0;
        }
        Log.assert_(requestId);
        return 0.0;
    }

    /**
     * Ids the native side passes to the putCruxResponse* methods. Each id documents one value
     * type, and the typed method for any other type asserts on it. The ids are grouped as 1–3
     * instant, 11–16 rate-accum, 21–24 accum and 31–35 events and sends.
     */
    static class CallbackId {

        /**
         * requestId=11 Integer, value=rateDataType
         */
        static final int ON_RATE_ACCUM_DATA_RATE_DATA_TYPE = 11;

        /**
         * requestId=12 Integer, value=accumDataType
         */
        static final int ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE = 12;

        /**
         * requestId=13 Long, value=up time of the data in ms
         */
        static final int ON_RATE_ACCUM_DATA_UP_TIME_MS = 13;

        /**
         * requestId=14 Long, value=delta_ms time between this and the previous data
         */
        static final int ON_RATE_ACCUM_DATA_DELTA_MS = 14;

        /**
         * requestId=15 Double, the rate value
         */
        static final int ON_RATE_ACCUM_DATA_RATE_VALUE = 15;

        /**
         * requestId=16 Double, the accum value
         */
        static final int ON_RATE_ACCUM_DATA_ACCUM_VALUE = 16;

        /**
         * requestId=1 Integer, the instant data type
         */
        static final int ON_INSTANT_DATA_DATA_TYPE = 1;

        /**
         * requestId=2 Long, the instant data up time in ms
         */
        static final int ON_INSTANT_DATA_UP_TIME_MS = 2;

        /**
         * requestId=3 Double, the instant value
         */
        static final int ON_INSTANT_DATA_VALUE = 3;

        /**
         * requestId=21 Integer, the accum data type
         */
        static final int ON_ACCUM_DATA_DATA_TYPE = 21;

        /**
         * requestId=22 Long, the accum data up time in ms
         */
        static final int ON_ACCUM_DATA_UP_TIME_MS = 22;

        /**
         * requestId=23 Long, the accum data delta in ms
         */
        static final int ON_ACCUM_DATA_DELTA_MS = 23;

        /**
         * requestId=24 Double, the accum value
         */
        static final int ON_ACCUM_DATA_VALUE = 24;

        /**
         * requestId=31 Double4, sensorEvent followed by its arguments
         */
        static final int ON_SENSOR_EVENT_COMPLETE = 31;

        /**
         * requestId=32 Byte[], Ant ack data to send
         */
        static final int ON_SENSOR_SEND_ANT_ACK_DATA = 32;

        /**
         * requestId=33 Byte[], Ant broadcast data to send
         */
        static final int ON_SENSOR_SEND_ANT_BROADCAST_DATA = 33;

        /**
         * requestId=35 Double4, dataType, avgType, periodType and period of the requested value
         */
        static final int ON_CRUX_DEFN_GET_VALUE = 35;

        /**
         * Lists all seventeen ids so lint can check arguments annotated with CallbackIdEnum.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ON_INSTANT_DATA_DATA_TYPE, ON_INSTANT_DATA_UP_TIME_MS, ON_INSTANT_DATA_VALUE,

                ON_ACCUM_DATA_DATA_TYPE, ON_ACCUM_DATA_UP_TIME_MS, ON_ACCUM_DATA_DELTA_MS,
                ON_ACCUM_DATA_VALUE,

                ON_RATE_ACCUM_DATA_RATE_DATA_TYPE, ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE,
                ON_RATE_ACCUM_DATA_UP_TIME_MS, ON_RATE_ACCUM_DATA_DELTA_MS,
                ON_RATE_ACCUM_DATA_RATE_VALUE, ON_RATE_ACCUM_DATA_ACCUM_VALUE,

                ON_SENSOR_EVENT_COMPLETE, ON_SENSOR_SEND_ANT_ACK_DATA,
                ON_SENSOR_SEND_ANT_BROADCAST_DATA, ON_CRUX_DEFN_GET_VALUE})
        @interface CallbackIdEnum {}
    }

    /**
     * The two ANT ids both go to onSendAntAckData, and the int argument tells them apart: 0 for
     * ack, 1 for broadcast. For example, id 33 with 8 bytes becomes onSendAntAckData(bytes, 1).
     */
    @Override
    public int putCruxResponseBytes(int callbackId, String debugTag, byte[] bytes) {
        switch (callbackId) {
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
            mParent.onSendAntAckData(bytes, 0);
            break;
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            mParent.onSendAntAckData(bytes, 1);
            break;
        default:
            // Any other id is a BTLE characteristic: write when there are bytes, read otherwise
            if (bytes.length > 0) {
                mParent.onSendBtleWriteData(callbackId, bytes);
            } else {
                mParent.onSendBtleReadData(callbackId);
            }
            break;
        }
        // Always returns 0, even when Parent reports failure; the boolean results from the BTLE
        // sends are dropped.
        return 0;
    }

    /**
     * None of the known ids carries a void payload, so every known id asserts. Unknown ids are
     * ignored and still return 0.
     */
    @Override
    public int putCruxResponseVoid(int callbackId, String debugTag) {
        switch (callbackId) {
        case CallbackId.ON_INSTANT_DATA_DATA_TYPE:
        case CallbackId.ON_INSTANT_DATA_UP_TIME_MS:
        case CallbackId.ON_INSTANT_DATA_VALUE:
        case CallbackId.ON_ACCUM_DATA_DATA_TYPE:
        case CallbackId.ON_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_ACCUM_DATA_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_VALUE:
        case CallbackId.ON_SENSOR_EVENT_COMPLETE:
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
        case CallbackId.ON_CRUX_DEFN_GET_VALUE:
            Log.assert_(callbackId);
            return 0;
        default:
            return 0;
        }       
    }

    /**
     * Only the four data-type ids are accepted as Integer. The fromCode result is stored as it is,
     * and putCruxResponseDouble checks for null before building a packet.
     */
    @Override
    public int putCruxResponseInteger(int callbackId, String debugTag, int value) {
        switch (callbackId) {
        case CallbackId.ON_INSTANT_DATA_DATA_TYPE:
            mInstantDataType = CruxDataType.fromCode(value);
            return 0;
        case CallbackId.ON_ACCUM_DATA_DATA_TYPE:
            mAccumDataType = CruxDataType.fromCode(value);
            return 0;
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_DATA_TYPE:
            mRateAccumRateDataType = CruxDataType.fromCode(value);
            return 0;
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE:
            mRateAccumAccumDataType = CruxDataType.fromCode(value);
            return 0;
        case CallbackId.ON_INSTANT_DATA_UP_TIME_MS:
        case CallbackId.ON_INSTANT_DATA_VALUE:
        case CallbackId.ON_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_ACCUM_DATA_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_VALUE:
        case CallbackId.ON_SENSOR_EVENT_COMPLETE:
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
        case CallbackId.ON_CRUX_DEFN_GET_VALUE:
            Log.assert_(callbackId);
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Stores the time and delta fields for the instant, accum and rate-accum groups. Ids expecting
     * other types assert, and unknown ids are ignored.
     */
    @Override
    public int putCruxResponseLong(int callbackId, String debugTag, long value) {
        switch (callbackId) {
        case CallbackId.ON_INSTANT_DATA_UP_TIME_MS:
            mInstantUpTimeMs = value;
            return 0;
        case CallbackId.ON_ACCUM_DATA_UP_TIME_MS:
            mAccumUpTimeMs = value;
            return 0;
        case CallbackId.ON_ACCUM_DATA_DELTA_MS:
            mAccumDeltaMs = value;
            return 0;
        case CallbackId.ON_RATE_ACCUM_DATA_UP_TIME_MS:
            mRateAccumRateUpTimeMs = value;
            return 0;
        case CallbackId.ON_RATE_ACCUM_DATA_DELTA_MS:
            mRateAccumRateDeltaMs = value;
            return 0;
        case CallbackId.ON_INSTANT_DATA_DATA_TYPE:
        case CallbackId.ON_INSTANT_DATA_VALUE:
        case CallbackId.ON_ACCUM_DATA_DATA_TYPE:
        case CallbackId.ON_ACCUM_DATA_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_VALUE:
        case CallbackId.ON_SENSOR_EVENT_COMPLETE:
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
        case CallbackId.ON_CRUX_DEFN_GET_VALUE:
            Log.assert_(callbackId);
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Value ids finish a packet. They must come after the matching type and time calls, because
     * the packet is built from whatever the staging fields hold at that moment.
     */
    @Override
    public int putCruxResponseDouble(int callbackId, String debugTag, double value) {
        switch (callbackId) {
        case CallbackId.ON_INSTANT_DATA_DATA_TYPE:
        case CallbackId.ON_INSTANT_DATA_UP_TIME_MS:
        case CallbackId.ON_ACCUM_DATA_DATA_TYPE:
        case CallbackId.ON_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_SENSOR_EVENT_COMPLETE:
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
        case CallbackId.ON_CRUX_DEFN_GET_VALUE:
            Log.assert_(callbackId);
            return 0;
        // Example: Integer(1, code), then Long(2, 5000), then Double(3, 42.0) produces
        // CruxInstantPacket(type, 5000, 42.0). A value with no type staged yet is logged and
        // dropped.
        case CallbackId.ON_INSTANT_DATA_VALUE:
            if (mInstantDataType == null) {
                Log.e(TAG, "putCruxResponseDouble mInstantDataType is null");
                return 0;
            }

            mParent.onPacket(new CruxInstantPacket(mInstantDataType, 
                    mInstantUpTimeMs, 
                    value));
            return 0;
        // Same pattern as instant, plus the staged delta. The packet carries type, up time, delta
        // and value in that order.
        case CallbackId.ON_ACCUM_DATA_VALUE:
            if (mAccumDataType == null) {
                Log.e(TAG, "putCruxResponseDouble mAccumDataType is null");
                return 0;
            }

            mParent.onPacket(new CruxDeltaPacket(mAccumDataType, 
                    mAccumUpTimeMs, 
                    mAccumDeltaMs, 
                    value));
            return 0;
        // Only stores the rate. The packet is sent when the accum value arrives.
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_VALUE:
            mRateAccumRateValue = value;
            return 0;
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_VALUE:
            // Both data types must be staged, otherwise the accum value is dropped. The staged
            // rate, time and delta are not checked.
            if (mRateAccumRateDataType == null) {
                Log.e(TAG, "putCruxResponseDouble mRateAccumRateDataType is null");
                return 0;
            }
            if (mRateAccumAccumDataType == null) {
                Log.e(TAG, "putCruxResponseDouble mRateAccumAccumDataType is null");
                return 0;
            }

            // The constructor takes the up time first, then both types, both values and finally
            // the delta, which differs from the field order above.
            mParent.onPacket(new CruxRateAccumPacket(mRateAccumRateUpTimeMs,
                    mRateAccumRateDataType,
                    mRateAccumAccumDataType, 
                    mRateAccumRateValue, 
                    value, 
                    mRateAccumRateDeltaMs));
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Only the event and value-request ids carry four doubles. The other known ids assert, and
     * unknown ids are ignored.
     */
    @Override
    public int putCruxResponseDouble4(int callbackId, double double1, double double2, double double3, double double4) {
        switch (callbackId) {
        case CallbackId.ON_INSTANT_DATA_DATA_TYPE:
        case CallbackId.ON_INSTANT_DATA_UP_TIME_MS:
        case CallbackId.ON_INSTANT_DATA_VALUE:
        case CallbackId.ON_ACCUM_DATA_DATA_TYPE:
        case CallbackId.ON_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_ACCUM_DATA_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_DATA_TYPE:
        case CallbackId.ON_RATE_ACCUM_DATA_UP_TIME_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_DELTA_MS:
        case CallbackId.ON_RATE_ACCUM_DATA_RATE_VALUE:
        case CallbackId.ON_RATE_ACCUM_DATA_ACCUM_VALUE:
        case CallbackId.ON_SENSOR_SEND_ANT_ACK_DATA:
        case CallbackId.ON_SENSOR_SEND_ANT_BROADCAST_DATA:
            Log.assert_(callbackId);
            return 0;
        case CallbackId.ON_SENSOR_EVENT_COMPLETE:
            // The event number and its arguments arrive as doubles and are truncated to int. For
            // example, 6.0 becomes event 6.
            int sensorEvent = (int) double1;
            switch (sensorEvent) {
            // These events pass double2 as arg1 and null as arg2. Event 6 and events 9 and up take
            // the separate branches below.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
                mParent.onCruxEvent(sensorEvent, (int) double2, null);
                break;
            case 6:
                // Battery: 1 is a percentage, 0 a battery level and 2 a voltage
                int batteryResponseType = (int) double2;
                switch (batteryResponseType) {
                case 0:
                    // fall into
                case 2:
                    // double3 holds the component code. The second SensorComponent argument is
                    // always 0 here.
                    int componentCode = (int) double3;
                    SensorComponent sensorComponent = new SensorComponent(componentCode, 0);
                    
                    // isHR is 1 only when the component code is 15, and 0 otherwise.
                    int isHR = (componentCode == 15) ? 1 : 0;
                    // Both maps are always built but only one gets an entry. Example: type 2 with
                    // double4 = 3.7 gives a voltage map of {component: 3.7f} and an empty level
                    // map.
                    HashMap<SensorComponent, Battery.BatteryLevel> batteryLevelMap = 
                            new HashMap<SensorComponent, Battery.BatteryLevel>();
                    HashMap<SensorComponent, Float> voltageMap = new HashMap<SensorComponent, Float>();

                    if (batteryResponseType == 2) {
                        float volts = (float) double4;
                        voltageMap.put(sensorComponent, volts);
                    } else {
                        // Type 0 truncates double4 to an int and maps it through
                        // BatteryLevel.fromCode.
                        int percentage = (int) double4;
                        Battery.BatteryLevel batteryLevel = Battery.BatteryLevel.fromCode(percentage);
                        batteryLevelMap.put(sensorComponent, batteryLevel);
                    }
                    
                    // Wraps both maps so the packet receives read-only views.
                    ReadOnlyHashMap<SensorComponent, Battery.BatteryLevel> ctorBatteryLevelMap =
                            new ReadOnlyHashMap<SensorComponent, Battery.BatteryLevel>(batteryLevelMap);
                    
                    ReadOnlyHashMap<SensorComponent, Float> ctorVoltageMap =
                            new ReadOnlyHashMap<SensorComponent, Float>(voltageMap);
                    
                    mParent.onPacket(new BatteryStatePacket(isHR, ctorBatteryLevelMap, ctorVoltageMap));
                    break;
                // Type 1 sends just the truncated double4 as a percent packet. Any other response
                // type is silently dropped.
                case 1:
                    mParent.onPacket(new BatteryPercentPacket((int) double4));
                    break;
                default:
                    break;
                }
                break;
            // Event 9 is forwarded only when its argument is 0, with double3 as arg2. Other
            // arguments are dropped.
            case 9: {
                int eventArg = (int) double2;
                if (eventArg == 0) {
                    mParent.onCruxEvent(sensorEvent, eventArg, (int) double3);
                }
                break;
            }
            // Event 12 is forwarded only for arguments 0 to 3. For example, argument 4 produces no
            // event.
            case 12: {
                int eventArg = (int) double2;
                if (eventArg == 0 || eventArg == 1 || eventArg == 2 || eventArg == 3) {
                    mParent.onCruxEvent(sensorEvent, eventArg, (int) double3);
                }
                break;
            }
            // Event 16 always passes 0, boxed as an Integer, as arg2 instead of null.
            case 16:
                mParent.onCruxEvent(sensorEvent, (int) double2, 0);
                break;
            // Event 17 passes double3 only when the argument is 1, and 0 otherwise, so the event
            // is never dropped.
            case 17: {
                int eventArg = (int) double2;
                if (eventArg == 1) {
                    mParent.onCruxEvent(sensorEvent, eventArg, (int) double3);
                } else {
                    mParent.onCruxEvent(sensorEvent, eventArg, 0);
                }
                break;
            }
            // Event 18 is like 17, but passes double3 for arguments 0 and 1.
            case 18: {
                int eventArg = (int) double2;
                if (eventArg == 0 || eventArg == 1) {
                    mParent.onCruxEvent(sensorEvent, eventArg, (int) double3);
                } else {
                    mParent.onCruxEvent(sensorEvent, eventArg, 0);
                }
                break;
            }
            // Unknown event numbers are ignored. The method still returns 0.
            default:
                break;
            }
            return 0;
        // The native side asks Java for a value. The four doubles are the data type, avg type,
        // period type and period seconds, each truncated before its fromCode.
        case CallbackId.ON_CRUX_DEFN_GET_VALUE:
            CruxDataType cruxDataType = CruxDataType.fromCode((int) double1);
            CruxAvgType cruxAvgType = CruxAvgType.fromCode((int) double2);
            CruxPeriodType cruxPeriodType = CruxPeriodType.fromCode((int) double3);
            int periodSeconds = (int) double4;

            // Whenever no answer is possible, native is told state 4 with time 0 and value 0. The
            // same reply is used below for an unknown data type, so native always gets a response.
            if (mCruxCapabilityCallback == null) {
                Log.e(TAG, "onGetCruxDefnValue no callback");
                set_crux_defn_value(mCppObj, 
                        4, // state
                        0, // upTimeMs 
                        0); // value
                return 0;
            } 

            if (cruxDataType == null) {
                Log.e(TAG, "onGetCruxDefnValue bad cruxDataType", (int) double1);
                set_crux_defn_value(mCppObj, 
                        4, // state
                        0, // upTimeMs 
                        0); // value
                return 0;
            }

            // Avg type and period are used only when the period type is known. Otherwise the
            // definition carries the data type alone, and any avg type is discarded.
            CruxDefn cruxDefn;
            if (cruxPeriodType != null) {
                CruxPeriodDefn cruxPeriodDefn = new CruxPeriodDefn(cruxPeriodType, periodSeconds);
                cruxDefn = new CruxDefn(cruxDataType, null, cruxAvgType, cruxPeriodDefn, null);
            } else {
                cruxDefn = new CruxDefn(cruxDataType, null, null, null, null);
            }

            // Only the first value of the result is sent back, narrowed from double to float,
            // together with its state and up time.
            CruxDefnValue cruxDefnValue = mCruxCapabilityCallback.onCruxGetValue(cruxDefn);

            set_crux_defn_value(mCppObj, 
                    cruxDefnValue.getState(), 
                    cruxDefnValue.getUpTimeMs(),            
                    (float) cruxDefnValue.getValue(0));
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Passes the package name to the native radar wake-lock list. Deregistering uses the same
     * name.
     */
    public void radar_registerWakeLock(String packageName) {
        radar_register_wake_lock(mCppObj, packageName);
    }

    private native void radar_register_wake_lock(long cppObj, String packageName);

    public void radar_deregisterWakeLock(String packageName) {
        radar_deregister_wake_lock(mCppObj, packageName);
    }

    private native void radar_deregister_wake_lock(long cppObj, String packageName);

    @Nullable
    public CruxBikeRadarTarget radar_getBikeRadarTarget(int targetId) {
        // The native side clones the target. A handle of 0 means there is no target with that id,
        // and null is returned.
        long cObj = radar_clone_target(mCppObj, targetId);
        if (cObj != 0) {
            return new CruxBikeRadarTarget(cObj);
        } else {
            return null;
        }
    }

    private native long radar_clone_target(long cppObj, int targetId);
    
    public void radar_requestShutdown() {
        radar_request_shutdown(mCppObj);
    }

    private native void radar_request_shutdown(long cppObj);
    
    //============================================================================================
    // Headwind
    //============================================================================================

    @Nullable
    public Object headwind_getValuePtr(int cruxId) {
        // Every headwind call except headwind_sendGetValue first checks checkLoadCrux and returns
        // null or false when it fails.
        if (!checkLoadCrux()) return null;

        // Only id 2 has a pointer form, returned as a cloned CruxHeadwindCfg. Any other id is
        // logged and returns null.
        switch (cruxId) {
        case 2:
            long cppObj = headwind_clone_value_ptr(mCppObj, cruxId);
            if (cppObj == 0) {
                Log.e(TAG, "headwind_getValuePtr headwind_clone_value_ptr FAILED");
                return null;
            }
            return new CruxHeadwindCfg(cppObj);
        default:
            Log.e(TAG, "headwind_getValuePtr unexpected type", cruxId);
            return null;
        }
    }

    @Nullable
    public Float headwind_getValueNum(int cruxId) {
        if (!checkLoadCrux()) return null;

        // The native value is a raw float and is boxed on return.
        float num = headwind_get_value_num(mCppObj, cruxId);

        // Float.MAX_VALUE means no value
        return (num != Float.MAX_VALUE) ? num : null;
    }

    public boolean headwind_sendSetValuePtr(int cruxId, @NonNull Object object) {
        if (!checkLoadCrux()) return false;

        switch (cruxId) {
        case 2:
            // The object must be a CruxHeadwindCfg for id 2, otherwise the cast throws
            // ClassCastException. Only its native handle is sent.
            CruxHeadwindCfg cfg = (CruxHeadwindCfg) object;
            return headwind_send_set_value_ptr(mCppObj, TimeInstant.nowMs(), cruxId, cfg.getCObj());
        default:
            Log.e(TAG, "headwind_sendSetValuePtr unexpected dataType", cruxId);
            return false;
        }
    }

    public boolean headwind_sendSetValueNum(int cruxId, float value) {
        if (!checkLoadCrux()) return false;

        // Stamped with TimeInstant.nowMs(). The native boolean result is returned to the caller as
        // it is.
        return headwind_send_set_value_num(mCppObj, TimeInstant.nowMs(), cruxId, value);
    }

    public boolean headwind_sendGetValue(int cruxId) {
        // Sends the request without the checkLoadCrux gate used by the other headwind calls.
        return headwind_send_get_value(mCppObj, TimeInstant.nowMs(), cruxId);
    }

    private native float headwind_get_value_num(long cppObj, int cruxId);

    private native long headwind_clone_value_ptr(long cppObj, int cruxId);

    private native boolean headwind_send_set_value_num(long cppObj, long upTimeMs, int cruxType,
            float value);

    private native boolean headwind_send_set_value_ptr(long cppObj, long upTimeMs, int cruxType,
            long ptrCppObj);

    private native boolean headwind_send_get_value(long cppObj, long upTimeMs, int cruxType);

    //============================================================================================
    // Advanced Trainer
    //============================================================================================

    public void advancedTrainer_sendGetDiagnosticsData() {
        // Asks the native side for trainer diagnostics. advanvcedTrainer_getDiagnosticsData
        // returns null while none are available.
        advanced_trainer_send_get_diagnostics_data(mCppObj);
    }

    private native void advanced_trainer_send_get_diagnostics_data(long cppObj);

    public boolean advancedTrainer_setValue(int cruxId, float value) {
        // Passes a single value to native by id. advancedTrainer_applyValues is a separate call
        // stamped with the current uptime.
        return advanced_trainer_set_value(mCppObj, cruxId, value);
    }

    private native boolean advanced_trainer_set_value(long cppObj, int cruxId, float value);

    public boolean advancedTrainer_applyValues() {
        return advanced_trainer_apply_values(mCppObj, TimePeriod.upTimeMs());
    }
    
    private native boolean advanced_trainer_apply_values(long cppObj, long upTimeMs);

    public float advancedTrainer_getValue(int cruxId) {
        return advanced_trainer_get_value(mCppObj, cruxId);
    }

    private native float advanced_trainer_get_value(long cppObj, int cruxId);
    
    /**
     * @return the diagnostics data or if not available, null
     */
    public Object advanvcedTrainer_getDiagnosticsData() {
        // Returns null when the native handle is 0, or when advancedTrainer_getValue(9), truncated
        // to int, is not 0. Only then is the handle wrapped.
        long cObj = advanced_trainer_get_diagnostics_data(mCppObj);
        if (cObj == 0) {
            return null;
        }
        if ((int) advancedTrainer_getValue(9) != 0) {
            return null;
        }
        return new CruxRollrDiagnosticsData(cObj);
    }

    private native long advanced_trainer_get_diagnostics_data(long cppObj);
    
    public CruxAutoSpindownResultsPacket advancedTrainer_getAutoSpindownResult(int result_id) {
        // The handle is wrapped whatever its value.
        long cObj = advanced_trainer_get_auto_spindown_result(mCppObj, result_id);
    
        return new CruxAutoSpindownResultsPacket(cObj);
    }
    
    public void advancedTrainer_sendGetAutoSpindownResults() {
        advanced_trainer_send_get_auto_spindown_results(mCppObj);
    }
    
    private native void advanced_trainer_send_get_auto_spindown_results(long cppObj);
    
    private native long advanced_trainer_get_auto_spindown_result(long cppObj, int result_id);
    

    //============================================================================================
    // Trainer
    //============================================================================================

    public boolean trainer_setValue(int cruxId, float value) {
        // The trainer group follows the same set, apply and get pattern as the advanced trainer,
        // with apply stamped by the current uptime.
        return trainer_set_value(mCppObj, cruxId, value);
    }

    private native boolean trainer_set_value(long cppObj, int cruxId, float value);

    public boolean trainer_applyValues() {
        return trainer_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    private native boolean trainer_apply_values(long cppObj, long upTimeMs);

    public float trainer_getValue(int cruxId) {
        return trainer_get_value(mCppObj, cruxId);
    }

    private native float trainer_get_value(long cppObj, int cruxId);

    //============================================================================================
    // Spindown
    //============================================================================================

    public boolean spindown_startSpindown() {
        // The start request is stamped with the current uptime. Abort, progress and target speed
        // are read from native state without a time.
        return spindown_send_start_spindown(mCppObj, TimePeriod.upTimeMs());
    }

    private native boolean spindown_send_start_spindown(long cppObj, long upTimeMs);

    public boolean spindown_abortSpindown() {
        return spindown_abort_spindown(mCppObj);
    }

    private native boolean spindown_abort_spindown(long cppObj);

    public boolean spindown_isInProgress() {
        return spindown_is_spindown_in_progress(mCppObj);
    }

    private native boolean spindown_is_spindown_in_progress(long cppObj);

    public float spindown_getTargetSpeedMps() {
        return spindown_get_target_speed_mps(mCppObj);
    }

    private native float spindown_get_target_speed_mps(long cppObj);

    //============================================================================================
    // Manual Zero Calibration
    //============================================================================================

    public boolean manualzero_sendStartManualZeroCalibration(@Nullable Long upTimeMs) {
        // A null time falls back to the current uptime, so a caller can pass a packet's own time
        // or nothing at all.
        if (upTimeMs == null) {
            upTimeMs = TimePeriod.upTimeMs();
        }
        
        return send_start_manual_zero_calibration(mCppObj, upTimeMs);
    }
    
    private native boolean send_start_manual_zero_calibration(long cppObj, long upTimeMs);

    public int manualzero_getTorqueOffset() {    
        // Returns the native torque offset from the manual zero calibration as an int.
        return get_manual_zero_calibration_torque_offset(mCppObj);
    }
    
    private native int get_manual_zero_calibration_torque_offset(long cppObj);
    
    /**
     * Used only by the ON_CRUX_DEFN_GET_VALUE branch to answer the native value request.
     */
    private native void set_crux_defn_value(long cppObj, int cruxDefnState, long upTimeMs,
            float value);

    //====================================================

    public void kickrBike_sendGetHealthCheckData() {
        // The KICKR bike group uses the same request, get, set and apply calls. Apply is stamped
        // with the current uptime.
        kickr_bike_send_get_health_check_data(mCppObj);
    }

    private native void kickr_bike_send_get_health_check_data(long cppObj);

    public float kickrBike_getValue(int cruxId) {
        return kickr_bike_get_value(mCppObj, cruxId);
    }

    private native float kickr_bike_get_value(long cppObj, int cruxId);
    
    public boolean kickrBike_setValue(int cruxId, float value) {
        return kickr_bike_set_value(mCppObj, cruxId, value);
    }

    private native boolean kickr_bike_set_value(long cppObj, int cruxId, float value);

    public boolean kickrBike_applyValues() {
        return kickr_bike_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    private native boolean kickr_bike_apply_values(long cppObj, long upTimeMs);

    //====================================================

    public void kickrConfig_sendGetCalibrationStatus() {
        // Sends requests for calibration status and brake strength factor. The results are read
        // later by id through kickrConfig_getValue.
        kickr_config_send_get_calibration_status(mCppObj);
    }

    private native void kickr_config_send_get_calibration_status(long cppObj);

    public void kickrConfig_sendGetBrakeStrengthFactor() {
        kickr_config_send_get_brake_strength_factor(mCppObj);
    }

    private native void  kickr_config_send_get_brake_strength_factor(long cppObj);

    public float kickrConfig_getValue(int cruxId) {
        return kickr_config_get_value(mCppObj, cruxId);
    }

    private native float kickr_config_get_value(long cppObj, int cruxId);

    public boolean kickrConfig_applyValues() {
        return kickr_config_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    private native boolean kickr_config_apply_values(long cppObj, long upTimeMs);

    public boolean kickrConfig_setValue(int cruxId, float value) {
        return kickr_config_set_value(mCppObj, cruxId, value);
    }

    private native boolean kickr_config_set_value(long cppObj, int cruxId, float cValue);

    //====================================================

    public float powerPedals_getValue(int pedalPowerId) {
        // The power pedals group reads and sets values by id, then applies them stamped with the
        // current uptime.
        return power_pedals_get_value(mCppObj, pedalPowerId);
    }

    private native float power_pedals_get_value(long cppObj, int pedalPowerId);

    public boolean powerPedals_setValue(int pedalPowerId, float pedalPowerValue) {
        return power_pedals_set_value(mCppObj, pedalPowerId, pedalPowerValue);
    }

    private native boolean power_pedals_set_value(long cppObj, int pedalPowerId, float value);

    public boolean powerPedals_applyValues() {
        return power_pedals_apply_values(mCppObj, TimePeriod.upTimeMs());
    }

    private native boolean power_pedals_apply_values(long cppObj, long upTimeMs);

    //============================================================================================
    // Parent
    //============================================================================================

    public static interface Parent {

        /**
         * Its boolean result is ignored by putCruxResponseBytes.
         */
        boolean onSendBtleWriteData(int btleId, @NonNull byte[] packetBytes);

        boolean onSendBtleReadData(int btleId);

        /**
         * antId is 0 for ack data and 1 for broadcast data, as chosen in putCruxResponseBytes.
         */
        void onSendAntAckData(@NonNull byte[] packetBytes, int antId);

        /**
         * arg2 is null, a boxed int or 0, depending on which event branch produced the call.
         */
        void onCruxEvent(int sensorEvent, int arg1, Object arg2);

        /**
         * Receives instant, delta, rate-accum and battery packets built from the staged callback
         * values.
         */
        void onPacket(@NonNull Packet packet);
    }
}
