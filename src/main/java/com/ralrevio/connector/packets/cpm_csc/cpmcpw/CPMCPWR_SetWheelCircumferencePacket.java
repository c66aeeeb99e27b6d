/*
 * Encodes the wheel circumference request, converting metres to tenths of a millimetre. The reply
 * keeps only its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the wheel circumference (metres) the trainer uses for speed.
 * Request: op code TRAINER_SET_WHEEL_CIRCUMFERENCE, then the circumference as uint16 in 1/10 mm.
 * The response carries only the result code.
 */
public class CPMCPWR_SetWheelCircumferencePacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetWheelCircumferencePacket(CPMCPWR_RspCode rspCode) {
		super(66, rspCode);
	}

	public static byte[] encodeRequest(float circumference) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_WHEEL_CIRCUMFERENCE.getCode());
		// Metres times 10000 gives tenths of a millimetre, so 2.096 m goes out as 20960; the
		// uint16 limit is 6.5535 m.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(circumference, 10000));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetWheelCircumferencePacket [" + getRspCode() + "]";
	}
}
