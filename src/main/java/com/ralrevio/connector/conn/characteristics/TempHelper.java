/*
 * Turns temperature readings from incoming packets into cached, throttled temperature data and
 * pushes it to listeners. processPacket takes the Celsius value from packet type 144 and hands it
 * to onTempChanged. Under the ML lock, onTempChanged accepts at most one reading per 5000 ms of
 * wall time and caches it. Outside the lock, it then registers the temperature capability and
 * posts the data to listeners through mCallbackHandler. getTemperatureData reads the same cached
 * value under the same lock.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TempHelper extends CharacteristicHelper implements TemperatureCapability {

    private final static String TAG = "TempHelper";

    public TempHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * @return the CACHED temp data (including time) or null
     */
    @Override
    public TemperatureCapability.Data getTemperatureData() {
        // Returns the last accepted reading, not the last one received, because throttled readings
        // are never cached. It locks ML to pair with the write in onTempChanged.
        synchronized (ML) {
            return ML.data;
        }
    }

    /** Invoked when the temperature is known; updates are limited to one per 5 seconds */
    public void onTempChanged(double tempDegC, long timeNs) {
        final TemperatureCapabilityData tempCapabilityData;

        synchronized (ML) {
            long timeMs = TimeInstant.nowMs();

            // A reading is accepted when nothing is cached yet or when at least 5000 ms have
            // passed since the cached one. For example, with a reading cached at 10000 ms, a
            // reading at 14999 ms is dropped and one at 15000 ms is accepted. Dropped readings do
            // not move the window forward, since only accepted data is stored.
            boolean isValidData = ML.data == null || (timeMs - ML.data.getTimeMs()) >= 5000;

            if (isValidData) {
                Temperature temperature = Temperature.fromDegreesCelsius(tempDegC);

                // Stores both the wall-clock time used for throttling and the caller's monotonic
                // timeNs.
                tempCapabilityData = new TemperatureCapabilityData(timeMs, temperature, timeNs);

                ML.data = tempCapabilityData;
            } else {
                tempCapabilityData = null;
            }
        }

        // Registration and notification run outside the lock. A null here means the reading was
        // throttled, so nothing is registered or sent.
        if (tempCapabilityData != null) {
            registerCapability(Capability.CapabilityType.TemperatureCapability);

            notifyTemperatureData(tempCapabilityData);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 144: {
                // Only type 144 is handled, and the cast assumes that type is always a DWE_Packet.
                // Every other type falls through and is ignored.
                DWE_Packet dwePacket = (DWE_Packet) packet;

                Double temperatureDegC = dwePacket.getTemperatureDegC();

                // A packet without a temperature yields null and is skipped. Otherwise the reading
                // is stamped with System.nanoTime at receipt.
                if (temperatureDegC != null) {
                    onTempChanged(temperatureDegC, System.nanoTime());
                }
                break;
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    //
    // PRIVATE
    //

    private static class TemperatureCapabilityData extends CapabilityData implements TemperatureCapability.Data {

        private final Temperature temperature;
        private final long timeNs;

        public TemperatureCapabilityData(long timeMs, Temperature temperature, long timeNs) {
            super(timeMs);
            this.temperature = temperature;
            this.timeNs = timeNs;
        }

        @Override
        public Temperature getTemperature() {
            return temperature;
        }

        @Override
        public long getTimeNs() {
            return timeNs;
        }

        @Override
        public String toString() {
            return "TemperatureCapabilityData [" + temperature + "]";
        }

    }

    // Private Data
    final Set<Listener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Holder whose field is read and written only while synchronized on the ML instance.
     */
    private static class MustLock {
        TemperatureCapability.Data data;          // null == uninitialized
    }
    private final MustLock ML = new MustLock();

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    private void notifyTemperatureData(final TemperatureCapability.Data data) {
        Log.v(TAG, "notifyTemperatureData", data);

        // When there are listeners, they are iterated later on the handler thread.
        // CopyOnWriteArraySet lets add and remove run during that loop without failing it.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTemperatureData(data);
                }
            }
        });
    }

}
