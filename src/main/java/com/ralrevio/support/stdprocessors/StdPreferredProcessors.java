/*
 * Keeps, for each group of related data types, the registered processor currently chosen to supply
 * that group's data. Processors are added and removed under one lock object, and each change marks
 * the choice as stale. onPoll rebuilds the group-to-processor map when it is marked stale or when
 * the uptime is a multiple of 10, running a per-group search over the registered list. Lookups map
 * a CruxDataType to its group and read that map, so they return null until a refresh has picked a
 * processor for the group. The search ranks processors by the state of their values, and list
 * order breaks ties, so registration order matters.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.EnumMap;
import java.util.Map;

/**
 * Responsible for determining the best available processor for each StdDataGroup from the registered
 * {@link StdProcessor}s.
 */
public class StdPreferredProcessors extends StdManager {

    /**
     * Used as the log tag and also to build the config file names that switch on verbose search
     * logging for power, cadence and speed.
     */
    private static final String TAG = "StdPreferredProcessors";

    /**
     * Filled lazily by get() from StdApp and then reused.
     */
    private static StdPreferredProcessors sInstance;

    /**
     * Each group gets at most one preferred processor. The constructor argument is the data type
     * that the default search probes to judge a processor.
     */
    private enum StdDataGroup {

        ACCEL(CruxDataType.ACCEL_X),
        CADENCE(CruxDataType.CADENCE),
        CADENCE_BIKE(CruxDataType.CADENCE_BIKE),
        CADENCE_RUN(CruxDataType.CADENCE_RUN),
        CALORIES(CruxDataType.CALORIE_RATE),
        CALORIES_PWR(CruxDataType.CALORIE_RATE_PWR),
        CALORIES_HR(CruxDataType.CALORIE_RATE_HR),
        ELEVATION(CruxDataType.ELEVATION),
        ELEVATION_GPS(CruxDataType.ELEVATION_GPS),
        ELEVATION_ROUTE(CruxDataType.ELEVATION_ROUTE),
        PRESSURE_BAROM(CruxDataType.PRESSURE_BAROM),
        HEART(CruxDataType.HEARTRATE),
        LOCATION(CruxDataType.LAT),
        LOCATION_GPS(CruxDataType.LAT_GPS),
        LOCATION_ROUTE(CruxDataType.LAT_ROUTE),
        POWER(CruxDataType.POWER),
        POWER_BIKE(CruxDataType.POWER_BIKE),
        SPEED(CruxDataType.SPEED),
        SPEED_BIKE(CruxDataType.SPEED_BIKE),
        SPEED_GPS(CruxDataType.SPEED_GPS),
        SPEED_RUN(CruxDataType.SPEED_RUN),
        TEMPERATURE(CruxDataType.TEMPERATURE),
        TYRE_PRESSURE_FRONT(CruxDataType.TYRE_PRESSURE_FRONT),
        TYRE_PRESSURE_REAR(CruxDataType.TYRE_PRESSURE_REAR),
        MOTION(CruxDataType.MA_SMOOTHNESS),
        NIKE_FUEL(CruxDataType.NIKE_FUEL_RATE),
        HEMOGLOBIN_CONCENTRATION(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION),
        HEMOGLOBIN_SATURATION(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT),

        GEAR_FRONT(CruxDataType.GEAR_INDEX_FRONT),
        GEAR_REAR(CruxDataType.GEAR_INDEX_REAR),

        GRADE(CruxDataType.GRADE),
        LEV(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);

        /**
         * Cached because values() returns a new array on each call, and refresh walks every group
         * on each refresh.
         */
        final static StdDataGroup[] VALUES = values();

        /**
         * Read through the getter by the default branch of the per-group search.
         */
        final CruxDataType mPrimaryCruxDataType;

        StdDataGroup(CruxDataType primaryCruxDataType) {
            mPrimaryCruxDataType = primaryCruxDataType;
        }

        CruxDataType getPrimaryCruxDataType() {
            return mPrimaryCruxDataType;
        }

