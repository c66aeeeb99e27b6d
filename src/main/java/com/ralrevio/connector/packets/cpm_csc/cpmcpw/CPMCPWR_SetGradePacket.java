/*
 * Encodes the SIM mode grade request as op code plus uint16. The reply is parsed only for its
 * result code; the notified grade is decoded separately by CPMCPW_SetGradePacket.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the simulated grade of SIM mode.
 * Request: op code TRAINER_SET_GRADE, then the grade (-1..1, a fraction of 45 degrees) as uint16
 * (grade + 1) * 32768, clamped to
 * 0..65535. The response carries only the result code.
 */
public class CPMCPWR_SetGradePacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetGradePacket(CPMCPWR_RspCode rspCode) {
		super(59, rspCode);
	}

	public static byte[] encodeRequest(float grade) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_GRADE.getCode());
		// A grade of 0.1 becomes 1.1 * 32768 = 36044.8, sent as 36045; grade 0 is 32768.
		encoder.uint16(CPMCPW_Scale.encodeGrade(grade));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetGradePacket [" + getRspCode() + "]";
	}
}
