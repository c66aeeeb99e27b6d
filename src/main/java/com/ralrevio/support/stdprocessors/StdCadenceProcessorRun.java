/*
 * Turns run step-rate samples from a RunStepRate capability into cadence. A new sample is checked
 * for at construction and again on every poll. Each new sample is halved and handed to the base
 * class's raw-rate processing, and the processed results are published under both CADENCE and
 * CADENCE_RUN.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.Exp;
import com.ralrevio.connector.capabilities.RunStepRate;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Cadence processing for run.
 */
public class StdCadenceProcessorRun extends StdCadenceProcessor {
    private static final String TAG = "StdCadenceProcessorRun";

    private final RunStepRate mCap;
    /**
     * Last sample passed on; a later sample must have a greater time than this one to be used.
     */
    private RunStepRate.Data mData;

    public StdCadenceProcessorRun(StdRateProcessor.Parent parent, RunStepRate cap) {
        super(parent);
        mCap = cap;
        checkNewRateData();
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        checkNewRateData();
    }

    @Override
    protected void onProcessedRateData(long timeMs, long delta, long accumDeltaInt, float rate, float avg) {
        CruxDataType cruxDataType = CruxDataType.CADENCE;
        checkNotifyRateData(cruxDataType, timeMs, delta, accumDeltaInt, rate, avg);
        cruxDataType = CruxDataType.CADENCE_RUN;
        checkNotifyRateData(cruxDataType, timeMs, delta, accumDeltaInt, rate, avg);
    }

    @Override
    protected boolean supportsRateType(CruxDataType cruxDataType) {
        return cruxDataType == CruxDataType.CADENCE || cruxDataType == CruxDataType.CADENCE_RUN;
    }

    private void checkNewRateData() {
        RunStepRate.Data data = mCap.getRunStepRateData();
        if (data == null)
            return;
        // Samples with an equal or older timestamp are dropped, so a poll that sees the same
        // sample again does not feed it twice.
        if (mData != null && data.getTimeMs() <= mData.getTimeMs())
            return;
        // Step rate and step count are halved to give the cadence
        double stepRate = data.getStepRate().asEventsPerSecond() / 2.0;
        // Example: 301.4 accumulated steps round to 301, and integer division by 2 gives 150.
        long accSteps = Math.round(data.getAccumulatedSteps()) / 2L;
        onRawRateData(data.getTimeMs(), stepRate, accSteps, data.getAccumulationPeriod().asMs());
        // Stored only after processing, so a skipped sample never changes the time a later sample
        // must exceed.
        mData = data;
    }

    @Override
    protected Exp createExpSmoother() {
        // The smoother is built with a fixed factor and is used for every sample of this
        // processor.
        return new Exp(0.75);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
