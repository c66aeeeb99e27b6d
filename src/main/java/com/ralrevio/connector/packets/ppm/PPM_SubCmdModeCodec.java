/*
 * Holds what the mode sub-command codecs share. ModeRsp keeps the success flag, action and mode
 * that a decoder read, and encode lays out the fixed request.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Encoder;

/**
 * Shared body of the pedal monitor's mode sub-commands (PPM_SensorModeCodec,
 * PPM_MagnetCalibModeCodec):
 * <pre>
 * TX 0x01 0x4A sub-command action mode 0xFF 0xFF 0xFF
 * RX 0x01 0x4C|0x4F sub-command action mode ...
 * </pre>
 */
public abstract class PPM_SubCmdModeCodec {

	public abstract static class ModeRsp extends PPM_Packet {

		private final boolean mOk;
		private final int mAction;
		private final int mMode;

		ModeRsp(int packetType, boolean ok, int action, int mode) {
			super(packetType);
			mOk = ok;
			mAction = action;
			mMode = mode;
		}

		public boolean isSuccess() {
			return mOk;
		}

		public int getAction() {
			return mAction;
		}

		public int getMode() {
			return mMode;
		}
	}

	/**
	 * Always eight bytes: 1, 0x4A, the sub-command, the action and the mode, then three 0xFF fill
	 * bytes; action and mode are written exactly as given.
	 */
	static byte[] encode(int subCommand, int action, int mode) {
		Encoder enc = new Encoder();
		enc.uint8(1);
		enc.uint8(0x4A);
		enc.uint8(subCommand);
		enc.uint8(action);
		enc.uint8(mode);
		enc.uint8(0xff);
		enc.uint8(0xff);
		enc.uint8(0xff);
		return enc.toByteArray();
	}
}
