/*
 * Encodes the SIM mode wind resistance request. The reply keeps only its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the wind resistance coefficient (kg/m) of SIM mode.
 * Request: op code TRAINER_SET_C, then the coefficient as uint16 in 1/1000 kg/m. The response
 * carries only the result code.
 */
public class CPMCPWR_SetWindResistancePacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetWindResistancePacket(CPMCPWR_RspCode rspCode) {
		super(67, rspCode);
	}

	public static byte[] encodeRequest(float windResistance) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_C.getCode());
		// 0.51 kg/m becomes 510; the uint16 limit is 65.535 kg/m.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(windResistance, 1000));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetWindResistancePacket [" + getRspCode() + "]";
	}
}
