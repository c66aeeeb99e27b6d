/*
 * Reads the program name from the device. sendReadFEProgramName issues a read through the
 * control-point base class, and the reply arrives in processPacket as a type 177 packet. Each
 * reply is wrapped in an immutable FEProgramNameData, cached under the ML lock, posted to
 * listeners on mCallbackHandler, and used to register the FEProgramName capability.
 * getFEProgramNameData returns null until the first reply has been processed.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEProgramName;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCProgramNamePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEProgramNameHelper extends ControlPointHelper implements FEProgramName {

    private final static String TAG = "FEProgramNameHelper";

    /**
     * The same number goes to the base constructor and to the read command, so the read targets
     * what this helper was built with.
     */
    private static final int CHAR_TYPE = 57371;

    private static class MustLock {
        FEProgramName.Data dataFEProgramName;
    }

    private final MustLock ML = new MustLock();

    /**
     * Copy-on-write lets a posted callback iterate the listeners while others are added or
     * removed.
     */
    private final CopyOnWriteArraySet<FEProgramName.Listener> listeners = new CopyOnWriteArraySet<FEProgramName.Listener>();

    public FEProgramNameHelper(Observer observer) {
        super(observer, CHAR_TYPE);
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet.isType(177)) {
            process_GCProgramNamePacket((GCProgramNamePacket) packet);
        }
    }

    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    // ########################################################################################
    // FEProgramName
    // ########################################################################################


    @Override
    public boolean sendReadFEProgramName() {
        Log.i(TAG, "sendReadFEProgramName");

        // True only means the read was issued; the name itself reaches listeners when its packet
        // is processed.
        return executeReadCommand(CHAR_TYPE).success();
    }

    @Override
    public void addListener(FEProgramName.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public FEProgramName.Data getFEProgramNameData() {
        synchronized (ML) {
            return ML.dataFEProgramName;
        }
    }

    @Override
    public void removeListener(FEProgramName.Listener listener) {
        listeners.remove(listener);
    }

    // ########################################################################################
    // INTERNAL
    // ########################################################################################

    private void notifyFEProgramNameData(final FEProgramName.Data dataFEProgramName) {
        Log.v(TAG, "notifyFEProgramNameData", dataFEProgramName);

        // Nothing is queued when there are no listeners; the value is still cached by the caller.
        if (listeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            public void run() {
                for (FEProgramName.Listener listener : listeners) {
                    listener.onFEProgramNameData(dataFEProgramName);
                }
            }
        });
    }

    private void process_GCProgramNamePacket(GCProgramNamePacket packet) {
        synchronized (ML) {
            // Each reply replaces the cached name completely; nothing is merged.
            ML.dataFEProgramName =
                    new FEProgramNameData(packet.getTimeMs(), packet.getFEProgramName());
            notifyFEProgramNameData(ML.dataFEProgramName);
            // The capability is registered only once a name has been received, and again on every
            // later reply.
            registerCapability(Capability.CapabilityType.FEProgramName);
        }
    }

    /**
     * Timestamped snapshot of a program name, built once per reply and never changed afterwards.
     */
    private static class FEProgramNameData extends CapabilityData implements FEProgramName.Data {
        private final String feProgramName;

        public FEProgramNameData(long timeMs, String feProgramName) {
            super(timeMs);
            // A null name is stored as an empty string, so getFEProgramName never returns null and
            // toString prints "FEProgramNameData []".
            this.feProgramName = feProgramName != null ? feProgramName : "";
        }

        @Override
        public String getFEProgramName() {
            return feProgramName;
        }

        @Override
        public String toString() {
            return "FEProgramNameData [" + feProgramName + ']';
        }
    }
}
