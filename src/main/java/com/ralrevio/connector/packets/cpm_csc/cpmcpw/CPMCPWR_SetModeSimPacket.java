/*
 * Encodes the SIM mode request with its three parameters in a fixed order after the op code. The
 * reply holds only its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Puts the trainer in SIM mode with rider weight, rolling resistance and wind resistance.
 * Request: op code TRAINER_SET_SIM_MODE, then three uint16: weight in 1/100 kg, rolling resistance
 * in 1/10000 and wind
 * resistance in 1/1000 kg/m. The response carries only the result code.
 */
public class CPMCPWR_SetModeSimPacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetModeSimPacket(CPMCPWR_RspCode rspCode) {
		super(62, rspCode);
	}

	public static byte[] encodeRequest(float weight, float rollingResistance, float windResistance) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_SIM_MODE.getCode());
		// The order weight, rolling, wind must match what the trainer expects; 75.5 kg becomes
		// 7550.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(weight, 100));
		// A coefficient of 0.004 becomes 40.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(rollingResistance, 10000));
		// 0.51 kg/m becomes 510.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(windResistance, 1000));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetModeSimPacket [" + getRspCode() + "]";
	}
}
