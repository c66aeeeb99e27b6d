/*
 * Turns barometric readings into pressure data and hands that data to listeners. Readings arrive
 * either as packet type 144 through processPacket or directly through onPressureChanged. Each
 * accepted reading is converted to N/m² and given a standard elevation, plus a calibrated
 * elevation once a calibration pressure has been set. It is then stored as the latest snapshot and
 * posted to listeners. The snapshot, the calibration pressure and the optional CSV logger all
 * share one lock, lockedState. calibrateElevation(double) needs at least one stored reading first,
 * while the two-argument form works at any time.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.ElevationHelper;
import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressWarnings({"unused, unchecked"})
public class BaromHelper extends CharacteristicHelper implements PressureCapability {

    private static final String TAG = "BaromHelper";

    // Snapshot of one reading whose fields are set only in the constructor. It carries two clocks:
    // the base-class time in milliseconds from TimeInstant.nowMs(), and timeNs, which comes from
    // the caller (System.nanoTime() on the packet path).
    static class PressureCapabilityData extends CapabilityData implements PressureCapability.Data {

        private final double pressureNpM2;
        private final double stdElevM;

        /**
         * Null when no calibration pressure was set at the time of the reading, so callers must
         * handle a missing calibrated elevation.
         */
        private final Double calibElevM;
        private final long timeNs;

        public PressureCapabilityData(long timeMs, double pressureNpM2, double stdElevM, Double calibElevM, long timeNs) {
            super(timeMs);

            this.pressureNpM2 = pressureNpM2;
            this.stdElevM = stdElevM;
            this.calibElevM = calibElevM;
            this.timeNs = timeNs;
        }

        @Override
        public double getPressureNpM2() {
            return pressureNpM2;
        }

        @Override
        public Distance getCalibratedElevation() {
            // Wraps the value in a Distance only when present, so the null for an uncalibrated
            // reading passes through unchanged.
            return calibElevM != null ? Distance.fromM(calibElevM) : null;
        }

        @Override
        public Double getCalibratedElevationM() {
            return calibElevM;
        }

        @Override
        public long getTimeNs() {
            return timeNs;
        }

        @Override
        @Deprecated
        public Pressure getPressure() {
            return Pressure.fromNpM2(pressureNpM2);
        }

        @Override
        public Distance getStandardElevation() {
            return Distance.fromM(stdElevM);
        }

        @Override
        public double getStandardElevationM() {
            return stdElevM;
        }

        @Override
        public String toString() {
            // Pressure and standard elevation are cut to int for logging, for example 101325.7
            // prints as 101325.
            return "PressureCapabilityData [pressureNpM2=" + (int) pressureNpM2 + " stdElevM=" + (int) stdElevM
                    + " calibElevM=" + calibElevM + "]";
        }
    }

    final Set<PressureCapability.Listener> mListeners = new CopyOnWriteArraySet<PressureCapability.Listener>();

    // Holder for everything that must be read or written while synchronized on lockedState: the
    // latest snapshot, the calibration reference and the CSV logger.
    private static class MustLock {
        PressureCapability.Data data;
        Double calibPressureNpM2;
        CsvLogger csv;
    }

    private final MustLock lockedState = new MustLock();

    // Built with 1000 and checked before each verbose log in notifyPressureData, so the log line
    // depends on its goodToGo() answer rather than on every reading.
    private final RateReducer mNotifyPressureDataLogReducer = new RateReducer(1000);

    public BaromHelper(Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean calibrateElevation(Distance elevation) {
        return calibrateElevation(elevation.asM());
    }

    @Override
    public boolean calibrateElevation(double elevationM) {
        Log.i(TAG, "calibrateElevation elevationM=" + elevationM);
        // Calibrates against the most recent stored reading, so the result is only as current as
        // the last onPressureChanged call.
        PressureCapability.Data data = getPressureData();

        if (data == null) {
            Log.w(TAG, "calibrateElevation cannot calibrate at this time");
            return false;
        }

        double pressureNpM2 = data.getPressureNpM2();

        synchronized (lockedState) {
            // Only the reference pressure is stored here. Snapshots already built keep their old
            // calibrated elevation, and only readings after this call use the new value.
            lockedState.calibPressureNpM2 = ElevationHelper.calcStandardPressure(pressureNpM2, elevationM);
            Log.i(TAG, "calibrateElevation new calibPressure=", lockedState.calibPressureNpM2);
            return true;
        }
    }

    @Override
    @Deprecated
    public boolean calibrateElevation(Distance elevation, Pressure pressure) {
        return calibrateElevation(elevation.asM(), pressure.asNpM2());
    }

    @Override
    public boolean calibrateElevation(double elevationM, double pressureM2) {
        Log.i(TAG, "calibrateElevation elevation=" + elevationM, "pressure=" + pressureM2);

        synchronized (lockedState) {
            lockedState.calibPressureNpM2 = ElevationHelper.calcStandardPressure(pressureM2, elevationM);
            Log.i(TAG, "calibrateElevation new calibPressure=", lockedState.calibPressureNpM2);
            return true;
        }
    }

    // Appends one timeMs/hPa row, and does so only while enableCsvLogging has an open logger;
    // otherwise the call does nothing.
    public void checkLogCsvs(long timeMs, float hPa) {
        synchronized (lockedState) {
            if (lockedState.csv != null) {
                lockedState.csv.setCell("timeMs", timeMs);
                lockedState.csv.setCell("hPa", hPa);
                lockedState.csv.newLine();
            }
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void enableCsvLogging(String csvPath) {
        Log.v(TAG, "enableCsvLogging", csvPath);

        synchronized (lockedState) {
            // A null path closes and drops the current logger, and is a no-op when none is open.
            if (csvPath == null && lockedState.csv != null) {
                Log.v(TAG, "enableCsvLogging closing", lockedState.csv);
                lockedState.csv.close();
                lockedState.csv = null;
            }

            if (csvPath != null) {
                Log.v(TAG, "enableCsvLogging opening", csvPath);
                CsvLogger.Builder builder = new CsvLogger.Builder(new File(csvPath), true);
                builder.addColumn("timeMs");
                builder.addColumn("hPa");

                try {
                    lockedState.csv = builder.build();
                } catch (IOException e) {
                    Log.e(TAG, "enableCsvLogging IOException", e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public PressureCapability.Data getPressureData() {
        synchronized (lockedState) {
            return lockedState.data;
        }
    }

    // Accepts pressure in hPa (millibar) within 466 to 1128 inclusive. For example, 1013.25 hPa
    // becomes 101325 N/m² and is stored, while 1200 is logged as an error and dropped without
    // touching the state.
    public void onPressureChanged(double hPa, long nanoTime) {
        if (hPa > 1128 || hPa < 466) {
            Log.e(TAG, "onPressureChanged invalid pressureMillibar", hPa);
            return;
        }

        double pressureNpM2 = Pressure.millibar_to_NpM2(hPa);

        synchronized (lockedState) {
            // Computed inside the lock so the calibrated elevation pairs with the calibration
            // pressure current at this moment.
            double stdElevM = ElevationHelper.calcElevationFromPressure(pressureNpM2);

            Double calibElevMetres = null;

            if (lockedState.calibPressureNpM2 != null)
                calibElevMetres = ElevationHelper.calcElevationFromPressure(pressureNpM2, lockedState.calibPressureNpM2);

            lockedState.data = new PressureCapabilityData(TimeInstant.nowMs(), pressureNpM2, stdElevM, calibElevMetres, nanoTime);
            // Called on every accepted reading, not only the first.
            registerCapability(Capability.CapabilityType.PressureCapability);
            // Notified while still holding the lock, but listeners run from a Runnable posted to
            // mCallbackHandler rather than inside this call.
            notifyPressureData(lockedState.data);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
        case 144:
            // getPressureNpM2 may return null
            DWE_Packet dwePacket = (DWE_Packet) packet;
            // The packet gives N/m², which is turned into millibar here and back in
            // onPressureChanged, so the hPa range check also covers this path. For example, 90000
            // N/m² becomes 900 hPa and is accepted.
            Double optionalPressureNpM2 = dwePacket.getPressureNpM2();

            if (optionalPressureNpM2 != null) {
                onPressureChanged(Pressure.NpM2_to_millibar(optionalPressureNpM2.doubleValue()), System.nanoTime());
            }
            break;
        }

    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyPressureData(final PressureCapability.Data data) {

        if (mNotifyPressureDataLogReducer.goodToGo()) {
            Log.v(TAG, "notifyPressureData", data);
        }

        // Skips posting when nobody listens. A listener added after this check misses this
        // reading.
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                // Iterates the copy-on-write set when the Runnable runs, so it sees the listeners
                // registered at that moment, not at posting time.
                for (Listener listener : mListeners) {
                    listener.onPressureData(data);
                }
            }
        });
    }

}
