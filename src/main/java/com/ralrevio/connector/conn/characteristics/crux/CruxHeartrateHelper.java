/*
 * Builds heart-rate data from Crux rate-accumulation packets and passes it to listeners.
 * processPacket sends type-320 packets to onCruxRateAccumPacket. For heart-rate packets it
 * converts the value to beats per minute and feeds an Integrator, which produces the average, the
 * beat count and the elapsed time. Each packet creates a new immutable MyHeartrateData, stores it
 * under ML and posts it to listeners on mCallbackHandler. The first heart-rate packet creates the
 * integrator and registers the capability. resetHeartrateData restarts the integrator's totals.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Heartrate;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.Integrator;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Interface to Crux Heartrate.
 */
public class CruxHeartrateHelper extends CruxHelper implements Heartrate {

    /**
     * Immutable snapshot; a new one replaces the stored value for every heart-rate packet.
     */
    private static class MyHeartrateData implements Heartrate.Data {

        private final long mTimeMs;

        private final int mHeartrateBpm;

        private final int mAvgHeartrateBpm;

        private final double mAccumBeats;

        private final long mAccumPeriodMs;

        MyHeartrateData(long timeStampMs,
                        int heartrateBpm,
                        int avgHeartrateBpm,
                        int accumulatedBeats,
                        long accumulatedPeriodMs) {

            mTimeMs = timeStampMs;
            mHeartrateBpm = heartrateBpm;
            mAvgHeartrateBpm = avgHeartrateBpm;
            // The beat count arrives as an already truncated int and is stored as a double.
            mAccumBeats = accumulatedBeats;
            mAccumPeriodMs = accumulatedPeriodMs;
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public Rate getHeartrate() {
            // Always Rate.ZERO; callers that want the values should use the Bpm getters.
            return Rate.ZERO;
        }

        @Override
        public int getHeartrateBpm() {
            return mHeartrateBpm;
        }

        @Override
        public Rate getAvgHeartrate() {
            return Rate.ZERO;
        }

        @Override
        public int getAvgHeartrateBpm() {
            return mAvgHeartrateBpm;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.fromMs(mAccumPeriodMs);
        }

        @Override
        public double getAccumulatedBeats() {
            return mAccumBeats;
        }

        @Override
        public TimePeriod getAccumBeatCountPeriod() {
            // Always zero, while getAccumBeatCount returns the integrator's beat total.
            return TimePeriod.ZERO;
        }

        @Override
        public float getAccumBeatCount() {
            return (float) mAccumBeats;
        }

        @Override
        public String toString() {
            return "Heartrate.Data [" + mHeartrateBpm + "bpm]";
        }
    }

    // must lock before use

    private static class MustLock {

        /**
         * Null until the first heart-rate packet arrives; its existence is what marks the
         * capability as registered.
         */
        Integrator heartrateDataIntegrator;

        MyHeartrateData heartrateData;
    }

    private final MustLock ML = new MustLock();

    private final CopyOnWriteArraySet<Heartrate.Listener> mHeartrateListeners = new CopyOnWriteArraySet<>();

    public CruxHeartrateHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    // Capability

    @Override
    public Heartrate.Data getHeartrateData() {
        synchronized (ML) {
            // Null until the first heart-rate packet, after that the most recent snapshot.
            return ML.heartrateData;
        }
    }

    // CapabilityHR

    @Override
    public void addListener(Heartrate.Listener listener) {
        mHeartrateListeners.add(listener);
    }

    @Override
    public void removeListener(Heartrate.Listener listener) {
        mHeartrateListeners.remove(listener);
    }

    @Override
    public void resetHeartrateData() {
        synchronized (ML) {
            // Skipped before the first packet, because there is nothing to reset yet.
            if (ML.heartrateDataIntegrator != null)
                ML.heartrateDataIntegrator.reset();
        }

        // The last snapshot is not cleared, so getHeartrateData returns pre-reset totals until the
        // next packet arrives.
        if (mHeartrateListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Heartrate.Listener listener : mHeartrateListeners) {
                    listener.onHeartrateDataReset();
                }
            }
        });
    }

    // CharacteristicHelper

    @Override
    protected void clearListeners() {
        mHeartrateListeners.clear();
    }

    // -----------------------------------------------------------------------------
    // Notifiers
    // -----------------------------------------------------------------------------

    private void notifyHeartrateData(final Heartrate.Data heartrateData) {
        Log.v("notifyHeartrateData", heartrateData);

        if (mHeartrateListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Heartrate.Listener listener : mHeartrateListeners) {
                    listener.onHeartrateData(heartrateData);
                }
            }
        });
    }

    // -----------------------------------------------------------------------------
    // Protected
    // -----------------------------------------------------------------------------

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            // All other packet types are ignored by this helper.
            case 320: // Crux rate accumulation packet
                onCruxRateAccumPacket((CruxRateAccumPacket) packet);
                break;

            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------
    // Packet Handlers
    // -----------------------------------------------------------------------------

    private void onCruxRateAccumPacket(CruxRateAccumPacket p) {
        switch (p.getInstantType()) {
            case HEARTRATE:
                synchronized (ML) {
                    final long timeStampMs = p.getTimeMs();
                    // Multiplies the value by 60 and truncates. For example, 1.25 gives 75 bpm and
                    // 1.26 gives 75.6, which becomes 75.
                    final int heartrateBpm = (int) (p.getInstantValue() * 60);

                    if (ML.heartrateDataIntegrator == null) {
                        // The first packet seeds the integrator with its rate and time and
                        // registers the capability, and this happens only once.
                        ML.heartrateDataIntegrator = new Integrator(Integrator.RateType.PER_MINUTE, heartrateBpm, timeStampMs);
                        registerCapability(Capability.CapabilityType.Heartrate);
                    } else {
                        ML.heartrateDataIntegrator.registerRate(heartrateBpm, timeStampMs);
                    }

                    final int avgHeartrateBpm = (int) ML.heartrateDataIntegrator.getAvgRate();
                    // The beat count is truncated to a whole number; 41.9 becomes 41.
                    final int beats = (int) ML.heartrateDataIntegrator.getAccumulatedEvents();
                    final long periodMs = ML.heartrateDataIntegrator.getAccumulationTimeMs();
                    ML.heartrateData = new MyHeartrateData(timeStampMs, heartrateBpm, avgHeartrateBpm, beats, periodMs);
                    // Called while ML is held, but it only posts the task; listeners run later on
                    // mCallbackHandler.
                    notifyHeartrateData(ML.heartrateData);
                }
                break;

            default:
                break;
        }
    }

}
