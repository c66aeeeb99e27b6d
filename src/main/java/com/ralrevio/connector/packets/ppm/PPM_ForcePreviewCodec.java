/*
 * Builds the force preview request and decodes the answer. The request is 8 bytes: the two leading
 * bytes and six 0xFF pad bytes. decodeRsp is given a decoder past the command code. It reads the
 * status, then the radial and tangential readings as uint16, into one Rsp.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * The force the pedal monitor measures at rest, read before a manual zero:
 * <pre>
 * TX 0x01 0xEA 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF
 * RX 0x01 0xEC status radial(uint16) tangential(uint16) ...
 * </pre>
 */
public class PPM_ForcePreviewCodec {

	private static final String TAG = "PPM_ForcePreviewCodec";

	public static class Rsp extends PPM_Packet {

		private final int mStatus;
		private final int mRadialValue;
		private final int mTangentialValue;

		Rsp(int status, int radialValue, int tangentialValue) {
			super(286);
			mStatus = status;
			mRadialValue = radialValue;
			mTangentialValue = tangentialValue;
		}

		public boolean isSuccess() {
			return mStatus == 0;
		}

		/**
		 * Raw uint16 reading, 0..65535, unscaled.
		 */
		public int getRadialValue() {
			return mRadialValue;
		}

		public int getTangentialValue() {
			return mTangentialValue;
		}

		@Override
		public String toString() {
			return "PPM_ForcePreviewCodec.Rsp [" + PPM_ErrorCode.toString(mStatus) + " rad=" + mRadialValue + " tan="
					+ mTangentialValue + "]";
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
		// Radial is read before tangential, and both are kept unscaled.
		int radialValue = dec.uint16();
		int tangentialValue = dec.uint16();
		return new Rsp(status, radialValue, tangentialValue);
	}

	public static byte[] encodeReq() {
		Encoder enc = new Encoder();
		enc.uint8(1);
		enc.uint8(0xEA);
		for (int i = 0; i < 6; i++) {
			enc.uint8(0xff);
		}
		return enc.toByteArray();
	}
}
