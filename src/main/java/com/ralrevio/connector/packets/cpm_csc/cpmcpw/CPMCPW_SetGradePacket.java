/*
 * Decodes the grade notification from the bytes that follow the op code, using the same scale as
 * the request.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;

/**
 * Notification that the simulated grade was set (op code TRAINER_SET_GRADE with no result code):
 * the grade as in the request, uint16 (grade + 1) * 32768. Null when absent.
 */
public class CPMCPW_SetGradePacket extends CPMCPW_Packet {

	private final Float mGrade;

	/**
	 * @param data the bytes after the op code
	 */
	protected CPMCPW_SetGradePacket(byte[] data) {
		super(72);
		// Null or fewer than two bytes gives a null grade; raw 36045 gives about 0.1.
		mGrade = (data != null && data.length >= 2) ? CPMCPW_Scale.decodeGrade(new Decoder(data).uint16()) : null;
	}

	@Override
	public String toString() {
		return "CPMCPW_SetGradePacket [" + mGrade + "]";
	}
}