        /**
         * Derived values follow the group of the source they come from, e.g. DISTANCE_GPS maps to
         * SPEED_GPS and ASCENT maps to ELEVATION. Types that have no group, or that are not listed
         * at all, go through Log.assert_ and fall back to ACCEL. In that case a caller gets the
         * accel group's processor instead of a null group.
         */
        static StdDataGroup fromCruxDataType(CruxDataType key) {
            switch (key) {

            case PLAN_TARGET_4DP_TYPE:
            case FORM_POWER:
            case AIR_POWER:
            case RUNNING_EFFECTIVENESS:
            case LEG_SPRING_STIFFNESS:
            case POWER_RUN_05S_PERCENT_CP:
            case POWER_RUN_03S_PERCENT_CP:
            case POWER_RUN_20S_PERCENT_CP:
            case POWER_RUN_30S_PERCENT_CP:
            case POWER_RUN_PERCENT_CP:
            case POWER_RUN:
            case WORK_RUN:
            case GLUCOSE_RATE:
            case SUMMARY_CLOUD_ID:
            case SPEED_SWIM:
            case DISTANCE_SWIM:
            case TIZ_TAL_1:
            case TIZ_TAL_2:
            case TIZ_TAL_3:
            case TIZ_TAL_4:
            case TIZ_TAL_5:
            case TIZ_TAL_6:
            case TIZ_TAL_7:
            case TIZ_TAL_8:
            case LENGTH_IDLE_INDEX:
            case GLUCOSE:
            case SWIM_STROKES:
            case SWIM_STROKE_RATE:
            case LENGTH_ACTIVE_INDEX:
            case PLAN_INTERVAL_COUNT:
            case PLAN_INTERVAL_INDEX:
            case PLAN_WORKOUT_DISTANCE:
            case PLAN_WORKOUT_DISTANCE_REMAINING:
            case PLAN_WORKOUT_DURATION:
            case PLAN_WORKOUT_DURATION_REMAINING:
            case PLAN_INTERVAL_DISTANCE:
            case PLAN_INTERVAL_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DURATION:
            case PLAN_INTERVAL_DURATION_REMAINING:
            case PLAN_TARGET_HEARTRATE_HI:
            case PLAN_TARGET_HEARTRATE_LO:
            case PLAN_TARGET_CADENCE_HI:
            case PLAN_TARGET_CADENCE_LO:
            case PLAN_TARGET_POWER_HI:
            case PLAN_TARGET_POWER_LO:
            case RELATIVE_EFFORT:
            case WORKOUT_STATE:
            case WORKOUT_TYPE:
            case KICKR_MODE:
            case KICKR_RES:
            case KICKR_LVL:
            case KICKR_ERG:
            case BATTERY_WATCH:
            case BATTERY_REMOTE:
            case BATTERY_LOCAL:
            case TIME:
            case LENGTH_INDEX:
            case LAP_INDEX:
            case SESSION_INDEX:
            case DURATION_TOTAL:
            case DURATION_PAUSED:
            case ROUTE_DISTANCE_REMAINING:
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_TARGET_SPEED:
            case ROUTE_TARGET_POWER:
            case SEGMENT_DISTANCE_REMAINING:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DURATION_ESTIMATED:
            case SEGMENT_DURATION_ACTIVE:
            case DURATION_SWIM_IDLE:
            case DURATION_SWIM_ACTIVE:
            case DURATION_ACTIVE:
                // If the assertion returns, the accel group is handed back so the EnumMap lookup
                // still has a key.
                Log.assert_(key + " not available from a preferred processor (yet)");
                return ACCEL;

            case ACCEL_X:
            case ACCEL_Y:
            case ACCEL_Z:
                return ACCEL;

            case GRADE:
            case GRADE_GPS:
            case GRADE_BAROM:
            case GRADE_ROUTE:
                return GRADE;

            case ELEVATION:
            case VERT_SPEED:
            case ASCENT:
            case DESCENT:
                return ELEVATION;

            case ELEVATION_GPS:
            case VERT_SPEED_GPS:
            case ASCENT_GPS:
            case DESCENT_GPS:
                return ELEVATION_GPS;

            case ELEVATION_ROUTE:
            case VERT_SPEED_ROUTE:
            case ASCENT_ROUTE:
            case DESCENT_ROUTE:
                return ELEVATION_ROUTE;

            case ELEVATION_BAROM:
            case VERT_SPEED_BAROM:
            case ASCENT_BAROM:
            case DESCENT_BAROM:
            // Barometric elevation, vertical speed, ascent and descent share the pressure group,
            // not ELEVATION, so they follow whichever processor supplies PRESSURE_BAROM.
            case PRESSURE_BAROM:
                return PRESSURE_BAROM;

            case CADENCE:
            case REVS:
                return CADENCE;

            case CADENCE_BIKE:
            case CRANK_REVS:
                return CADENCE_BIKE;

            case CADENCE_RUN:
            case RUN_STRIDES:
                return CADENCE_RUN;

            case CALORIE_RATE:
            case CALORIES:
                return CALORIES;

            case CALORIE_RATE_HR:
            case CALORIES_HR:
                return CALORIES_HR;

            case CALORIE_RATE_PWR:
            case CALORIES_PWR:
                return CALORIES_PWR;

            case GEAR_INDEX_FRONT:
            case GEAR_COUNT_FRONT:
                return GEAR_FRONT;

            case GEAR_INDEX_REAR:
            case GEAR_COUNT_REAR:
                return GEAR_REAR;

            case SPEED:
            case DISTANCE:
            case SPD_ZONE:
            case GAP:
                return SPEED;

            case POWER:
            case POWER_TO_WEIGHT:
            case WORK:
            case PWR_ZONE:
            case TIZ_PWR1:
            case TIZ_PWR2:
            case TIZ_PWR3:
            case TIZ_PWR4:
            case TIZ_PWR5:
            case TIZ_PWR6:
            case TIZ_PWR7:
            case TIZ_PWR8:
            case PIONEER_PM_EFFICIENCY:
                return POWER;

            case SPEED_BIKE:
            case DISTANCE_BIKE:
                return SPEED_BIKE;

            case SPEED_GPS:
            case DISTANCE_GPS:
                return SPEED_GPS;

            case SPEED_RUN:
            case DISTANCE_RUN:
                return SPEED_RUN;

            case HEADING:
            case HOR_ACC:
            case LAT:
            case LON:
                return LOCATION;

            case HEADING_GPS:
            case HOR_ACC_GPS:
            case LAT_GPS:
            case LON_GPS:
                return LOCATION_GPS;

            case HEADING_ROUTE:
            case HOR_ACC_ROUTE:
            case LAT_ROUTE:
            case LON_ROUTE:
                return LOCATION_ROUTE;

            case HEARTRATE:
            case HEART_BEATS:
            case TIZ_HR1:
            case TIZ_HR2:
            case TIZ_HR3:
            case TIZ_HR4:
            case TIZ_HR5:
            case TIZ_HR_BURN:
            case TIZ_HR_BURST:
            case BB_ZONE:
            case HEARTRATE_ZONE:
            case HEARTRATE_PERC:

                return HEART;

            case MA_GCT_MS:
            case MA_SMOOTHNESS:
            case MA_SMOOTHNESS_X:
            case MA_SMOOTHNESS_Y:
            case MA_SMOOTHNESS_Z:
            case MA_VERT_OCS_CM:
                return MOTION;

            case POWER_BIKE:
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
            case POWER_BIKE_LEFT:
            case POWER_BIKE_LEFT_PERC:
            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_RIGHT:
            case POWER_BIKE_RIGHT_PERC:
            case POWER_BIKE_NP:
            case POWER_BIKE_IF:
            case POWER_BIKE_TSS:
            case POWER_BIKE_VI:
            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
            case TORQUE_BIKE:
            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
            case WORK_BIKE:
            // POWER_RUN_RSS is grouped with bike power here, not with the run power types that
            // assert above.
            case POWER_RUN_RSS:
                return POWER_BIKE;

            case NIKE_FUEL:
            case NIKE_FUEL_RATE:
                return NIKE_FUEL;

            case TEMPERATURE:
                return TEMPERATURE;

            case HEMOGLOBIN_SATURATED_PERCENT:
                return HEMOGLOBIN_SATURATION;

            case HEMOGLOBIN_TOTAL_CONCENTRATION:
                return HEMOGLOBIN_CONCENTRATION;

            case TYRE_PRESSURE_FRONT:
            case TYRE_PRESSURE_FRONT_OK:
                return TYRE_PRESSURE_FRONT;

            case TYRE_PRESSURE_REAR:
            case TYRE_PRESSURE_REAR_OK:
                return TYRE_PRESSURE_REAR;

            case LEV_TRAVEL_ASSIST_LEVEL:
            case LEV_REMAINING_RANGE_M:
            case LEV_BATTERY_0_PERC:
            case LEV_BATTERY_1_PERC:
                return LEV;
            }

            // Reached for any constant not listed in the switch, e.g. one added to CruxDataType
            // later. The fallback is the same as for the unsupported types above.
            Log.assert_(key);
            return ACCEL;
        }
    }

