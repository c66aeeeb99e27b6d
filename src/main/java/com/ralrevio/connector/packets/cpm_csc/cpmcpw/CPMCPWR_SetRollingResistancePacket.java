/*
 * Encodes the SIM mode rolling resistance request. The reply keeps only its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the rolling resistance coefficient of SIM mode.
 * Request: op code TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF, then the coefficient as uint16 in
 * 1/10000. The response carries only the result code.
 */
public class CPMCPWR_SetRollingResistancePacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetRollingResistancePacket(CPMCPWR_RspCode rspCode) {
		super(61, rspCode);
	}

	public static byte[] encodeRequest(float rollingResistance) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF.getCode());
		// A coefficient of 0.005 becomes 50; anything above 6.5535 clamps to 65535.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(rollingResistance, 10000));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetRollingResistancePacket [" + getRspCode() + "]";
	}
}
