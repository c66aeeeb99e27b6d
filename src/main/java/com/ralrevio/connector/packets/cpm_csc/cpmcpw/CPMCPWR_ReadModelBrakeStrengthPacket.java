/*
 * Asks the trainer for the brake strength its model expects at a brake percent and decodes the
 * answer. encodeRequest builds a two-byte request, and the constructor turns the reply's uint16
 * into a fraction through CPMCPW_Scale with the 1/10000 scale.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Reads the brake strength the trainer's model expects at a given brake percent.
 * Request: op code TRAINER_READ_MODEL_BRAKE_STRENGTH, then the brake percent as uint8. A
 * successful response carries the strength as uint16 in 1/10000.
 */
public class CPMCPWR_ReadModelBrakeStrengthPacket extends CPMCPWR_Packet {

	private static final float STRENGTH_SCALE = 10000f;

	/**
	 * Held as double, widened from the float that decodeUnsigned returns.
	 */
	private final double mReportedModelBrakeStrength;

	protected CPMCPWR_ReadModelBrakeStrengthPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(195, rspCode);
		// Two bytes must remain for the uint16; otherwise the strength stays 0, which also covers
		// a failed result code.
		if (rspCode.success() && decoder.remaining() >= 2) {
			// For example, raw 7500 decodes as 7500 / 10000 = 0.75.
			mReportedModelBrakeStrength = CPMCPW_Scale.decodeUnsigned(decoder.uint16(), STRENGTH_SCALE);
		} else {
			mReportedModelBrakeStrength = 0;
		}
	}

	public static byte[] encodeRequest(int brakePercent) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_READ_MODEL_BRAKE_STRENGTH.getCode());
		// A request for 50 percent is the two bytes op code, 50.
		encoder.uint8(brakePercent);
		return encoder.toByteArray();
	}

	/** @return the strength reported by the trainer, 0 when the read failed */
	public double getReportedModelBrakeStrength() {
		return mReportedModelBrakeStrength;
	}

	@Override
	public String toString() {
		return "CPMCPWR_ReadModelBrakeStrengthPacket [" + getRspCode() + " " + mReportedModelBrakeStrength + "]";
	}
}
