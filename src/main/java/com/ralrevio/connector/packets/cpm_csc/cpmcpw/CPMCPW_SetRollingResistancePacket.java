/*
 * Decodes a coefficient notification from the bytes after the op code with the 1/1000 scale.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;

/**
 * Notification that a resistance coefficient was set, with no result code. It is decoded from the
 * TRAINER_SET_C op code, so the value is a uint16 in 1/1000, as in that request. Null when
 * absent.
 */
public class CPMCPW_SetRollingResistancePacket extends CPMCPW_Packet {

	private final Float mCoefficient;

	/**
	 * @param data the bytes after the op code
	 */
	protected CPMCPW_SetRollingResistancePacket(byte[] data) {
		super(73);
		// Needs two bytes; raw 510 decodes as 0.51, and anything shorter leaves null.
		mCoefficient = (data != null && data.length >= 2)
				? CPMCPW_Scale.decodeUnsigned(new Decoder(data).uint16(), 1000f) : null;
	}

	@Override
	public String toString() {
		return "CPMCPW_SetRollingResistancePacket [" + mCoefficient + "]";
	}
}
