/*
 * Decodes the spindown result from the bytes after the op code into seconds, degrees and a raw
 * offset. The three fields are read in wire order, and unit conversion happens once, at
 * construction.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;

/**
 * Result the trainer sends when a spindown ends (op code TRAINER_SPINDOWN_RESULT). After the op
 * code, three uint16: the spindown time in ms, the brake temperature in 1/100 degree C and the
 * brake offset. A result shorter than that decodes as all zeros, which the helpers treat as a
 * failed spindown.
 */
public class CPMCPW_SpindownResultPacket extends CPMCPW_Packet {

	private final float mResultTime;
	private final float mResultTemp;
	private final int mResultOffset;

	/**
	 * @param data the bytes after the op code
	 */
	protected CPMCPW_SpindownResultPacket(byte[] data) {
		super(49);
		// All six bytes must be present; a partial result is not decoded field by field.
		if (data != null && data.length >= 6) {
			Decoder decoder = new Decoder(data);
			// Milliseconds to seconds: raw 12345 gives 12.345 s.
			mResultTime = decoder.uint16() / 1000f;
			// Hundredths to degrees: raw 2550 gives 25.5 C.
			mResultTemp = decoder.uint16() / 100f;
			// Kept raw, with no scaling.
			mResultOffset = decoder.uint16();
		} else {
			mResultTime = 0f;
			mResultTemp = 0f;
			mResultOffset = 0;
		}
	}

	/** @return spindown time in seconds */
	public float getResultTime() {
		return mResultTime;
	}

	/** @return brake temperature in degrees C */
	public float getResultTemp() {
		return mResultTemp;
	}

	public int getResultOffset() {
		return mResultOffset;
	}

	@Override
	public String toString() {
		return "CPMCPW_SpindownResultPacket [time=" + mResultTime + "s temp=" + mResultTemp + "C offset="
				+ mResultOffset + "]";
	}
}
