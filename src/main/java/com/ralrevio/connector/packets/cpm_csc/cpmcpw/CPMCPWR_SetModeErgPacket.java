/*
 * Encodes the ERG mode request and decodes the target power that the reply or a notification may
 * carry. hasErgWatts tells whether getErgWatts can be called.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Puts the trainer in ERG mode at a target power.
 * Request: op code TRAINER_SET_ERG_MODE, then the target in watts as uint16. The response (and the
 * notification of a mode set by another client) carries the same uint16 when the trainer echoes
 * it.
 */
public class CPMCPWR_SetModeErgPacket extends CPMCPWR_Packet {

	/** Null when no watts followed. */
	private final Integer mErgWatts;

	protected CPMCPWR_SetModeErgPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(58, rspCode);
		// The result code is not checked here, so a notification from another client yields the
		// watts too; fewer than two bytes leaves the field null.
		mErgWatts = decoder.remaining() >= 2 ? decoder.uint16() : null;
	}

	public static byte[] encodeRequest(int watts) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_ERG_MODE.getCode());
		// The target is clamped to the uint16 range first, so -10 is sent as 0 and 70000 as 65535.
		encoder.uint16(Math.max(0, Math.min(0xFFFF, watts)));
		return encoder.toByteArray();
	}

	public boolean hasErgWatts() {
		return mErgWatts != null;
	}

	/**
	 * Unboxes the field, so callers check hasErgWatts first; a null value throws here.
	 */
	public int getErgWatts() {
		return mErgWatts;
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetModeErgPacket [" + getRspCode() + " " + mErgWatts + "W]";
	}
}
