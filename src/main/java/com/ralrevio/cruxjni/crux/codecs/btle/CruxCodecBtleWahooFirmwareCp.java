/*
 * Defines int constants for a firmware control point: response codes, request opcodes and the
 * types of response packets, each in a nested holder with a source-retained marker annotation.
 * Only four requests, READ_DEVICE_INFO, READ_FIRMWARE_VERSION, READ_ID_INFO and GOTO_DFU_MODE,
 * have a matching packet type, numbered 0x00 to 0x03 in that order.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:WahooFirmwareCp
 */
public class CruxCodecBtleWahooFirmwareCp {

	public static class CruxCodecBtleWahooFirmwareCpRspCode {

		/**
		 * Results run from SUCCESS (0x01) to 0x09; 0x00 is held by RESERVED.
		 */
		public static final int RESERVED = 0x00;
		public static final int SUCCESS = 0x01;
		public static final int UNSPECIFIED_ERROR = 0x02;
		public static final int INIT_DATA_TRANSFER_FAILED = 0x03;
		public static final int WRONG_STATE = 0x04;
		public static final int OPCODE_NOT_SUPPORTED = 0x05;
		public static final int NOT_READY = 0x06;
		public static final int ENABLE_DEBUG_FAILED = 0x07;
		public static final int AUTHENTICATION_FAILED = 0x08;
		public static final int DEVICE_INFO_MISMATCH = 0x09;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooFirmwareCpRspCodeEnum {}

	}

	public static class CruxCodecBtleWahooFirmwareCpReqOpcode {

		/**
		 * Listed out of numeric order: PACKET_RESPONSE (0x02) comes last, 0x01 and 0x0D-0x0F have
		 * no name, and GOTO_DFU_MODE jumps to 0x80, so sort by value when adding an opcode.
		 */
		public static final int NULL = 0x00;
		public static final int INIT_DATA_TRANSFER = 0x03;
		public static final int DATA_BLOCK_START = 0x04;
		public static final int DATA_PACKET = 0x05;
		public static final int DATA_BLOCK_END = 0x06;
		public static final int END_TRANSFER = 0x07;
		public static final int REBOOT = 0x08;
		public static final int ABORT_PROCEDURE = 0x09;
		public static final int ENABLE_DEBUG = 0x0A;
		public static final int GET_BOOTLOAD_VERSION = 0x0B;
		public static final int DISABLE_DEBUG = 0x0C;
		public static final int ENABLE_JTAG = 0x10;
		public static final int DISABLE_JTAG = 0x11;
		public static final int READ_DEVICE_INFO = 0x20;
		public static final int READ_FIRMWARE_VERSION = 0x21;
		public static final int SHUTDOWN = 0x22;
		public static final int READ_ID_INFO = 0x23;
		public static final int SELF_TEST_COMMAND = 0x30;
		public static final int SELF_TEST_INFO = 0x31;
		public static final int GOTO_DFU_MODE = 0x80;
		public static final int PACKET_RESPONSE = 0x02;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooFirmwareCpReqOpcodeEnum {}

	}

	public static class CruxCodecBtleWahooFirmwareCpPacketType {

		/**
		 * Packet types restart at 0x00 rather than reusing the request opcodes, so the reply to
		 * READ_DEVICE_INFO (0x20) is typed READ_DEVICE_INFO_RSP (0x00).
		 */
		public static final int READ_DEVICE_INFO_RSP = 0x00;
		public static final int READ_FIRMWARE_VERSION_RSP = 0x01;
		public static final int READ_ID_INFO_RSP = 0x02;
		public static final int GOTO_DFU_MODE_RSP = 0x03;
		public static final int UNKNOWN = 0xFF;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooFirmwareCpPacketTypeEnum {}

	}

}
