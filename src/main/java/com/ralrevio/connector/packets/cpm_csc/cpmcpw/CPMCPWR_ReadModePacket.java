/*
 * Encodes the mode read request and decodes the trainer's reply into a BikeTrainerMode. The
 * constructor reads the mode byte only after a successful result code, and getBikeTrainerMode then
 * returns whatever BikeTrainerMode.fromCode made of it.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.Kickr.BikeTrainerMode;

/**
 * Reads the trainer's current mode.
 * Request: op code TRAINER_READ_MODE with no payload. A successful response carries the mode code
 * as uint8 (the BikeTrainerMode code); a failed one carries nothing and gives a null mode.
 */
public class CPMCPWR_ReadModePacket extends CPMCPWR_Packet {

	private final BikeTrainerMode mBikeTrainerMode;

	protected CPMCPWR_ReadModePacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(55, rspCode);
		// Both checks are needed: a failed reply carries no mode, and a successful reply cut short
		// would make uint8 read past the end.
		if (rspCode.success() && decoder.remaining() > 0) {
			// The raw byte is mapped by BikeTrainerMode.fromCode, so this class never holds the
			// raw code.
			mBikeTrainerMode = BikeTrainerMode.fromCode(decoder.uint8());
		} else {
			mBikeTrainerMode = null;
		}
	}

	public static byte[] encodeRequest() {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_READ_MODE.getCode());
		return encoder.toByteArray();
	}

	/** @return the mode, or null when the read failed or the code is unknown */
	public BikeTrainerMode getBikeTrainerMode() {
		return mBikeTrainerMode;
	}

	@Override
	public String toString() {
		return "CPMCPWR_ReadModePacket [" + getRspCode() + " " + mBikeTrainerMode + "]";
	}
}
