/*
 * Sends heart rate and cadence readings to the equipment. Each send method encodes the values with
 * GCSensorInputCodec and writes them through the control-point base class with its own expected
 * response type: 181 for heart rate, 182 for cadence and 183 for both. It returns only whether the
 * write succeeded. Incoming packets are ignored and no listeners are kept, so the capability is
 * registered as soon as the device connects.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCSensorInputCodec;

/**
 * Provides the {@link FESensorInput} capability.
 */
public class FESensorInputHelper extends ControlPointHelper implements FESensorInput {

    private final static String TAG = "FESensorInputHelper";

    public FESensorInputHelper(Observer observer) {
        super(observer, 57366);
    }

    // ########################################################################################
    // SENSOR CALLBACKS
    // ########################################################################################

    @Override
    protected void clearListeners() {
    }

    @Override
    protected void onDeviceConnected() {
        // The base handling runs before the capability is registered.
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.FESensorInput);
    }

    /**
     * Responses to the sensor writes produce no cached state and no callbacks.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    // ########################################################################################
    // FESensorInput
    // ########################################################################################

    @Override
    public boolean sendHeartrate(int bpm) {
        Log.i(TAG, "sendHeartrate", bpm);

        byte[] cmd = GCSensorInputCodec.encodeSendHeartrateReq(bpm);

        // False means the write did not succeed; no response data is returned to the caller.
        return executeWriteCommand(cmd, 181).success();
    }

    @Override
    public boolean sendHeartrateCadence(int bpm, int rpm) {
        Log.i(TAG, "sendHeartrateCadence", bpm, rpm);

        byte[] cmd = GCSensorInputCodec.encodeSendHeartrateCadenceReq(bpm, rpm);

        // Both values travel in one request with a response type of their own, rather than as two
        // separate writes.
        return executeWriteCommand(cmd, 183).success();
    }


    @Override
    public boolean sendCadence(int rpm) {
        Log.i(TAG, "sendCadence", rpm);

        byte[] cmd = GCSensorInputCodec.encodeSendCadenceReq(rpm);

        return executeWriteCommand(cmd, 182).success();
    }

}