    /**
     * State shared by polling, registration and lookups. Each member is read or written only
     * inside synchronized(mustLock).
     */
    private static class MustLock {
        boolean refreshNeeded;
        /**
         * A group missing from the map means no processor qualified at the last refresh.
         */
        final Map<StdDataGroup, StdProcessor> preferredProcessors = new EnumMap<StdDataGroup, StdProcessor>(
                StdDataGroup.class);
        /**
         * Registered processors in priority order. The search returns the first processor with a
         * fresh value and keeps the first known or sourced one, so earlier entries win ties.
         */
        final Array<StdProcessor> allProcessors = new Array<StdProcessor>();
    }

    private final MustLock mustLock = new MustLock();

    /**
     * Starts with no processors and an empty preferred map, so every lookup returns null until a
     * registration and a poll have happened.
     */
    public StdPreferredProcessors(Context context) {
        super(context);
    }

    /**
     * Return the preferred {@link StdProcessor} to use for the specified {@link CruxDataType}
     */
    public StdProcessor getPreferred(CruxDataType key) {
        // Mapping the key only reads the enum, so it is done before taking the lock.
        StdDataGroup dataGroup = StdDataGroup.fromCruxDataType(key);

        synchronized (mustLock) {
            return mustLock.preferredProcessors.get(dataGroup);
        }
    }

