/*
 * Converts a single Bolt configuration setting between a CruxPrefs entry keyed by the setting's
 * code, a request/response byte message, and a BBoltCfgPacket holding the setting type and a
 * decoded Object. Each of the four static methods switches on the setting type to pick its value
 * kind: uint8 or uint16 as Integer, a uint16 list, a String, a float, a boolean, a TimeInstant, a
 * TimePeriod, or a raw byte array. The four switches must agree type by type, because the encoders
 * cast the Object to the kind the decoders produce. The decoders catch every exception and return
 * null, while the encoders let exceptions reach the caller.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.utility.CruxPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An instance pairs a setting type with a value read by decodeReqRspV1; the value is null when the
 * message ended right after the code or when the type has no case there.
 */
public class BBoltCfgPacket extends BCfgPacket {

    /**
     * Log tag for the error messages of the two decoders.
     */
    private static final String TAG = "BBoltCfgPacket";

    private final BoltCfg.BBoltCfg cfgType;
    /**
     * Boxed in the kind decodeReqRspV1 chose: Integer, ArrayList of Integer, String, Float,
     * Boolean, TimeInstant, TimePeriod or byte[].
     */
    private final Object value;

    /**
     * Private, so decodeReqRspV1 is the only place in this class that builds packets.
     */
    private BBoltCfgPacket(BoltCfg.BBoltCfg cfgType, Object value) {
        super(164);

        this.cfgType = cfgType;
        this.value = value;
    }

    public BoltCfg.BBoltCfg getCfgType() {
        return cfgType;
    }

