package com.ralrevio.support.database;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRiderProfile;

import java.util.Locale;

/**
 * Default values for various config values.
 */
public class StdCfgDefaults {

    /**
     * Used when age not set.
     */
    static final int DEFAULT_AGE_YRS = 25;

    /**
     * Used when weight not set.
     */
    static final int DEFAULT_WEIGHT_KG = 75;

    /**
     * Used when height not set.
     */
    static final int DEFAULT_HEIGHT_CM = 180;

    /**
     * Used when lifestyle not set.
     */
    static final int DEFAULT_LIFESTYLE = 1;

    /**
     * Used when metric not set.
     */
    static final boolean DEFAULT_METRIC = false;

    /**
     * Default odometer value.
     */
    static final long DEFAULT_ODOMETER_M = 4294967295L;

    /**
     * Used when FTP not set.
     */
    static final int DEFAULT_POWER_FTP = 200;

    /**
     * Used when number of power zones not set.
     */
    static final int DEFAULT_PWR_ZONE_COUNT = 6;

    /**
     * Power zone ceiling defaults.
     */
    static final int[] DEFAULT_PWR_ZONE_CEILS_WATTS = new int[]{112, 152, 182, 212, 242, 262, 282};

    /**
     * Used when resting HR not set.
     */
    static final int DEFAULT_HR_RESTING = 60;

    /**
     * Speed zone ceiling defaults.
     */
    static final float[] DEFAULT_SPD_ZONE_CEILS_MPS = new float[]{5, 10, 15, 20};

    /**
     * Auto pause speed defaults for bike ride workouts.
     */
    static final float DEFAULT_ENABLED_AUTO_PAUSE_SPEED_BIKE_MPS = (float) Speed.kph_to_mps(3.0);

    /**
     * Default critical power for running plans
     */
    static final int DEFAULT_RUN_CRITICAL_POWER = 280;

    /**
     * Auto pause speed defaults for non bike ride workouts
     */
    static final float DEFAULT_ENABLED_AUTO_PAUSE_SPEED_MPS = (float) Speed.kph_to_mps(4.0);

    /**
     * All auto activity upload switches ON by default.
     */
    static final byte[] DEFAULT_AUTO_UPLOAD_MASK = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * All CLM service types DISABLED by default.
     */
    static final byte[] DEFAULT_ENABLED_CLM_TYPES = new byte[]{(byte) 0x00, (byte) 0x00};

    /**
     * Default KICKR SNAP wheel circumference.
     */
    public static final double DEFAULT_KICKR_SNAP_WHEEL_CIRC_M = 2.075;

    /**
     * Default wheel circumference.
     */
    public static final double DEFAULT_WHEEL_CIRC_M = 2.07;

    /**
     * Min wheel circumference.
     */
    public static final double DEFAULT_WHEEL_CIRC_MIN_M = 0;

    /**
     * Max wheel circumference.
     */
    public static final double DEFAULT_WHEEL_CIRC_MAX_M = 2.75;

    /**
     * Default countdown before a workout starts.
     */
    public static final int DEFAULT_WORKOUT_START_COUNTDOWN_SEC = 5;

    /**
     * Custom alerts are enabled by default.
     */
    static final boolean DEFAULT_CUSTOM_ALERTS_ENABLED = true;

    /**
     * Default language.
     */
    protected static final Locale DEFAULT_LANGUAGE = LocaleUtils.US;

    /**
     * Shared zero-length fallback for encoded defaults, so DEFAULT_RADAR_CFG and
     * DEFAULT_RIDER_PROFILE_INDOOR are never null.
     */
    protected static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Zero-length by default. Unlike the radar and rider profile defaults, no encoder is involved.
     */
    static final byte[] DEFAULT_PMS_CFG = new byte[0];

    static final byte[] DEFAULT_CALIBRATION_RUN = new byte[0];

    /**
     * Blank final, assigned exactly once in the static block below from a default-constructed
     * CruxBoltRadarCfg.
     */
    static final byte[] DEFAULT_RADAR_CFG;

    /**
     * Blank final, assigned in the static block from a default-constructed CruxBoltRiderProfile.
     */
    static final byte[] DEFAULT_RIDER_PROFILE_INDOOR;

    /**
     * Default workout type.
     */
    static final int DEFAULT_WORKOUT_TYPE = 0;

    static {
        // Fall back to an empty array when encoding fails
        byte[] radarCfg = new CruxBoltRadarCfg().encode();
        DEFAULT_RADAR_CFG = radarCfg == null ? EMPTY_BYTE_ARRAY : radarCfg;

        // The rider profile gets the same null fallback. Both encodes run only once, when
        // StdCfgDefaults is first loaded.
        byte[] riderProfile = new CruxBoltRiderProfile().encode();
        DEFAULT_RIDER_PROFILE_INDOOR = riderProfile == null ? EMPTY_BYTE_ARRAY : riderProfile;
    }
}