    public boolean isPreferred(CruxDataType key, StdProcessor processor) {
        // The processor must be non-null. When its group has no preferred processor, equals(null)
        // gives false.
        return processor.equals(getPreferred(key));
    }

    @Override
    public void onPoll(long uptimeMs) {
        super.onPoll(uptimeMs);

        synchronized (mustLock) {
            // Apart from a forced refresh, the map is rebuilt whenever uptimeMs is divisible by
            // 10. For example, 12340 rebuilds it and 12345 does not, so the rate depends on when
            // polls land. refresh synchronizes again on the same lock, which Java allows because
            // monitors are reentrant.
            if (mustLock.refreshNeeded || ((uptimeMs % 10) == 0)) {
                refresh();
                // The flag is cleared under the same lock that register and unregister need, so a
                // registration cannot slip in between the refresh and the reset.
                mustLock.refreshNeeded = false;
            }
        }
    }

    public void register(StdProcessor processor) {
        synchronized (mustLock) {

            // A duplicate registration is ignored and does not force a refresh.
            if (mustLock.allProcessors.contains(processor)) {
                return;
            }

            // Every processor except a TICKR cadence source is inserted at index 0, so the most
            // recently registered one is checked first in each search.
            if (processor instanceof StdCadenceProcessorBike) {
                // Cadence from a TICKR goes to the end of the list so other cadence processors get selected first
                if (((StdCadenceProcessorBike) processor).isTickr()) {

                    Log.i(TAG, "register cadence from TICKR, add to end", processor);

                    mustLock.allProcessors.add(processor);
                } else {

                    Log.i(TAG, "register", processor);

                    mustLock.allProcessors.add(0, processor);
                }
            } else {

                Log.i(TAG, "register", processor);

                mustLock.allProcessors.add(0, processor);
            }

            mustLock.refreshNeeded = true; // force refresh on next poll()
        }
    }

