/*
 * Encodes the standard mode request with a one-byte level and decodes the level that a reply or
 * notification echoes.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Puts the trainer in standard (level) mode.
 * Request: op code TRAINER_SET_STANDARD_MODE, then the level (0..9) as uint8. The response (and
 * the notification of a mode set by another client) carries the same byte when the trainer echoes
 * it.
 */
public class CPMCPWR_SetModeStdPacket extends CPMCPWR_Packet {

	/** Null when no level followed. */
	private final Integer mLevel;

	protected CPMCPWR_SetModeStdPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(64, rspCode);
		// One byte is enough for the level; the result code is not checked, so notifications keep
		// it.
		mLevel = decoder.remaining() >= 1 ? decoder.uint8() : null;
	}

	public static byte[] encodeReq(int level) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_STANDARD_MODE.getCode());
		// The level goes out as given, without a range check here.
		encoder.uint8(level);
		return encoder.toByteArray();
	}

	public boolean hasLevel() {
		return mLevel != null;
	}

	/**
	 * Unboxing a null field throws, so callers check hasLevel first.
	 */
	public int getLevel() {
		return mLevel;
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetModeStdPacket [" + getRspCode() + " " + mLevel + "]";
	}
}
