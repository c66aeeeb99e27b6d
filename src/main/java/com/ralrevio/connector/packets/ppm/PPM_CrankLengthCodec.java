/*
 * Builds the crank length request and decodes the answer into millimetres. The request is the two
 * leading bytes followed by six 0xFF pad bytes. decodeRsp is given a decoder past the command
 * code; it reads the status and the raw length byte and wraps them in a GetRsp.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Crank length of the pedal monitor:
 * <pre>
 * TX 0x01 0xDA 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF
 * RX 0x01 0xDC status length ...
 * </pre>
 * The length is coded as in the ANT+ bicycle power profile: 110 mm plus 0.5 mm per unit; 0xFF
 * means unknown.
 */
public class PPM_CrankLengthCodec {

	private static final String TAG = "PPM_CrankLengthCodec";

	public static class GetRsp extends PPM_Packet {

		private final int mStatus;
		private final Double mCrankLengthMm;

		GetRsp(int status, Double crankLengthMm) {
			super(294);
			mStatus = status;
			mCrankLengthMm = crankLengthMm;
		}

		public boolean isSuccess() {
			return mStatus == 0;
		}

		/** @return the crank length in mm, or null when unknown */
		public Double getCrankLengthMm() {
			return mCrankLengthMm;
		}

		@Override
		public String toString() {
			return "PPM_CrankLengthCodec.GetRsp [" + PPM_ErrorCode.toString(mStatus) + " " + mCrankLengthMm + "mm]";
		}
	}

	/**
	 * @param dec just past the command code
	 * @return the response, or null when it is short
	 */
	public static PPM_Packet decodeRsp(Decoder dec) {
		// At least six bytes must remain; otherwise the answer is logged and null is returned.
		if (dec.remaining() < 6) {
			Log.e(TAG, "decode invalid packet");
			return null;
		}
		int status = dec.uint8();
		int raw = dec.uint8();
		// Example: raw 130 gives 110 + 65 = 175.0 mm, the largest raw value 254 gives 237.0 mm,
		// and 0xFF gives null for unknown.
		return new GetRsp(status, raw == 0xff ? null : 110 + raw * 0.5);
	}

	public static byte[] encodeGetReq() {
		Encoder enc = new Encoder();
		enc.uint8(1);
		enc.uint8(0xDA);
		for (int i = 0; i < 6; i++) {
			enc.uint8(0xff);
		}
		return enc.toByteArray();
	}
}
