/*
 * Encodes the resistance mode request and decodes the resistance that a reply or notification
 * echoes. Both directions use the CPMCPW_Scale resistance pair, so the inverted wire value maps
 * back to the 0..1 fraction.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Puts the trainer in resistance mode.
 * Request: op code TRAINER_SET_RESISTANCE_MODE, then the resistance (0..1) as uint16
 * (1 - resistance) * 16383. The response (and the notification of a mode set by another client)
 * carries the same uint16 when the trainer echoes it.
 */
public class CPMCPWR_SetModeResPacket extends CPMCPWR_Packet {

	/** Null when no resistance followed. */
	private final Float mResistance;

	protected CPMCPWR_SetModeResPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(60, rspCode);
		// As with the other mode packets, the result code is not checked. For example, raw 6553
		// decodes as (16383 - 6553) / 16383 ≈ 0.6.
		mResistance = decoder.remaining() >= 2 ? CPMCPW_Scale.decodeResistance(decoder.uint16()) : null;
	}

	public static byte[] encodeRequest(float resistance) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_RESISTANCE_MODE.getCode());
		// Resistance 0.6 becomes 0.4 * 16383 = 6553.2, sent as 6553; higher resistance gives a
		// smaller wire value.
		encoder.uint16(CPMCPW_Scale.encodeResistance(resistance));
		return encoder.toByteArray();
	}

	public boolean hasResistance() {
		return mResistance != null;
	}

	/**
	 * Unboxing a null field throws, so check hasResistance first.
	 */
	public float getResistance() {
		return mResistance;
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetModeResPacket [" + getRspCode() + " " + mResistance + "]";
	}
}
