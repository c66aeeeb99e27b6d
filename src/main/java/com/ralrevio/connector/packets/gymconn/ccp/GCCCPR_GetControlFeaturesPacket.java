/*
 * Reads the answer to a control features request and builds that request. The constructor takes
 * the two 32-bit masks only from a successful response with at least 8 bytes left, machine
 * features first. Any other response leaves both masks at zero, so a failed request reads as a
 * machine with no features. encode gives the one-byte request, and GCCCPR_Packet.decode routes its
 * answer here.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

/**
 * What the equipment can be asked to do. Request: op code GET_CONTROL_FEATURES. A successful
 * response carries two uint32 bit fields laid out as the Fitness Machine Feature characteristic:
 * the machine features, then the target setting features.
 */
public class GCCCPR_GetControlFeaturesPacket extends GCCCPR_Packet implements FEControl.FEControlFeatures {

    private final long mMachineFeatures;
    private final long mTargetSettingFeatures;

    GCCCPR_GetControlFeaturesPacket(GCCCP_RspCode rspCode, Decoder decoder) {
        super(244, rspCode);
        // Both masks are read or neither: a tail of 4 bytes is not half used.
        boolean full = rspCode == GCCCP_RspCode.SUCCESS && decoder.remaining() >= 8;
        mMachineFeatures = full ? decoder.uint32() : 0;
        mTargetSettingFeatures = full ? decoder.uint32() : 0;
    }

    public static byte[] encode() {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_GET_CONTROL_FEATURES);
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "GCCCPR_GetControlFeaturesPacket [" + getRspCode() + " machine=0x" + Long.toHexString(mMachineFeatures)
                + " targets=0x" + Long.toHexString(mTargetSettingFeatures) + "]";
    }
}
