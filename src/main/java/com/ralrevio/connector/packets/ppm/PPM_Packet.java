/*
 * Dispatches a raw pedal-monitor packet to the codec for its type. Packets whose first byte is not
 * page 1 go to PPM_PedalMonitorCodec. Page-1 packets are routed on the command code and, for
 * general and sub-command responses, on a further sub-command byte. Each packet that is too short
 * or has an unknown code is logged and yields null rather than an exception.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class PPM_Packet extends Packet {

	private static final String TAG = "PPM_Packet";

	protected PPM_Packet(int packetType) {
		super(packetType);
	}

	public static PPM_Packet decode(Decoder dec) {
		// At least eight bytes are required before the page byte is read.
		if (dec.remaining() < 8) {
			Log.e(TAG, "decode invalid packet", Convert.bytesToHexString(dec.copyRemaining()));
			return null;
		}

		int pageCommand = dec.uint8();
		if (pageCommand != 1) {
			// The decoder is reset before handing over, so the pedal-monitor codec reads from the
			// reset position instead of after the consumed page byte.
			dec.reset();
			return PPM_PedalMonitorCodec.decode(dec);
		}

		return decodePage01(dec);
	}

	private static PPM_Packet decodePage01(Decoder dec) {
		if (dec.remaining() < 7) {
			Log.e(TAG, "decodePage01 invalid packet");
			return null;
		}

		int commandCode = dec.uint8();

		switch (commandCode) {
			case CommandCode.GENERAL_RSP:
				int subCommandCode = dec.uint8();
				switch (subCommandCode) {
					case GeneralSubCommandCode.GET_MAGNET_STATUS_RSP:
						return PPM_MagnetStatusCodec.decodeRsp(dec, subCommandCode);

					case GeneralSubCommandCode.GET_AUTO_ZERO_RSP:
					case GeneralSubCommandCode.SET_AUTO_ZERO_RSP:
						return PPM_AutoZeroModeCodec.decodeRsp(dec, subCommandCode);

					default:
						Log.e(TAG, "decodePage01 invalid subCommandCode", subCommandCode);
						return null;
				}

			case CommandCode.GET_CRANK_LENGTH_RSP:
				return PPM_CrankLengthCodec.decodeRsp(dec);

			case CommandCode.SUB_CMD_RSP_OK:
			case CommandCode.SUB_CMD_RSP_FAIL:
				// Command 0x4c gives ok true and 0x4f gives false; the sub-command codecs receive
				// this flag instead of the command code.
				boolean ok = commandCode == CommandCode.SUB_CMD_RSP_OK;
				int subCommandCode1 = dec.uint8();
				switch (subCommandCode1) {
					case 241: // sensor mode
						return PPM_SensorModeCodec.decodeRsp(dec, ok);

					case 6: // magnet calibration mode
						return PPM_MagnetCalibModeCodec.decodeRsp(dec, ok);

					default:
						Log.e(TAG, "decodePage01 unexpected subCommandCode1", subCommandCode1);
						return null;
				}

			case CommandCode.MANUAL_ZERO_RSP_FAIL:
			case CommandCode.MANUAL_ZERO_RSP_OK:
				// Manual zero follows the same pattern: 0xac is success and 0xaf is failure.
				return PPM_ManualZeroCodec.decodeRsp(dec, commandCode == CommandCode.MANUAL_ZERO_RSP_OK);

			case CommandCode.FORCE_PREVIEW_RSP:
				return PPM_ForcePreviewCodec.decodeRsp(dec);

			default:
				Log.e(TAG, "decodePage01 unexpected commandCode", commandCode);
				return null;
		}
	}

	/**
	 * Pressure goes out as an offset from 50000, truncated toward zero: 50100.7 becomes 100, and
	 * values below 50000 become negative.
	 */
	protected static int encodePressure(double kPa) {
		return (int) (kPa - 50000);
	}

	/**
	 * These are the codes the page-1 switch in decodePage01 selects on; the annotation is only a
	 * source-level marker.
	 */
	static class CommandCode {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CommandCodeEnum {
		}

		private static final int SUB_CMD_RSP_OK = 0x4c;
		private static final int SUB_CMD_RSP_FAIL = 0x4f;
		private static final int GET_CRANK_LENGTH_RSP = 0xdc;
		private static final int FORCE_PREVIEW_RSP = 0xec;
		private static final int GENERAL_RSP = 0x5c;
		private static final int MANUAL_ZERO_RSP_OK = 0xac;
		private static final int MANUAL_ZERO_RSP_FAIL = 0xaf;
	}

	static class GeneralSubCommandCode {
		@Retention(RetentionPolicy.SOURCE)
		public @interface GeneralSubCommandCodeEnum {
		}

		static final int GET_MAGNET_STATUS_RSP = 0x09;
		static final int GET_AUTO_ZERO_RSP = 0x0c;
		static final int SET_AUTO_ZERO_RSP = 0x0d;
	}
}
