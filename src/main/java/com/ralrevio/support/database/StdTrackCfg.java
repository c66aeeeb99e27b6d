/*
 * Connects the Crux track engine's configuration callbacks to the app's stored settings and device
 * information. An anonymous CruxTrackCfg subclass answers numeric, pointer and string get and set
 * requests, each keyed by an integer id (profile or sensor) and an integer cfgType. It answers by
 * reading from or writing to StdCfgManager, StdDeviceIdManager, StdFileManager and the JVM default
 * time zone. Each callback sorts every known cfgType into one of three kinds; a request of the
 * wrong kind is logged as an error and ends at Log.assert_ with a neutral return. onCfgChanged and
 * onSensorCfgChanged clear the matching cached value on that same instance, using the same cfgType
 * numbers as the getters.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltPmsCfg;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.track.CruxTrackCfg.CruxTrackCfgType;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;
import java.util.TimeZone;

/**
 * Provides access to all Crux CruxTrackCfgType.
 */
public class StdTrackCfg {

    private static final String TAG = "StdTrackCfg";

    /**
     * The one CruxTrackCfg instance handed out by getCruxTrackCfg and cleared by the two change
     * handlers. The cfgType numbers cleared in onCfgChanged and onSensorCfgChanged must match the
     * case labels in these overrides, or a changed setting leaves its old entry in place.
     */
    private final CruxTrackCfg mCruxTrackCfg = new CruxTrackCfg() {
        // Returns a numeric setting as a float. Booleans become 1.0 or 0.0, distances become
        // metres, times become seconds, and counts and codes are widened to float. Numeric types
        // with no backing setting return a fixed value with a warning. String and pointer types,
        // like any unlisted cfgType, reach Log.assert_ and return Float.MAX_VALUE.
        @Override
        public float onGetValueNum(int id, int cfgType) {
            final StdCfgManager cfgManager = StdCfgManager.get();

            // The same id is read both as a sensor id (unchanged) and as a profile id (0 becomes
            // null). Both are computed up front, and each case uses only the one it needs.
            final int sensorId = getSensorId(id);
            final Integer profileId = getProfileId(id);

            // Zone ceilings default to 0xFFFF when the zone is not defined
            switch (cfgType) {
                // Cases 0 and 1 come straight from user settings; weight is cast to float from the
                // type getUserWeightKg returns.
                case 0:
                    return cfgManager.getUserFtp();
                case 1:
                    return (float) cfgManager.getUserWeightKg();
                case 2:
                    // Cases 2 to 8 are power zone ceilings at array indices 0 to 6. The length
                    // check makes a missing zone return 65535.0: a user with 3 defined zones gets
                    // real ceilings for cases 2, 3 and 4 and 65535.0 for cases 5 to 8.
                    ZoneTracker.ZoneDef[] userPwrZoneDefs2 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs2.length > 0 ? (float) userPwrZoneDefs2[0].getCeil() : 0xFFFF;
                case 3:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs3 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs3.length > 1 ? (float) userPwrZoneDefs3[1].getCeil() : 0xFFFF;
                case 4:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs4 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs4.length > 2 ? (float) userPwrZoneDefs4[2].getCeil() : 0xFFFF;
                case 5:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs5 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs5.length > 3 ? (float) userPwrZoneDefs5[3].getCeil() : 0xFFFF;
                case 6:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs6 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs6.length > 4 ? (float) userPwrZoneDefs6[4].getCeil() : 0xFFFF;
                case 7:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs7 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs7.length > 5 ? (float) userPwrZoneDefs7[5].getCeil() : 0xFFFF;
                case 8:
                    ZoneTracker.ZoneDef[] userPwrZoneDefs8 = cfgManager.getUserPwrZoneDefs();
                    return userPwrZoneDefs8.length > 6 ? (float) userPwrZoneDefs8[6].getCeil() : 0xFFFF;
                case 9:
                    // The zone count comes from its own getter, not from the length of the zone
                    // array used above.
                    return cfgManager.getUserPwrZoneCount();
                case 10:
                    // Profile-scoped reads pass the boxed profileId, so an id of 0 reaches the
                    // config manager as null.
                    return cfgManager.getAppAutoLapMode(null, profileId);
                case 11:
                    return cfgManager.getUserHrMax();
                case 12:
                    // The wheel circumference lookup also needs the sensor's product type. If the
                    // sensor is unknown, getProductType logs and falls back to GENERIC_HEARTRATE.
                    return (float) cfgManager.getSensorWheelCircM(null, sensorId, getProductType(id));
                case 13:
                    return cfgManager.isSensorWheelAutoCalibration(null, sensorId) ? 1.0f : 0.0f;
                case 14:
                    // Cases 14 to 17 do the same for heart-rate zone ceilings at indices 0 to 3,
                    // again returning 65535.0 for an index past the end of the array.
                    ZoneTracker.ZoneDef[] userHrZoneDefs1 = cfgManager.getUserHrZoneDefs();
                    return userHrZoneDefs1.length > 0 ? (float) userHrZoneDefs1[0].getCeil() : 0xFFFF;
                case 15:
                    ZoneTracker.ZoneDef[] userHrZoneDefs2 = cfgManager.getUserHrZoneDefs();
                    return userHrZoneDefs2.length > 1 ? (float) userHrZoneDefs2[1].getCeil() : 0xFFFF;
                case 16:
                    ZoneTracker.ZoneDef[] userHrZoneDefs3 = cfgManager.getUserHrZoneDefs();
                    return userHrZoneDefs3.length > 2 ? (float) userHrZoneDefs3[2].getCeil() : 0xFFFF;
                case 17:
                    ZoneTracker.ZoneDef[] userHrZoneDefs4 = cfgManager.getUserHrZoneDefs();
                    return userHrZoneDefs4.length > 3 ? (float) userHrZoneDefs4[3].getCeil() : 0xFFFF;
                case 19:
                    // Case 19 is age in years and case 20 is height in metres; onCfgChanged clears
                    // them on DOB and HEIGHT_CM changes respectively.
                    return cfgManager.getUserAgeYears();
                case 20:
                    return (float) cfgManager.getUserHeight().asM();
                case 21:
                    // Cases 21 and 27 return product-type codes from StdDeviceIdManager rather
                    // than from user settings.
                    return StdDeviceIdManager.get().getCruxWahooProductTypeDevice();
                case 22:
                    return cfgManager.getAppWorkoutType(null, profileId);
                case 24:
                    // Case 24 has no backing setting; it logs a warning and returns the fixed
                    // value 25.0 on every call.
                    Log.w(TAG, "onGetValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                    return 25.0f;
                case 25:
                    return cfgManager.isAppIncludeZerosInAvgCadence(null) ? 1.0f : 0.0f;
                case 26:
                    return cfgManager.isAppIncludeZerosInAvgPower(null) ? 1.0f : 0.0f;
                case 27:
                    return StdDeviceIdManager.get().getCruxWahooProductTypeApp();
                case 29:
                    return cfgManager.isAppAutoPauseEnabled(null, profileId) ? 1.0f : 0.0f;
                case 30:
                    // Read at call time from the JVM default zone, not from StdCfgManager. The
                    // offset in milliseconds is divided down to seconds: UTC+01:00 gives 3600000 /
                    // 1000 = 3600.0, and UTC-05:00 gives -18000.0.
                    TimeZone tz = TimeZone.getDefault();
                    return tz.getOffset(TimeInstant.nowMs()) / 1000.0f; // Allows for daylight savings
                case 31:
                    // Auto-lap distance and time are unwrapped to plain metres and plain seconds
                    // before being narrowed to float.
                    return (float) cfgManager.getAppAutoLapDistance(null, profileId).asM();
                case 32:
                    return (float) cfgManager.getAppAutoLapTime(null, profileId).asSeconds();
                case 33:
                case 43:
                case 45:
                case 46:
                case 59:
                case 60:
                case 62:
                case 64:
                case 70:
                    // These numeric types have no backing setting. They answer 0.0 with only a
                    // warning, unlike the error groups below, which also reach Log.assert_.
                    Log.w(TAG, "onGetValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                    return 0.0f;
                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                    // String and pointer types requested as numbers are caller errors. The break
                    // leaves the switch, so execution reaches Log.assert_ and the Float.MAX_VALUE
                    // return.
                    Log.e(TAG, "onGetValueNum unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                    Log.e(TAG, "onGetValueNum unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 38:
                    // The sensor-scoped values (crank length in metres, CTF offset and slope,
                    // odometer, charge count and location) are read by sensorId. They are the same
                    // values onSensorCfgChanged clears and onSetValueNum writes.
                    return (float) cfgManager.getSensorCrankLength(null, sensorId).asM();
                case 39:
                    return cfgManager.isUserMetric_SpeedDistance() ? 1.0f : 0.0f;
                case 40:
                    return (float) cfgManager.getSensorCtfOffsetHz(null, sensorId);
                case 41:
                    return cfgManager.getSensorOdometerM(null, sensorId);
                case 42:
                    return cfgManager.getSensorChargeCount(null, sensorId);
                case 50:
                    return cfgManager.getUserFirstDayOfWeek();
                case 53:
                    Log.w(TAG, "onGetValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                    // Cases 53, 69, 71 and 72 return fixed numbers. Cases 53 and 71 also log a
                    // warning; 69 and 72 do not.
                    return 255;
                case 54:
                    return cfgManager.getSensorLocation(null, sensorId);
                case 55:
                    return cfgManager.getUserGenderType();
                case 61:
                    return (float) cfgManager.getSensorCtfSlopeNmHz(null, sensorId);
                case 69:
                    return 255.0f;
                case 71:
                    Log.w(TAG, "onGetValueNum not supported num cfgType", CruxTrackCfgType.toString(cfgType));
                    return 280.0f;
                case 72:
                    return 32.0f;
            }
            // Reached by the two error groups above and by any cfgType with no case label.
            Log.assert_(cfgType);
            return Float.MAX_VALUE;
        }

        /**
         * Provides access to the pointer cfg types.
         *
         * @param id      sensor / profile
         * @param cfgType pointer cfg type
         * @return 0 if not supported
         */
        @Override
        protected long onGetValuePtr(int id, int cfgType) {
            // Only case 44 uses the profile id. Cases 48 and 49 pass the raw id to the config
            // manager as the sensor id.
            final StdCfgManager cfgManager = StdCfgManager.get();
            final Integer profileId = getProfileId(id);
            switch (cfgType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                    // Numeric and string types requested as pointers are logged as errors; the
                    // break sends them to Log.assert_, and they return 0.
                    Log.e(TAG, "onGetValuePtr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                    Log.e(TAG, "onGetValuePtr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 37:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                    // These pointer types have no backing object, so they answer 0 with only a
                    // warning.
                    Log.w(TAG, "onGetValuePtr not supported ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    return 0;
                case 44:
                    // A pointer result is the native handle from getCObj. A null config becomes 0,
                    // the same value a caller gets for an unsupported type.
                    CruxBoltPmsCfg appPmsCfg = cfgManager.getAppPmsCfg(null, profileId);
                    return appPmsCfg != null ? appPmsCfg.getCObj() : 0;
                case 48:
                    // Case 48 reads gear config slot 0 and case 49 reads slot 1 for the same
                    // sensor. onSensorCfgChanged clears them on FRONT_GEAR_CFG and REAR_GEAR_CFG
                    // respectively.
                    CruxBikeGearCfg sensorCruxBikeGearCfg0 = cfgManager.getSensorCruxBikeGearCfg(null, id, 0);
                    return sensorCruxBikeGearCfg0 != null ? sensorCruxBikeGearCfg0.getCObj() : 0;
                case 49:
                    CruxBikeGearCfg sensorCruxBikeGearCfg1 = cfgManager.getSensorCruxBikeGearCfg(null, id, 1);
                    return sensorCruxBikeGearCfg1 != null ? sensorCruxBikeGearCfg1.getCObj() : 0;
            }
            // Any unlisted cfgType, and each error group above, ends here with 0.
            Log.assert_(cfgType);
            return 0;
        }

        /**
         * Provides access to the string cfg types.
         *
         * @param id      sensor / profile
         * @param cfgType string cfg type
         * @return null if not supported
         */
        @Override
        protected String onGetValueStr(int id, int cfgType) {
            // Of the string types, only 28, 35 and 65 return a value. The rest either warn and
            // return null or are wrong-kind requests that reach Log.assert_, which also return
            // null.
            switch (cfgType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                    Log.e(TAG, "onGetValueStr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 28:
                    return StdDeviceIdManager.get().getAppToken();
                case 35:
                    // The FIT folder may be null. In that case null is returned without a warning,
                    // the same result as an unsupported type.
                    File fitDirectory = StdFileManager.get().getFitFolder();
                    return fitDirectory != null ? fitDirectory.getPath() : null;
                case 36:
                case 47:
                case 51:
                case 56:
                case 67:
                    Log.w(TAG, "onGetValueStr not supported str cfgType", CruxTrackCfgType.toString(cfgType));
                    return null;
                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                    Log.e(TAG, "onGetValueStr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 65:
                    return StdDeviceIdManager.get().getSerialNumber();
            }
            Log.assert_(cfgType);
            return null;
        }

        // Writes a numeric value from the track engine into sensor settings. Only cases 12, 13,
        // 38, 40, 41, 42, 54 and 61 store anything. Every other numeric type, and every string or
        // pointer type, is logged as an error and reaches Log.assert_.
        @Override
        protected void onSetValueNum(int id, int cfgType, float value) {
            final StdCfgManager cfgManager = StdCfgManager.get();

            // Only the sensor id is computed, because every writable case here is sensor-scoped.
            final int sensorId = getSensorId(id);

            switch (cfgType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 39:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 55:
                case 59:
                case 60:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                    Log.e(TAG, "onSetValueNum unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                    Log.e(TAG, "onSetValueNum unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                    Log.e(TAG, "onSetValueNum unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 12:
                    // The value is stored as metres. The last argument is null, while the read
                    // path for case 12 supplies a product type.
                    cfgManager.setSensorWheelCircM(null, sensorId, value, null);
                    return;
                case 13:
                    // Any positive value enables auto calibration; 0.0 and negative values such as
                    // -1.0 disable it.
                    cfgManager.setSensorWheelAutoCalibration(null, sensorId, (value > 0.0f));
                    return;
                case 38:
                    cfgManager.setSensorCrankLength(null, sensorId, Distance.fromM(value));
                    return;
                case 40:
                    // Integer settings are truncated toward zero by the cast, so 12.9 stores 12
                    // and -0.5 stores 0. The odometer is cast to long, but a float holds whole
                    // numbers exactly only up to 16777216.
                    cfgManager.setSensorCtfOffsetHz(null, sensorId, (int) value);
                    return;
                case 41:
                    cfgManager.setSensorOdometerM(null, sensorId, (long) value);
                    return;
                case 42:
                    cfgManager.setSensorChargeCount(null, sensorId, (int) value);
                    return;
                case 54:
                    cfgManager.setSensorLocation(null, sensorId, (int) value);
                    return;
                case 61:
                    cfgManager.setSensorCtfSlopeNmHz(null, sensorId, value);
                    return;
            }
            Log.assert_(cfgType);
        }

        // Stores a pointer handed over by the engine and returns true only when it was stored.
        // Cases 48 and 49 wrap the pointer in a new CruxBikeGearCfg and save it as gear slot 0 or
        // 1 under the raw id. Other pointer types return false with a warning, and wrong-kind
        // types reach Log.assert_ and return false.
        @Override
        protected boolean onSetValuePtr(int id, int cfgType, long ptr) {
            switch (cfgType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                    Log.e(TAG, "onSetValuePtr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                    Log.e(TAG, "onSetValuePtr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 37:
                case 58:
                case 63:
                case 68:
                    Log.w(TAG, "onSetValuePtr not supported ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    return false;
                case 44:
                case 52:
                case 57:
                    Log.w(TAG, "onSetValuePtr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    return false;
                case 48:
                    CruxBikeGearCfg cruxBikeGearCfg0 = new CruxBikeGearCfg(ptr);
                    StdCfgManager.get().setSensorCruxBikeGearCfg(null, id, 0, cruxBikeGearCfg0);
                    return true;
                case 49:
                    CruxBikeGearCfg cruxBikeGearCfg1 = new CruxBikeGearCfg(ptr);
                    StdCfgManager.get().setSensorCruxBikeGearCfg(null, id, 1, cruxBikeGearCfg1);
                    return true;
            }
            Log.assert_(cfgType);
            return false;
        }

        // No string type is writable. Every listed case logs an error, and every path, listed or
        // not, ends in Log.assert_.
        @Override
        protected void onSetValueStr(int id, int cfgType, String value) {
            switch (cfgType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 50:
                case 53:
                case 54:
                case 55:
                case 59:
                case 60:
                case 61:
                case 62:
                case 64:
                case 69:
                case 70:
                case 71:
                case 72:
                    Log.e(TAG, "onSetValueStr unexpected num cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 28:
                case 35:
                case 36:
                case 47:
                case 51:
                case 56:
                case 65:
                case 67:
                    Log.e(TAG, "onSetValueStr unexpected str cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
                case 37:
                case 44:
                case 48:
                case 49:
                case 52:
                case 57:
                case 58:
                case 63:
                case 68:
                    Log.e(TAG, "onSetValueStr unexpected ptr cfgType", CruxTrackCfgType.toString(cfgType));
                    break;
            }
            Log.assert_(cfgType);
        }
    };

    /**
     * Returns the Crux track configuration.
     */
    public CruxTrackCfg getCruxTrackCfg() {
        // Returns the same instance on every call, so the entries the change handlers clear are
        // the ones this object holds.
        return mCruxTrackCfg;
    }

    /**
     * Invalidate any CruxTrackCfg values that may have changed in the given config category.
     *
     * @param profileId profile id, 0 for none
     */
    public void onCfgChanged(int profileId, StdCfgType cfgType) {
        // Maps each changed setting category to the cfgType number the getters use for it. It
        // clears only that cached entry under profileId. Categories with no case fall to default
        // and clear nothing.
        switch (cfgType) {
            case DOB:
                // Age in years (case 19) is the track value tied to date of birth here.
                mCruxTrackCfg.clearCachedValue(profileId, 19);
                break;
            case HEIGHT_CM:
                mCruxTrackCfg.clearCachedValue(profileId, 20);
                break;
            case WEIGHT_HG:
                // WEIGHT_HG clears 1, the value onGetValueNum answers with getUserWeightKg.
                mCruxTrackCfg.clearCachedValue(profileId, 1);
                break;
            case HR_MAX:
                mCruxTrackCfg.clearCachedValue(profileId, 11);
                break;
            case POWER_FTP:
                mCruxTrackCfg.clearCachedValue(profileId, 0);
                break;
            case PWR_ZONE_COUNT:
                mCruxTrackCfg.clearCachedValue(profileId, 9);
                break;
            case PWR_ZONE_1_CEIL:
                // The seven power zone ceilings map one to one onto cases 2 to 8, and the four
                // heart-rate ceilings onto 14 to 17, in zone order.
                mCruxTrackCfg.clearCachedValue(profileId, 2);
                break;
            case PWR_ZONE_2_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 3);
                break;
            case PWR_ZONE_3_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 4);
                break;
            case PWR_ZONE_4_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 5);
                break;
            case PWR_ZONE_5_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 6);
                break;
            case PWR_ZONE_6_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 7);
                break;
            case PWR_ZONE_7_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 8);
                break;
            case HR_ZONE_1_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 14);
                break;
            case HR_ZONE_2_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 15);
                break;
            case HR_ZONE_3_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 16);
                break;
            case HR_ZONE_4_CEIL:
                mCruxTrackCfg.clearCachedValue(profileId, 17);
                break;
            case AUTO_LAP_MODE:
                mCruxTrackCfg.clearCachedValue(profileId, 10);
                break;
            case AUTO_LAP_DIST:
                mCruxTrackCfg.clearCachedValue(profileId, 31);
                break;
            case AUTO_LAP_TIME:
                mCruxTrackCfg.clearCachedValue(profileId, 32);
                break;
            case AUTO_PAUSE_SPEED:
                // AUTO_PAUSE_SPEED clears 29, the auto-pause enabled flag read in onGetValueNum.
                mCruxTrackCfg.clearCachedValue(profileId, 29);
                break;
            case TIME_ZONE:
                // Case 30 is computed from the default time zone at read time, so only its cached
                // entry needs clearing.
                mCruxTrackCfg.clearCachedValue(profileId, 30);
                break;
            case GENDER:
                mCruxTrackCfg.clearCachedValue(profileId, 55);
                break;
            case FIRST_DAY_OF_WEEK:
                mCruxTrackCfg.clearCachedValue(profileId, 50);
                break;
            case METRIC_SPEED_DISTANCE:
                mCruxTrackCfg.clearCachedValue(profileId, 39);
                break;
            case PMS_SESSION_INDEX:
            case PROFILE_ID:
                // A profile change can alter any profile value, so invalidate them all
                mCruxTrackCfg.clearAllAppProfileValues();
                // Besides the profile-wide clear, 44 (the PMS config pointer read by profile) is
                // cleared explicitly for the given profileId.
                mCruxTrackCfg.clearCachedValue(profileId, 44);
                break;
            case CALIBRATION_RUN:
                // 37, 63 and 68 are pointer types that the getters here report as unsupported, yet
                // their cached entries are still cleared on change.
                mCruxTrackCfg.clearCachedValue(profileId, 37);
                break;
            case PMS_CFG:
                mCruxTrackCfg.clearCachedValue(profileId, 44);
                break;
            case WORK_REST_CFG:
                mCruxTrackCfg.clearCachedValue(profileId, 63);
                break;
            case RACE_RUNNING_CFG:
                mCruxTrackCfg.clearCachedValue(profileId, 68);
                break;
            default:
                break;
        }
    }

    /**
     * Invalidate any CruxTrackCfg values that may have changed in the given config category.
     *
     * @param sensorId -- as per StdSensor.id
     */
    public void onSensorCfgChanged(int sensorId, StdSensorCfgType cfgType) {
        // Uses the same pattern as onCfgChanged, keyed by sensorId. The listed no-op categories
        // map to no track value. Any other category reaches Log.assert_, so each new
        // StdSensorCfgType needs a case here.
        switch (cfgType) {
            case CHARGE_COUNT:
                mCruxTrackCfg.clearCachedValue(sensorId, 42);
                break;
            case CTF_OFFSET_HZ:
                mCruxTrackCfg.clearCachedValue(sensorId, 40);
                break;
            case ODOMETER_M:
                mCruxTrackCfg.clearCachedValue(sensorId, 41);
                break;
            case CTF_SLOPE_NM_HZ:
                mCruxTrackCfg.clearCachedValue(sensorId, 61);
                break;
            case SENSOR_LOCATION:
                mCruxTrackCfg.clearCachedValue(sensorId, 54);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                mCruxTrackCfg.clearCachedValue(sensorId, 13);
                break;
            case WHEEL_CIRC_MM:
                mCruxTrackCfg.clearCachedValue(sensorId, 12);
                break;
            case CRANK_LENGTH_M:
                mCruxTrackCfg.clearCachedValue(sensorId, 38);
                break;
            case FRONT_GEAR_CFG:
                // The front gear config maps to pointer type 48 (slot 0) and the rear gear config
                // to 49 (slot 1), matching the reads in onGetValuePtr.
                mCruxTrackCfg.clearCachedValue(sensorId, 48);
                break;
            case REAR_GEAR_CFG:
                mCruxTrackCfg.clearCachedValue(sensorId, 49);
                break;
            case CLOUD_DEVICE_ID:
            case ENABLED_CLM_TYPES:
            case DISPLAY_NAME:
            case HAS_CLIMB:
            case HAS_DIRCON:
                break;
            default:
                Log.assert_(cfgType);
                break;
        }
    }

    /**
     * Looks up the sensor through StdSensorManager by id. An unknown id logs a warning and returns
     * GENERIC_HEARTRATE instead of null, which is what the case 12 wheel lookup receives.
     */
    protected ProductType getProductType(int sensorId) {
        final StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
        if (sensor != null) {
            return sensor.getProductType();
        }
        Log.w(TAG, "getProductType using a default GENERIC_HEARTRATE for sensorId=", sensorId);
        return ProductType.GENERIC_HEARTRATE;
    }

    // An id of 0 means no profile
    private static Integer getProfileId(int id) {
        // Returned boxed so that 0 can become null. Any other value, negatives included, passes
        // through unchanged; for example, 3 becomes Integer 3.
        return id == 0 ? null : id;
    }

    /**
     * Identity mapping: the callback id is used unchanged as the sensor id.
     */
    private int getSensorId(int id) {
        return id;
    }

}
