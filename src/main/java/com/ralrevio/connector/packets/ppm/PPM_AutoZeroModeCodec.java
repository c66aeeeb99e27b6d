/*
 * Builds the get and set requests for the pedal monitor's automatic zero offset and decodes the
 * answer. Both requests go through encode, which writes an 8-byte frame: the two fixed leading
 * bytes, the sub-command, the value and four 0xFF pad bytes. decodeRsp is given a decoder past the
 * sub-command. It reads the status and mode bytes into one Rsp, whose packet type tells a get
 * (287) from a set (288).
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Automatic zero offset of the pedal monitor, a general sub-command:
 * <pre>
 * TX get  0x01 0x5A 0x0C 0x00 0xFF 0xFF 0xFF 0xFF
 * TX set  0x01 0x5A 0x0D mode 0xFF 0xFF 0xFF 0xFF
 * RX      0x01 0x5C 0x0C|0x0D status mode ...
 * </pre>
 * Mode 0 is off, 1 on; status 0 is success.
 */
public class PPM_AutoZeroModeCodec {

	private static final String TAG = "PPM_AutoZeroModeCodec";

	/**
	 * One class serves both answers. Status 0 means success, as isSuccess checks; other values are
	 * named by PPM_ErrorCode.
	 */
	public static class Rsp extends PPM_Packet {

		private final int mStatus;
		private final int mMode;

		Rsp(int packetType, int status, int mode) {
			super(packetType);
			mStatus = status;
			mMode = mode;
		}

		public boolean isSuccess() {
			return mStatus == 0;
		}

		/** @return 0 off, 1 on */
		public int getMode() {
			return mMode;
		}

		@Override
		public String toString() {
			return "PPM_AutoZeroModeCodec.Rsp [" + PPM_ErrorCode.toString(mStatus) + " mode=" + mMode + "]";
		}
	}

	/**
	 * @param dec just past the sub-command
	 * @return the response, or null when it is short or the sub-command is not an auto zero one
	 */
	public static PPM_Packet decodeRsp(Decoder dec, int subCommandCode) {
		// At least five bytes must remain, and status and mode are the first two of them. A
		// shorter answer is logged and gives null.
		if (dec.remaining() < 5) {
			Log.e(TAG, "decode invalid packet");
			return null;
		}
		int packetType;
		switch (subCommandCode) {
			case PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP:
				packetType = 287;
				break;
			case PPM_Packet.GeneralSubCommandCode.SET_AUTO_ZERO_RSP:
				packetType = 288;
				break;
			default:
				Log.e(TAG, "decodeRsp invalid subCommandCode", subCommandCode);
				return null;
		}
		int status = dec.uint8();
		int mode = dec.uint8();
		return new Rsp(packetType, status, mode);
	}

	public static byte[] encodeGetReq() {
		// The get request carries 0 in the value byte.
		return encode(PPM_Packet.GeneralSubCommandCode.GET_AUTO_ZERO_RSP, 0);
	}

	/**
	 * @param enabled whether the pedal monitor zeroes itself
	 */
	public static byte[] encodeSetReq(boolean enabled) {
		// true sends mode 1 and false sends mode 0.
		return encode(PPM_Packet.GeneralSubCommandCode.SET_AUTO_ZERO_RSP, enabled ? 1 : 0);
	}

	/**
	 * Always 8 bytes: the two leading bytes, the sub-command, the value, then four 0xFF bytes.
	 */
	private static byte[] encode(int subCommand, int value) {
		Encoder enc = new Encoder();
		enc.uint8(1);
		enc.uint8(0x5A);
		enc.uint8(subCommand);
		enc.uint8(value);
		enc.uint8(0xff);
		enc.uint8(0xff);
		enc.uint8(0xff);
		enc.uint8(0xff);
		return enc.toByteArray();
	}
}
