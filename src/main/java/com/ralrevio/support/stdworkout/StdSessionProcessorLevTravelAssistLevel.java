/*
 * Accumulates time spent at each of eight LEV travel-assist levels and, on the first zone-time
 * report where the device details can be resolved, marks each level's zone time as 0 if the device
 * supports that level or −1 if not. Assist-level instants feed a zone helper while the capability
 * is active, and each zone-time callback first attempts that one-time initialization, then
 * forwards the duration to the parent. Initialization needs the sensor for the spin, a
 * manufacturer name from its device-info processor and, for two manufacturer codes, a level count
 * from its LEV processor; until all are available it retries on the next callback.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.resources.ApiResources;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdLevProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

/**
 * Tracks the time spent in each LEV travel assist level and reports which
 * assist levels are supported by the device.
 *
 */
public class StdSessionProcessorLevTravelAssistLevel extends StdSessionProcessor {
    private static final String TAG = "StdSessionProcessorLevTravelAssistLevel";

    private final StdZoneHelper mLevTravelAssistLevelZoneHelper;

    /**
     * Set once the support markers have been emitted; stays false while any lookup in
     * checkInitialize is missing, so the markers are sent at most once.
     */
    private boolean mInitialized = false;

    public StdSessionProcessorLevTravelAssistLevel(Parent stdSession) {
        super(stdSession);

        //
        // Assist Level Definitions
        //

        ZoneTracker.ZoneDef[] zoneDefs = new ZoneTracker.ZoneDef[8];

        // One definition per level 0 to 7, each built from the pair i and i + 1.
        for (int i = 0; i < 8; i++) {
            zoneDefs[i] = new ZoneTracker.ZoneDef(i, i + 1);
        }

        mLevTravelAssistLevelZoneHelper = new StdZoneHelper(zoneDefs) {
            @Override
            protected void onDeltaZoneTimeMs(int spin, int zone, long epoch, long timeMs, long durationMs) {
                // Runs before the zone time is emitted, so when initialization succeeds on this
                // call the support markers reach the parent ahead of the first real duration.
                checkInitialize(spin, epoch);

                // Emit EV ASSIST ZONE time in milliseconds
                CruxDataType zoneCruxDataType = CruxDataType.getLevTravelAssistLevelZone(zone);
                getParent().onNewDelta(spin, zoneCruxDataType, epoch, timeMs, timeMs, durationMs);
            }
        };
    }

    public void addInstant(int spin, CruxDataType cruxDataType, long epoch, double value, boolean isCapabilityActive) {
        switch (cruxDataType) {
            case LEV_TRAVEL_ASSIST_LEVEL:
                addLevTravelAssistLevelValue(spin, epoch, isCapabilityActive, value);
                break;

            default:
                // Nada
                break;
        }
    }

    /**
     * Add lev travel assist zone time values
     */
    private void addLevTravelAssistLevelValue(int spin, long epoch, boolean isCapabilityActive, double leverValue) {
        Log.v(TAG, "addLevTravelAssistLevelValue", spin, epoch, " " + isCapabilityActive + " " + leverValue);
        // An inactive capability pauses the helper instead of adding the value.
        if (!isCapabilityActive) {
            mLevTravelAssistLevelZoneHelper.pause();
            return;
        }

        mLevTravelAssistLevelZoneHelper.addValue(spin, epoch, leverValue);
    }

    private void checkInitialize(int spin, long startMs) {
        if (mInitialized) return;

        // Need access to the manufacturer from CAPABILITY_DEVICE_INFO
        String manufacturerName = null;
        // A missing sensor, manufacturer name or level count leaves mInitialized false, so the
        // next zone-time callback tries again.
        StdSensor sensor = StdSensorManager.get().getSensor(spin, true);
        if (sensor == null) {
            return;
        }

        StdDeviceInfoProcessor deviceInfoProcessor = sensor.getProcessor(StdDeviceInfoProcessor.class);
        if (deviceInfoProcessor != null) {
            manufacturerName = deviceInfoProcessor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
        }
        if (manufacturerName == null) {
            return;
        }
        int manufacturer = CruxFitManufacturer.fromKey(manufacturerName);
        // 0xFF marks the level count as not yet known; for other manufacturer codes it is passed
        // unchanged to supportsLevTravelAssistLevel.
        int numberTravelLevelsSupported = 0xFF;
        // For these two codes the count must come from the sensor's LEV processor; if that
        // processor is absent or still reports 0xFF, initialization waits for a later callback.
        if (manufacturer == 0x3F || manufacturer == 0xFFFF) {
            // Take the number of supported levels from the Lev Processor
            StdLevProcessor levProcessor = sensor.getProcessor(StdLevProcessor.class);
            if (levProcessor != null) {
                numberTravelLevelsSupported = levProcessor.getNumberTravelAssistLevelsSupported();
            }
            if (numberTravelLevelsSupported == 0xFF) {
                // Wait until this has been set
                Log.e(TAG, "checkInitialize don't know the numberTravelLevelsSupported yet for", manufacturer);
                return;
            }
        }

        // Past this point the markers are emitted once and never again for this processor.
        mInitialized = true;
        Log.v(TAG, "checkInitialize adding supported levels for antPlusManufacturer=", manufacturer, " which supports number levels",
                numberTravelLevelsSupported);

        // Level n is checked with supportsLevTravelAssistLevel and reported on TIZ_TAL_(n+1); the
        // received epoch goes in the epoch slot with zero start and end times.
        StdSessionProcessor.Parent parent = getParent();

        boolean isLevel0Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 0, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 0 Supported", isLevel0Supported);
        // mark zone time as 0 for supported levels and -1 for unsupported ones
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_1, startMs, 0, 0, (isLevel0Supported ? 0 : -1));

        boolean isLevel1Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 1, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 1 Supported", isLevel1Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_2, startMs, 0, 0, (isLevel1Supported ? 0 : -1));

        boolean isLevel2Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 2, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 2 Supported", isLevel2Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_3, startMs, 0, 0, (isLevel2Supported ? 0 : -1));

        boolean isLevel3Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 3, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 3 Supported", isLevel3Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_4, startMs, 0, 0, (isLevel3Supported ? 0 : -1));

        boolean isLevel4Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 4, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 4 Supported", isLevel4Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_5, startMs, 0, 0, (isLevel4Supported ? 0 : -1));

        boolean isLevel5Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 5, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 5 Supported", isLevel5Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_6, startMs, 0, 0, (isLevel5Supported ? 0 : -1));

        boolean isLevel6Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 6, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 6 Supported", isLevel6Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_7, startMs, 0, 0, (isLevel6Supported ? 0 : -1));

        boolean isLevel7Supported = ApiResources.supportsLevTravelAssistLevel(manufacturer, 7, numberTravelLevelsSupported);
        Log.v(TAG, "initialize isLevel 7 Supported", isLevel7Supported);
        parent.onNewDelta(spin, CruxDataType.TIZ_TAL_8, startMs, 0, 0, (isLevel7Supported ? 0 : -1));
    }


}
