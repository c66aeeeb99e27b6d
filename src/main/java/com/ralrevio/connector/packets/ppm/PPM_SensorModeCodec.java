/*
 * Builds the get and set requests of the sensor mode sub-command through PPM_SubCmdModeCodec and
 * decodes its responses into Rsp. The caller reads the response code and the sub-command first,
 * then hands over the decoder and the success flag. decodeRsp picks the packet type from the
 * action byte.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * Sensor mode of the pedal monitor, a sub-command (0xF1):
 * <pre>
 * TX 0x01 0x4A 0xF1 action mode 0xFF 0xFF 0xFF
 * RX 0x01 0x4C|0x4F 0xF1 action mode ...
 * </pre>
 * The response code tells success (0x4C) from failure (0x4F). Action 0 reads the mode, 1 sets it.
 * The mode is the sensor mode code.
 */
public class PPM_SensorModeCodec {

	private static final String TAG = "PPM_SensorModeCodec";

	private static final int SUB_COMMAND = 0xF1;

	public static class Rsp extends PPM_SubCmdModeCodec.ModeRsp {

		Rsp(int packetType, boolean ok, int action, int mode) {
			super(packetType, ok, action, mode);
		}

		@Override
		public String toString() {
			return "PPM_SensorModeCodec.Rsp [ok=" + isSuccess() + " action=" + getAction() + " mode=" + getMode() + "]";
		}
	}

	/**
	 * @param dec just past the sub-command
	 * @param ok whether the response code was the success one
	 * @return the response, or null when it is short or its action is unknown
	 */
	public static PPM_Packet decodeRsp(Decoder dec, boolean ok) {
		// Needs at least five bytes, the action, the mode and three more; only the first two are
		// read and the rest stay in the decoder.
		if (dec.remaining() < 5) {
			Log.e(TAG, "decode invalid packet");
			return null;
		}
		int action = dec.uint8();
		int mode = dec.uint8();
		int packetType;
		switch (action) {
			case 0:
				packetType = 292;
				break;
			case 1:
				packetType = 293;
				break;
			default:
				Log.e(TAG, "decodeRsp invalid action", action);
				return null;
		}
		return new Rsp(packetType, ok, action, mode);
	}

	public static byte[] encodeGetReq() {
		// 0xFF fills the mode byte, since a read carries no mode.
		return PPM_SubCmdModeCodec.encode(SUB_COMMAND, 0, 0xff);
	}

	public static byte[] encodeSetReq(int mode) {
		return PPM_SubCmdModeCodec.encode(SUB_COMMAND, 1, mode);
	}
}
