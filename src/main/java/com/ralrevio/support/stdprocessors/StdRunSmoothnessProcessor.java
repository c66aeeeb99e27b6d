/*
 * Turns a RunSmoothness capability's samples into instant values for the smoothness, the three
 * motion-power axes, ground contact time and vertical oscillation. Each poll reads the
 * capability's latest sample. If the sample is newer than the stored one, the processor notifies
 * the six values and keeps the sample for getValue. Smoothness is enabled on construction and
 * whenever the sensor connects, and disabled in the other connection states. The capability gets
 * speed through a poll-only SpeedProvider that reads the app's current instant speed.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.RunMotion;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Uses a RunSmoothness to output MA_SMOOTHNESS
 */
public class StdRunSmoothnessProcessor extends StdProcessor {

    private static final String TAG = "StdRunSmoothnessProcessor";

    private static final CruxDefn SPEED_DEFN = CruxDefn.instant(CruxDataType.SPEED);

    private final RunSmoothness mCap;

    /**
     * Last accepted sample; it stays null until the first one arrives, and getValue reports
     * Waiting until then.
     */
    private RunSmoothness.Data mData = null;

    public StdRunSmoothnessProcessor(Parent parent, RunSmoothness cap) {
        super(parent);

        mCap = cap;

        // mSpeedProvider is a field initializer, so it is already set when this constructor body
        // hands it to the capability.
        mCap.enableSmoothness(mSpeedProvider);
    }

    //
    // StdProcessor overrides
    //

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        switch (cruxDataType) {
            case MA_SMOOTHNESS:
                // Each case reads its figure from the stored sample, with the sample's own
                // timestamp rather than the poll time. Types not handled by the switch fall
                // through to null.
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getSmoothness()) : StdValue.Waiting(cruxDefn);
            case MA_SMOOTHNESS_X:
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getRunMotionData().getMotionPowerX()) : StdValue.Waiting(cruxDefn);
            case MA_SMOOTHNESS_Y:
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getRunMotionData().getMotionPowerY()) : StdValue.Waiting(cruxDefn);
            case MA_SMOOTHNESS_Z:
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getRunMotionData().getMotionPowerZ()) : StdValue.Waiting(cruxDefn);
            case MA_GCT_MS:
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getRunMotionData().getAvgGroundContactTime().asMs()) : StdValue.Waiting(cruxDefn);
            case MA_VERT_OCS_CM:
                return mData != null ? StdValue.Known(cruxDefn, mData.getTimeMs(), mData.getRunMotionData().getAvgVerticalOscillation().asCm()) : StdValue.Waiting(cruxDefn);
        }
        return null;
    }

    @Override
    public void onPoll(long ctxTimeMs) {
        super.onPoll(ctxTimeMs);

        checkNewData();
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState newSensorConnectionState) {
        super.onConnectionStateChanged(newSensorConnectionState);

        // CONNECTED re-enables smoothness, since any other listed state disables it. A state not
        // listed here leaves the setting unchanged.
        switch (newSensorConnectionState) {
            case CONNECTED:
                mCap.enableSmoothness(mSpeedProvider);
                break;
            case CONNECTING:
            case DISCONNECTED:
            case DISCONNECTING:
                mCap.disableSmoothness();
                break;

        }
    }

    private void checkNewData() {
        final RunSmoothness.Data newData = mCap.getRunSmoothnessData();

        if (newData == null)
            return;

        // Drops samples that are not strictly newer. For example, if the stored sample is at 5000
        // ms, a sample at 5000 ms is ignored and one at 5001 ms is accepted, so repeated polls of
        // an unchanged sample notify nothing.
        if (mData != null && newData.getTimeMs() <= mData.getTimeMs())
            return;

        final long timeMs = newData.getTimeMs();

        final double smoothness = newData.getSmoothness();

        final RunMotion.Data motionData = newData.getRunMotionData();
        final double motionPowerX = motionData.getMotionPowerX();
        final double motionPowerY = motionData.getMotionPowerY();
        final double motionPowerZ = motionData.getMotionPowerZ();
        final TimePeriod gct = motionData.getAvgGroundContactTime();
        final Distance vertOsc = motionData.getAvgVerticalOscillation();

        // All six values are notified with the same timestamp. The sample is stored only after all
        // six calls.
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS, timeMs, smoothness);
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_X, timeMs, motionPowerX);
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_Y, timeMs, motionPowerY);
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_Z, timeMs, motionPowerZ);
        checkNotifyInstantData(CruxDataType.MA_GCT_MS, timeMs, gct.asMs());
        checkNotifyInstantData(CruxDataType.MA_VERT_OCS_CM, timeMs, vertOsc.asCm());

        mData = newData;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * addListener and removeListener do nothing, so the capability can only pull speed through
     * getSpeedData, never receive pushed updates.
     */
    final SpeedProvider mSpeedProvider = new SpeedProvider() {

        @Override
        public void addListener(Listener listener) {
        }

        @Override
        public void removeListener(Listener listener) {
        }

        @Override
        public Data getSpeedData() {
            // Reads the current instant SPEED value. When asKnown gives null, the provider reports
            // no speed data rather than a stale figure.
            StdValue.Known spdValue = StdApp.getValue(SPEED_DEFN).asKnown(true);
            if (spdValue != null) {
                return new Data(spdValue.getTimeMs(), Speed.fromMps(spdValue.getValue()));
            } else {
                return null;
            }
        }
    };

}
