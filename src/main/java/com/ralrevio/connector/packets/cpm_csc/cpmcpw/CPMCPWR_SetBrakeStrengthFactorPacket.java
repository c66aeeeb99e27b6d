/*
 * Encodes the brake strength factor request and decodes the trainer's echo of it. Both directions
 * share FACTOR_SCALE through CPMCPW_Scale, so a factor sent and then echoed back comes out as the
 * same value to 1/10000.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the factor the trainer applies to its modelled brake strength.
 * Request: op code TRAINER_SET_BRAKE_STRENGTH_FACTOR, then the factor as uint16 in 1/10000. A
 * successful response echoes the factor in the same form.
 */
public class CPMCPWR_SetBrakeStrengthFactorPacket extends CPMCPWR_Packet {

	private static final float FACTOR_SCALE = 10000f;

	/** Null when the response did not echo the factor. */
	private final Float mFactor;

	protected CPMCPWR_SetBrakeStrengthFactorPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(53, rspCode);
		if (rspCode.success() && decoder.remaining() >= 2) {
			// Raw 12500 decodes as 1.25.
			mFactor = CPMCPW_Scale.decodeUnsigned(decoder.uint16(), FACTOR_SCALE);
		} else {
			mFactor = null;
		}
	}

	public static byte[] encodeReq(double brakeFactor) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_BRAKE_STRENGTH_FACTOR.getCode());
		// 1.25 goes out as 12500; any factor above 6.5535 clamps to 65535, and negative factors
		// clamp to 0.
		encoder.uint16(CPMCPW_Scale.encodeUnsigned(brakeFactor, FACTOR_SCALE));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetBrakeStrengthFactorPacket [" + getRspCode() + " " + mFactor + "]";
	}
}
