/*
 * Tracks the pedal-monitor capabilities reported under one ANT device number, and keeps this
 * processor registered with the shared StdPioneerPmManager while it is in use. The constructor
 * registers the first capability, which also registers the processor with the manager. Each later
 * registerCap call adds a capability and registers with the manager again, and onReleased
 * unregisters the processor. It supplies no values of its own: getValue returns null for every
 * definition, and sensor connections come from the parent.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdsensors.StdPioneerPmManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class StdPioneerPmProcessor extends StdProcessor {

    private final String TAG;

    public interface Parent extends StdProcessor.Parent {

        public Collection<SensorConnection> getSensorConnections();
    }

    private final int mDeviceNumber;

    /**
     * Because this is a copy-on-write set, a capability added twice is kept once. Code iterating
     * getCaps sees a stable snapshot even while other threads register capabilities.
     */
    private final CopyOnWriteArraySet<PioneerPedalMonitor> mCaps = new CopyOnWriteArraySet<>();

    public void registerCap(PioneerPedalMonitor cap) {
        mCaps.add(cap);
        Log.v(TAG, "registerCap", mCaps.size(), "caps");
        StdPioneerPmManager.get().registerProcessor(this);
    }

    public int getAntDeviceNumber() {
        return mDeviceNumber;
    }

    public CopyOnWriteArraySet<PioneerPedalMonitor> getCaps() {
        return mCaps;
    }

    public Collection<SensorConnection> getSensorConnections() {
        return getParent().getSensorConnections();
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    /**
     * Default constructor
     */
    public StdPioneerPmProcessor(Parent parent, PioneerPedalMonitor cap, int deviceNumber) {
        super(parent);
        mDeviceNumber = deviceNumber;
        // TAG must be set before registerCap, because registerCap logs with it; moving registerCap
        // above this line would log with a null tag.
        TAG = "StdPioneerPmProcessor:" + deviceNumber;
        registerCap(cap);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    @Override
    public void onReleased() {
        Log.v(TAG, "onReleased");
        StdPioneerPmManager.get().unregisterProcessor(this);
    }
}
