/*
 * Encodes a manual-zero request carrying a pressure value and decodes its response into Rsp, which
 * exposes radial and tangential values and an error code. Success is judged by the response
 * command code passed in as ok, not by the status byte alone.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;

import java.util.Objects;

public class PPM_ManualZeroCodec {

	private static final String TAG = "PPM_ManualZeroCodec";

	public static class Rsp extends PPM_Packet implements PioneerPedalMonitor.ManualZeroCalibrationResult {
		private final int mErrorCode;
		private final int mRadialValue;
		private final int mTangentialValue;

		public Rsp(int errorCode, int radialValue, int tangentialValue) {
			super(285);
			mErrorCode = errorCode;
			mRadialValue = radialValue;
			mTangentialValue = tangentialValue;
		}

		/**
		 * Equality and hashCode use the same three ints, so equal responses hash alike.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || !Objects.equals(getClass(), o.getClass())) return false;
			Rsp rsp = (Rsp) o;
			if (mErrorCode != rsp.mErrorCode) return false;
			if (mRadialValue != rsp.mRadialValue) return false;
			return mTangentialValue == rsp.mTangentialValue;
		}

		public int getErrorCode() {
			return mErrorCode;
		}

		@Override
		public int getRadialValue() {
			return mRadialValue;
		}

		@Override
		public int getTangentialValue() {
			return mTangentialValue;
		}

		@Override
		public int hashCode() {
			int result = mErrorCode;
			result = 31 * result + (mRadialValue);
			result = 31 * result + (mTangentialValue);
			return result;
		}

		@Override
		public boolean isSuccess() {
			return mErrorCode == 0;
		}

		@Override
		public String toString() {
			return "PPM_ManualZeroCodec.Rsp [ " + PPM_ErrorCode.toString(mErrorCode) + " rad=" + mRadialValue + " tan=" + mTangentialValue + "]";
		}

	}

	public static Rsp decodeRsp(Decoder dec, boolean ok) {
		// Six bytes are needed: one skipped byte, the status, then a 16-bit radial and a 16-bit
		// tangential value.
		if (dec.remaining() < 6) {
			Log.e(TAG, "decode invalid packet", Convert.bytesToHexString(dec.copyRemaining()));
			return null;
		}

		dec.uint8();
		int status = dec.uint8();
		// A failed response keeps its status as the error: ok false with status 3 gives errorCode
		// 3 and isSuccess false. ok true always gives 0, whatever the status byte holds.
		int errorCode = ok ? 0 : status;
		int radialValue = dec.uint16();
		int tangentialValue = dec.uint16();
		return new Rsp(errorCode, radialValue, tangentialValue);
	}

	public static byte[] encodeReq(double pressure_kPa) {

		int packetPressure = PPM_Packet.encodePressure(pressure_kPa);

		Encoder enc = new Encoder();

		// The request is page 1, command 170, one 0xFF, the 16-bit offset pressure, then three
		// 0xFF bytes: seven bytes in all.
		enc.uint8(1);
		enc.uint8(170);
		enc.uint8(0xff);
		enc.uint16(packetPressure);
		enc.uint8(0xff);
		enc.uint8(0xff);
		enc.uint8(0xff);

		return enc.toByteArray();
	}
}