    public void unregister(StdProcessor processor) {
        synchronized (mustLock) {
            // remove reports whether the processor was present. If it was absent, no refresh is
            // forced. A removed processor stays in the preferred map until the next refresh
            // replaces or drops it.
            if (mustLock.allProcessors.remove(processor)) {

                Log.i(TAG, "unregister", processor, "removed");

                mustLock.refreshNeeded = true; // force refresh on next poll()
            } else {

                Log.e(TAG, "unregister", processor, "not found");
            }
        }
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Scans the definitions in the order given and, within each one, the processors in list order.
     * The first processor holding a fresh value for any definition is returned at once. Otherwise
     * the first known value found anywhere wins, then the first sourced one, else null. For
     * example, with SPEED_BIKE then SPEED_GPS, if A has a known bike speed and B a fresh GPS
     * speed, B wins, because fresh beats known even for a later definition. A null logTag turns
     * off the verbose logs.
     */
    private static StdProcessor findBestProcessor(String logTag, Array<StdProcessor> processors,
            CruxDefn... cruxDefns) {

        StdProcessor known = null;
        StdProcessor sourced = null;

        for (CruxDefn cruxDefn : cruxDefns) {
            for (StdProcessor processor : processors) {
                // A null value means this processor does not supply this definition, so it is
                // skipped.
                StdValue sv = processor.getValue(cruxDefn);
                if (sv == null) {
                    continue;
                } else if (sv.isFresh()) {
                    if (logTag != null)
                        Log.v(TAG, logTag, "findBestProcessor fresh", processor, sv);
                    return processor;
                } else if (sv.isKnown()) {
                    // Only the first known match is kept, so earlier definitions, and earlier list
                    // entries within a definition, take priority over later ones.
                    if (known == null)
                        known = processor;
                    if (logTag != null)
                        Log.v(TAG, logTag, "findBestProcessor known", processor, sv);
                } else if (sv.isSourced()) { // not fresh or known - use sourced if nothing else available
                    if (sourced == null)
                        sourced = processor;
                    if (logTag != null)
                        Log.v(TAG, logTag, "findBestProcessor sourced", processor, sv);
                }
            }
        }

        if (known != null) {
            if (logTag != null)
                Log.v(TAG, logTag, "findBestProcessor using known", known);
            return known;
        }

        if (sourced != null) {
            if (logTag != null)
                Log.v(TAG, logTag, "findBestProcessor using sourced", sourced);
            return sourced;
        }

        if (logTag != null)
            Log.v(TAG, logTag, "findBestProcessor nothing");

        return null;
    }

    /**
     * Evaluated once per instance. The power search logs verbosely only if this config file
     * existed when the instance was built; otherwise the tag is null and the search stays silent.
     */
    private final String mLogPower = StdFileManager.isSdCfgFileExists("cfg_"
            + TAG + "_POWER") ? "POWER" : null;

    private final String mLogCadence = StdFileManager.isSdCfgFileExists("cfg_"
            + TAG + "_CADENCE") ? "CADENCE" : null;

    private final String mLogSpeed = StdFileManager.isSdCfgFileExists("cfg_"
            + TAG + "_SPEED") ? "SPEED" : null;

    /**
     * Picks the definitions to probe for each group, in priority order. SPEED, CADENCE, POWER,
     * CALORIES, LOCATION, ELEVATION and GRADE have their own lists. Every other group probes only
     * the instant definition of its primary data type.
     */
    private StdProcessor findBestProcessor(StdDataGroup dataGroup, Array<StdProcessor> processors) {
        switch (dataGroup) {

        case SPEED:
            return findBestProcessor(mLogSpeed, processors, //
                    CruxDefn.SPEED_BIKE, // Bike speed
                    CruxDefn.SPEED_GPS, // GPS speed
                    CruxDefn.SPEED_RUN, // Running speed
                    CruxDefn.SPEED);

        case CADENCE:
            return findBestProcessor(mLogCadence, processors, //
                    CruxDefn.CADENCE_BIKE, // Bike crank cadence
                    CruxDefn.CADENCE_RUN, // Running cadence
                    CruxDefn.CADENCE);

        case POWER:
            return findBestProcessor(mLogPower, processors, //
                    CruxDefn.POWER_BIKE, // Bike power
                    CruxDefn.POWER);

        case CALORIES:
            return findBestProcessor(null, processors, //
                    CruxDefn.CALORIE_RATE_PWR, // Power based calorie rate
                    CruxDefn.CALORIE_RATE_HR, // Heart rate based calorie rate
                    CruxDefn.CALORIE_RATE);

        case LOCATION:
            // Location probes GPS latitude, then route latitude, but not plain LAT.
            return findBestProcessor(null, processors, CruxDefn.LAT_GPS, CruxDefn.LAT_ROUTE);

        case ELEVATION:
            // Any registered barometric elevation processor wins outright, whatever the state of
            // its values. The first one in the list is taken, and the value-based search runs only
            // when there is none.
            for (StdProcessor processor : processors) {
                if (processor instanceof StdElevationProcessorBarom)
                    return processor;
            }
            return findBestProcessor(null, processors, CruxDefn.ELEVATION_BAROM, CruxDefn.ELEVATION_GPS,
                    CruxDefn.ELEVATION_ROUTE, CruxDefn.ELEVATION);

        case GRADE:
            // Grade uses the same barometric shortcut as elevation, so both groups resolve to the
            // same processor when one is registered.
            for (StdProcessor processor : processors) {
                if (processor instanceof StdElevationProcessorBarom)
                    return processor;
            }
            return findBestProcessor(null, processors, CruxDefn.GRADE_BAROM, CruxDefn.GRADE_GPS, CruxDefn.GRADE_ROUTE,
                    CruxDefn.GRADE);

        default:
            // For example, HEART probes the instant HEARTRATE definition, and TEMPERATURE probes
            // TEMPERATURE.
            return findBestProcessor(null, processors, CruxDefn.instant(dataGroup.getPrimaryCruxDataType()));
        }

    }

    /**
     * Rebuilds the preferred entry for every group from the current list. It is called from onPoll
     * with the lock already held. Groups with no candidate are removed, so getPreferred then
     * returns null for them.
     */
    private void refresh() {
        synchronized (mustLock) {
            for (StdDataGroup dataGroup : StdDataGroup.VALUES) {
                StdProcessor bestProcessor = findBestProcessor(dataGroup, mustLock.allProcessors);
                if (bestProcessor != null) {
                    // put returns the previous choice. The group is logged when it gets its first
                    // processor, and again only when the new processor has a different sensor id
                    // from the old one, so swaps between processors sharing one sensor id go
                    // unlogged.
                    StdProcessor prev = mustLock.preferredProcessors.put(dataGroup, bestProcessor);
                    if (prev == null) {

                        Log.i(TAG, "refresh", dataGroup, "setting", bestProcessor);

                    } else if (prev.getSensorId() != bestProcessor.getSensorId()) { // Different sensor

                        Log.i(TAG, "refresh " + dataGroup + " changing", prev, "to", bestProcessor);
                    }
                } else {
                    // The removal is logged only if the group actually had a processor, so groups
                    // that stay empty produce no log on each refresh.
                    StdProcessor prev = mustLock.preferredProcessors.remove(dataGroup);
                    if (prev != null) {
                        Log.w(TAG, "refresh", dataGroup, "removing", prev);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls ask StdApp for the manager only once.
     * The instance comes from StdApp, not from this class's constructor.
     */
    public static synchronized StdPreferredProcessors get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPreferredProcessors.class);
        }
        return sInstance;
    }

}