    /**
     * @return can be <b><code>null</code></b>
     */
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "BBoltCfgPacket [" + cfgType + " " + value + "]";
    }

    /**
     * Reads the stored value for cfgType with the getter matching the kind encodeToCruxPrefs
     * writes for it. The result is null for a type with no case, for a null cfgType (getCode
     * throws and the catch returns null), for any getter that throws, and for a null from the list
     * getter, so callers cannot tell these cases apart.
     */
    public static Object decodeFromCruxPrefs(CruxPrefs cruxPrefs, BoltCfg.BBoltCfg cfgType) {
        try {
            final Object value;

            // The setting's code serves as the prefs key, and encodeToCruxPrefs uses the same
            // code, so a write there and a read here for one type hit the same entry.
            final int key = cfgType.getCode();

            switch (cfgType) {
                case AUTO_LAP_MODE:
                case ZOOM_MIN_LEVEL:
                case LED_MODE:
                case LED_MODE_OVERRIDE:
                case GPS_OVERRIDE:
                case BOLT_BATTERY:
                case BOLT_BATTERY_STATUS:
                case RUNNING_MODE:
                case WORKOUT_PAGE_COLOR_MODE:
                case BUTTON_SQUEEZE_CONFIG:
                case FIRST_RUN_STATE:
                case UPGRADE_DOWNLOAD_PERCENT:
                case UPGRADE_STATE:
                case UPGRADE_STATE_ROM:
                case APP_PROFILE:
                case LOG_LEVEL:
                case AUTO_SHUTDOWN_DURATION:
                case BACKLIGHT:
                case BACKLIGHT_DURATION_SEC:
                case THEME_COLOR:
                case BODY_POSITION:
                case WIFI_NW_COUNT:
                case ALARM_NOTIF_TYPE:
                case USER_OUTDOOR_MODE:
                case PMS_SESSION_INDEX:
                    value = cruxPrefs.getUint8(key);
                    break;

                case RACE_LENGTH:
                case WORKOUT_TYPE:
                case POOL_LENGTH_CM:
                case TRACK_LENGTH:
                case SCHEDULED_DND_START_TIME_MIN:
                case SCHEDULED_DND_END_TIME_MIN:
                case AUTO_LAP_DIST:
                case AUTO_LAP_TIME:
                case PROFILE_ID_NEXT:
                case PROFILE_ID:
                    value = cruxPrefs.getUint16(key);
                    break;

                case PROFILE_IDS:
                    Collection<Integer> profileIds = cruxPrefs.getUint16List(key);
                    // The copy into an ArrayList makes the value fit the List<Integer> casts in
                    // both encoders; a missing list stays null instead of failing in the ArrayList
                    // constructor.
                    value = profileIds != null ? new ArrayList<>(profileIds) : null;
                    break;

                case BOLTAPP_VERSION:
                case PROFILE_NAME:
                case SPECIALIZED_AUTH_KEY:
                case SPECIALIZED_STAGING_URL:
                case RELEASE_CHANNEL:
                case SERIAL_NUMBER:
                    value = cruxPrefs.getStr(key);
                    break;

                case AUTO_PAUSE_SPEED:
                    value = cruxPrefs.getFloat(key);
                    break;

                case ALERT_PHONE:
                case ALERT_EMAIL:
                case ALERT_MSG:

                case TOP_LED_NOTIF:
                case TOP_LED_NAV:
                case TOP_LED_WORKOUT:

                case BUZZ_NOTIF:
                case BUZZ_WORKOUT:
                case BUZZ_NAV:
                case BUZZ_MARIO:

                case AUTO_UPDATE:

                case MUTE:

                case FOLLOW_WITH_HEADING:

                case INCLUDE_ZERO_IN_AVG_POWER:
                case INCLUDE_ZERO_IN_AVG_CADENCE:

                case GPS_POS_ASSIST_VALID:
                case GPS_POS_ASSIST_DATA_REQ:

                case KICKR_MODE_OVERRIDE_ALLOWED:
                case ENABLE_OPTICAL_HR:
                case AUTO_SET_ENABLED:

                case PLANS_NOTIF_ON_OTHER_PAGES:
                case PLANS_BUZZER:
                case PLANS_LEDS:
                case PLAN_AUTO_LAP_ON_INTERVAL:
                case SEGMENTS_DURING_PLAN:
                case AUTO_REROUTE:

                case SEGMENTS_MUTED:
                case SEGMENTS_LEDS:

                case SEGMENTS_NOTIF_ON_OTHER_PAGES:

                case AUTO_UPLOAD_ENABLED:

                case SEGMENTS_AUTO_PAGE_CHANGE:

                case SEGMENTS_ENABLED:

                case BOLTAPP_WSM_MULTISPORT_ENABLED:
                case CUSTOM_ALERTS_ENABLED:
                case CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:

                case DISPLAY_CFG_HIDE_TITLES:
                case WORK_REST_AUTO_LAP_ON_INTERVAL:
                    value = cruxPrefs.getBool(key);
                    break;

                case LAST_INTERACTION_TIME_SEC:
                    value = cruxPrefs.getTimeInstant(key);
                    break;

                case DND_INTERVAL:
                    value = cruxPrefs.getTimePeriod(key);
                    break;

                case DND_END_TIME:
                    value = cruxPrefs.getTimeInstant(key);
                    break;

                case PAGE_DEFN:
                case WATCHFACE_CFG:
                case DISPLAY_CFG:
                case RADAR_CFG:
                case PMS_CFG:
                case ENABLED_CLM_TYPES:

                case SOUNDS_MASK:
                case LEDS_MASK:
                case VIBRATIONS_MASK:
                case DND_MASK:
                case _247_MASK:

                case WORK_REST_CFG:
                case PLAN_SYNC_STATUS:

                case RACE_RUNNING_CFG:

                    value = cruxPrefs.getBytes(key);
                    break;
                default:
                    // A type with none of the cases above is reported through Log.assert_ and
                    // yields null, so a new BBoltCfg constant needs a case here and in the other
                    // three switches.
                    Log.assert_(cfgType);
                    value = null;
                    break;
            }

            return value;
        } catch (Exception e) {
            // Any failure, such as a getter throwing, is logged and turned into a null result
            // rather than passed on.
            Log.e(TAG, "decodeFromCruxPrefs Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reading starts at the one-byte setting code, so if the bytes came from encodeReqRsp, the
     * leading 1 that method writes must already have been read off the decoder. The result is null
     * for an unknown code or any exception, a packet with a null value when nothing follows the
     * code, and otherwise a packet holding the value read in the type's kind.
     */
    public static BBoltCfgPacket decodeReqRspV1(Decoder decoder) {
        try {
            final int cfgTypeCode = decoder.uint8();
            final BoltCfg.BBoltCfg cfgType = BoltCfg.BBoltCfg.fromCode(cfgTypeCode);
            // The message is rejected here before any value bytes are read.
            if (cfgType == null) {
                Log.e(TAG, "decodeReqRsp failed to decode boltCfgCode", cfgTypeCode);
                return null;
            }

            final int remaining = decoder.remaining();
            // A message holding only the code, with remaining 0, skips the switch and yields a
            // packet with a null value below. Bytes left over after a fixed-size value are not
            // checked here.
            if (remaining > 0) {
                final Object value;

                switch (cfgType) {
                    case AUTO_LAP_MODE:
                    case ZOOM_MIN_LEVEL:
                    case LED_MODE:
                    case LED_MODE_OVERRIDE:
                    case GPS_OVERRIDE:
                    case BOLT_BATTERY:
                    case BOLT_BATTERY_STATUS:
                    case RUNNING_MODE:
                    case WORKOUT_PAGE_COLOR_MODE:
                    case BUTTON_SQUEEZE_CONFIG:
                    case FIRST_RUN_STATE:
                    case UPGRADE_DOWNLOAD_PERCENT:
                    case UPGRADE_STATE:
                    case UPGRADE_STATE_ROM:
                    case APP_PROFILE:
                    case LOG_LEVEL:
                    case AUTO_SHUTDOWN_DURATION:
                    case BACKLIGHT:
                    case BACKLIGHT_DURATION_SEC:
                    case THEME_COLOR:
                    case BODY_POSITION:
                    case WIFI_NW_COUNT:
                    case ALARM_NOTIF_TYPE:
                    case USER_OUTDOOR_MODE:
                    case PMS_SESSION_INDEX:
                        // The int from uint8 is autoboxed to Integer, which is what the (int)
                        // casts in both encoders unbox.
                        value = decoder.uint8();
                        break;

                    case RACE_LENGTH:
                    case WORKOUT_TYPE:
                    case POOL_LENGTH_CM:
                    case TRACK_LENGTH:
                    case SCHEDULED_DND_START_TIME_MIN:
                    case SCHEDULED_DND_END_TIME_MIN:
                    case AUTO_LAP_DIST:
                    case AUTO_LAP_TIME:
                    case PROFILE_ID_NEXT:
                    case PROFILE_ID:
                        value = decoder.uint16();
                        break;

                    case PROFILE_IDS:
                        // Wrapped in a new ArrayList so the value has the same type
                        // decodeFromCruxPrefs returns.
                        value = new ArrayList<>(decoder.uint16_listWithLen());
                        break;

                    case BOLTAPP_VERSION:
                    case PROFILE_NAME:
                    case SPECIALIZED_AUTH_KEY:
                    case SPECIALIZED_STAGING_URL:
                    case RELEASE_CHANNEL:
                    case SERIAL_NUMBER:
                        value = decoder.stringWithLen();
                        break;

                    case AUTO_PAUSE_SPEED:
                        // Boxed to Float; encodeReqRsp's (float) cast accepts only a Float, not a
                        // Double.
                        value = decoder.float4();
                        break;

                    case ALERT_PHONE:
                    case ALERT_EMAIL:
                    case ALERT_MSG:

                    case TOP_LED_NOTIF:
                    case TOP_LED_NAV:
                    case TOP_LED_WORKOUT:

                    case BUZZ_NOTIF:
                    case BUZZ_WORKOUT:
                    case BUZZ_NAV:
                    case BUZZ_MARIO:

                    case AUTO_UPDATE:

                    case MUTE:

                    case FOLLOW_WITH_HEADING:

                    case INCLUDE_ZERO_IN_AVG_POWER:
                    case INCLUDE_ZERO_IN_AVG_CADENCE:

                    case GPS_POS_ASSIST_VALID:
                    case GPS_POS_ASSIST_DATA_REQ:

                    case KICKR_MODE_OVERRIDE_ALLOWED:
                    case ENABLE_OPTICAL_HR:
                    case AUTO_SET_ENABLED:

                    case PLANS_NOTIF_ON_OTHER_PAGES:
                    case PLANS_BUZZER:
                    case PLANS_LEDS:
                    case PLAN_AUTO_LAP_ON_INTERVAL:
                    case SEGMENTS_DURING_PLAN:
                    case AUTO_REROUTE:

                    case SEGMENTS_MUTED:
                    case SEGMENTS_LEDS:

                    case SEGMENTS_NOTIF_ON_OTHER_PAGES:

                    case AUTO_UPLOAD_ENABLED:

                    case SEGMENTS_AUTO_PAGE_CHANGE:

                    case SEGMENTS_ENABLED:

                    case BOLTAPP_WSM_MULTISPORT_ENABLED:
                    case CUSTOM_ALERTS_ENABLED:
                    case CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:

                    case DISPLAY_CFG_HIDE_TITLES:
                    case WORK_REST_AUTO_LAP_ON_INTERVAL:
                        value = decoder.bool();
                        break;

                    case LAST_INTERACTION_TIME_SEC:
                        value = decoder.timeInstantSec32();
                        break;

                    case DND_INTERVAL:
                        // Read with timePeriodSec24, matching the timePeriodSec24 write for this
                        // type in encodeReqRsp.
                        value = decoder.timePeriodSec24();
                        break;

                    case DND_END_TIME:
                        // This uses the same 32-bit seconds instant read as
                        // LAST_INTERACTION_TIME_SEC, and the other three switches pair these two
                        // types the same way.
                        value = decoder.timeInstantSec32();
                        break;

                    case PAGE_DEFN:
                    case WATCHFACE_CFG:
                    case DISPLAY_CFG:
                    case RADAR_CFG:
                    case PMS_CFG:
                    case ENABLED_CLM_TYPES:

                    case SOUNDS_MASK:
                    case LEDS_MASK:
                    case VIBRATIONS_MASK:
                    case DND_MASK:
                    case _247_MASK:

                    case WORK_REST_CFG:
                    case PLAN_SYNC_STATUS:

                    case RACE_RUNNING_CFG:

                        // Blob types take every byte after the code, so their length comes from
                        // the message length rather than from a prefix. For example, five bytes
                        // after the code give a 5-byte array.
                        value = decoder.bytes(decoder.remaining());
                        break;

                    default:
                        // Known types without a case get a null value, the same result as a
                        // message that holds only the code.
                        value = null;
                        break;
                }

                return new BBoltCfgPacket(cfgType, value);
            }

            return new BBoltCfgPacket(cfgType, null);
        } catch (Exception e) {
            // Any exception thrown while reading is logged and reported as null, the same as an
            // unknown code.
            Log.e(TAG, "decodeReqRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the byte form: a leading 1, the setting's one-byte code, then the value in the kind
     * that decodeReqRspV1 reads for that type. A null value stops after the two header bytes,
     * giving [1, code]. Otherwise the Object is cast to that kind, so an Integer passed for a
     * float type, or a Long for an Integer type, throws ClassCastException to the caller, because
     * nothing is caught here.
     */
    public static byte[] encodeReqRsp(BoltCfg.BBoltCfg cfgType, Object value) {
        final Encoder encoder = new Encoder();

        encoder.uint8(1);
        encoder.uint8(cfgType.getCode());

        if (value == null) {
            return encoder.toByteArray();
        }

        switch (cfgType) {
            case AUTO_LAP_MODE:
            case ZOOM_MIN_LEVEL:
            case LED_MODE:
            case LED_MODE_OVERRIDE:
            case GPS_OVERRIDE:
            case BOLT_BATTERY:
            case BOLT_BATTERY_STATUS:
            case RUNNING_MODE:
            case WORKOUT_PAGE_COLOR_MODE:
            case FIRST_RUN_STATE:
            case BUTTON_SQUEEZE_CONFIG:
            case UPGRADE_DOWNLOAD_PERCENT:
            case UPGRADE_STATE:
            case UPGRADE_STATE_ROM:
            case APP_PROFILE:
            case LOG_LEVEL:
            case AUTO_SHUTDOWN_DURATION:
            case BACKLIGHT:
            case BACKLIGHT_DURATION_SEC:
            case THEME_COLOR:
            case BODY_POSITION:
            case WIFI_NW_COUNT:
            case ALARM_NOTIF_TYPE:
            case USER_OUTDOOR_MODE:
            case PMS_SESSION_INDEX:
                // Casting an Object to int needs an Integer; both decoders produce Integer for
                // this group.
                encoder.uint8((int) value);
                break;

            case RACE_LENGTH:
            case WORKOUT_TYPE:
            case POOL_LENGTH_CM:
            case TRACK_LENGTH:
            case SCHEDULED_DND_START_TIME_MIN:
            case SCHEDULED_DND_END_TIME_MIN:
            case AUTO_LAP_DIST:
            case AUTO_LAP_TIME:
            case PROFILE_ID_NEXT:
            case PROFILE_ID:
                encoder.uint16((int) value);
                break;
            case PROFILE_IDS:
                // This cast is unchecked, so the element types are not verified here; an ArrayList
                // from either decoder fits.
                encoder.uint16_listWithLen((List<Integer>) value);
                break;

            case BOLTAPP_VERSION:
            case PROFILE_NAME:
            case SPECIALIZED_AUTH_KEY:
            case SPECIALIZED_STAGING_URL:
            case RELEASE_CHANNEL:
            case SERIAL_NUMBER:
                encoder.stringWithLen((String) value);
                break;

            case AUTO_PAUSE_SPEED:
                encoder.float4((float) value);
                break;

            case ALERT_PHONE:
            case ALERT_EMAIL:
            case ALERT_MSG:

            case TOP_LED_NOTIF:
            case TOP_LED_NAV:
            case TOP_LED_WORKOUT:

            case BUZZ_NOTIF:
            case BUZZ_WORKOUT:
            case BUZZ_NAV:
            case BUZZ_MARIO:

            case AUTO_UPDATE:

            case MUTE:

            case FOLLOW_WITH_HEADING:

            case INCLUDE_ZERO_IN_AVG_POWER:
            case INCLUDE_ZERO_IN_AVG_CADENCE:

            case GPS_POS_ASSIST_VALID:
            case GPS_POS_ASSIST_DATA_REQ:

            case KICKR_MODE_OVERRIDE_ALLOWED:
            case ENABLE_OPTICAL_HR:
            case AUTO_SET_ENABLED:

            case PLANS_NOTIF_ON_OTHER_PAGES:
            case PLANS_BUZZER:
            case PLANS_LEDS:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case SEGMENTS_DURING_PLAN:
            case AUTO_REROUTE:

            case SEGMENTS_MUTED:
            case SEGMENTS_LEDS:

            case SEGMENTS_NOTIF_ON_OTHER_PAGES:

            case AUTO_UPLOAD_ENABLED:

            case SEGMENTS_AUTO_PAGE_CHANGE:

            case SEGMENTS_ENABLED:

            case BOLTAPP_WSM_MULTISPORT_ENABLED:
            case CUSTOM_ALERTS_ENABLED:
            case CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:

            case DISPLAY_CFG_HIDE_TITLES:
            case WORK_REST_AUTO_LAP_ON_INTERVAL:

                encoder.bool((boolean) value);
                break;

            case LAST_INTERACTION_TIME_SEC:
                encoder.timeInstantSec32((TimeInstant) value);
                break;

            case DND_INTERVAL:
                encoder.timePeriodSec24((TimePeriod) value);
                break;

            case DND_END_TIME:
                encoder.timeInstantSec32((TimeInstant) value);
                break;

            case PAGE_DEFN:
            case WATCHFACE_CFG:
            case DISPLAY_CFG:
            case RADAR_CFG:
            case PMS_CFG:
            case ENABLED_CLM_TYPES:

            case SOUNDS_MASK:
            case LEDS_MASK:
            case VIBRATIONS_MASK:
            case DND_MASK:
            case _247_MASK:

            case WORK_REST_CFG:
            case PLAN_SYNC_STATUS:

            case RACE_RUNNING_CFG:

                // decodeReqRspV1 reads a blob as every byte after the code, so nothing may follow
                // the blob in the message.
                encoder.bytes((byte[]) value);
                break;

            default:
                // Types with no case write only the header, so their output matches the form for a
                // null value.
                break;
        }

        return encoder.toByteArray();
    }

    /**
     * The counterpart of decodeFromCruxPrefs: it stores the value under the setting's code with
     * the prefs setter for its kind. Nothing is caught, so a null value for an int, float or
     * boolean type throws NullPointerException on unboxing, and a value of the wrong boxed type
     * throws ClassCastException.
     */
    public static void encodeToCruxPrefs(CruxPrefs cruxPrefs, BoltCfg.BBoltCfg cfgType, Object value) {
        final int key = cfgType.getCode();

        switch (cfgType) {
            case AUTO_LAP_MODE:
            case ZOOM_MIN_LEVEL:
            case LED_MODE:
            case LED_MODE_OVERRIDE:
            case GPS_OVERRIDE:
            case BOLT_BATTERY:
            case BOLT_BATTERY_STATUS:
            case RUNNING_MODE:
            case WORKOUT_PAGE_COLOR_MODE:
            case BUTTON_SQUEEZE_CONFIG:
            case FIRST_RUN_STATE:
            case UPGRADE_DOWNLOAD_PERCENT:
            case UPGRADE_STATE:
            case UPGRADE_STATE_ROM:
            case APP_PROFILE:
            case LOG_LEVEL:
            case AUTO_SHUTDOWN_DURATION:
            case BACKLIGHT:
            case BACKLIGHT_DURATION_SEC:
            case THEME_COLOR:
            case BODY_POSITION:
            case WIFI_NW_COUNT:
            case ALARM_NOTIF_TYPE:
            case USER_OUTDOOR_MODE:
            case PMS_SESSION_INDEX:
                cruxPrefs.putInt8(key, (int) value);
                break;

            case RACE_LENGTH:
            case WORKOUT_TYPE:
            case POOL_LENGTH_CM:
            case TRACK_LENGTH:
            case SCHEDULED_DND_START_TIME_MIN:
            case SCHEDULED_DND_END_TIME_MIN:
            case AUTO_LAP_DIST:
            case AUTO_LAP_TIME:
            case PROFILE_ID_NEXT:
            case PROFILE_ID:
                cruxPrefs.putInt16(key, (int) value);
                break;
            case PROFILE_IDS:
                // This cast is unchecked; either decoder's ArrayList of Integer satisfies it.
                cruxPrefs.putUint16List(key, (List<Integer>) value);
                break;

            case BOLTAPP_VERSION:
            case PROFILE_NAME:
            case SPECIALIZED_AUTH_KEY:
            case SPECIALIZED_STAGING_URL:
            case SERIAL_NUMBER:
            case RELEASE_CHANNEL:
                cruxPrefs.putStr(key, (String) value);
                break;

            case AUTO_PAUSE_SPEED:
                // A Float is required here; both decoders produce a Float for AUTO_PAUSE_SPEED.
                cruxPrefs.putFloat(key, (float) value);
                break;

            case ALERT_PHONE:
            case ALERT_EMAIL:
            case ALERT_MSG:

            case TOP_LED_NOTIF:
            case TOP_LED_NAV:
            case TOP_LED_WORKOUT:

            case BUZZ_NOTIF:
            case BUZZ_WORKOUT:
            case BUZZ_NAV:
            case BUZZ_MARIO:

            case AUTO_UPDATE:

            case MUTE:

            case FOLLOW_WITH_HEADING:

            case INCLUDE_ZERO_IN_AVG_POWER:
            case INCLUDE_ZERO_IN_AVG_CADENCE:

            case GPS_POS_ASSIST_VALID:
            case GPS_POS_ASSIST_DATA_REQ:

            case KICKR_MODE_OVERRIDE_ALLOWED:
            case ENABLE_OPTICAL_HR:
            case AUTO_SET_ENABLED:

            case PLANS_NOTIF_ON_OTHER_PAGES:
            case PLANS_BUZZER:
            case PLANS_LEDS:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case SEGMENTS_DURING_PLAN:
            case AUTO_REROUTE:

            case SEGMENTS_MUTED:
            case SEGMENTS_LEDS:

            case SEGMENTS_NOTIF_ON_OTHER_PAGES:

            case AUTO_UPLOAD_ENABLED:

            case SEGMENTS_AUTO_PAGE_CHANGE:

            case SEGMENTS_ENABLED:

            case BOLTAPP_WSM_MULTISPORT_ENABLED:
            case CUSTOM_ALERTS_ENABLED:
            case CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED:

            case DISPLAY_CFG_HIDE_TITLES:
            case WORK_REST_AUTO_LAP_ON_INTERVAL:

                cruxPrefs.putBool(key, (boolean) value);
                break;

            case LAST_INTERACTION_TIME_SEC:
                cruxPrefs.putTimeInstant(key, (TimeInstant) value);
                break;

            case DND_INTERVAL:
                cruxPrefs.putTimePeriod(key, (TimePeriod) value);
                break;

            case DND_END_TIME:
                cruxPrefs.putTimeInstant(key, (TimeInstant) value);
                break;

            case PAGE_DEFN:
            case WATCHFACE_CFG:
            case DISPLAY_CFG:
            case RADAR_CFG:
            case PMS_CFG:
            case ENABLED_CLM_TYPES:

            case SOUNDS_MASK:
            case LEDS_MASK:
            case VIBRATIONS_MASK:
            case DND_MASK:
            case _247_MASK:

            case WORK_REST_CFG:
            case PLAN_SYNC_STATUS:

            case RACE_RUNNING_CFG:

                // The same types are stored as raw byte arrays here and read back with getBytes in
                // decodeFromCruxPrefs.
                cruxPrefs.putBytes(key, (byte[]) value);
                break;

            default:
                // A type with no case is only reported, and nothing is stored for it.
                Log.assert_(cfgType);
                break;
        }
    }

}
