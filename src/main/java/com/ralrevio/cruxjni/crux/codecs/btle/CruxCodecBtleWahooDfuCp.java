/*
 * Defines int constants for a firmware-update control point: response codes, the image kind named
 * in a request, and opcodes, each in a nested holder with a source-retained marker annotation.
 * Each set uses NULL (0x0) as its empty value.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:WahooDfuCp
 */
public class CruxCodecBtleWahooDfuCp {

	public static class CruxCodecBtleWahooDfuCpRspCode {

		public static final int NULL = 0x0;
		public static final int SUCCESS = 0x1;
		public static final int INVALID_STATE = 0x2;
		public static final int NOT_SUPPORTED = 0x3;
		public static final int SIZE_EXCEEDS_LIMIT = 0x4;
		public static final int CRC_ERROR = 0x5;
		public static final int OPERATION_FAILED = 0x6;
		public static final int UNSPECIFIED_ERROR = 0xFF;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooDfuCpRspCodeEnum {}

	}

	public static class CruxCodecBtleWahooDfuCpReqCode {

		public static final int NULL = 0x0;
		public static final int SD = 0x1;
		public static final int BL = 0x2;
		/**
		 * The values run 1 to 4, and SD_AND_BL (0x3) equals SD | BL numerically, though nothing
		 * here combines them as flags.
		 */
		public static final int SD_AND_BL = 0x3;
		public static final int APP = 0x4;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooDfuCpReqCodeEnum {}

	}

	public static class CruxCodecBtleWahooDfuCpOpcode {

		public static final int NULL = 0x00;
		public static final int START_DFU = 0x01;
		public static final int INIT_DFU_PARAMS = 0x02;
		public static final int RECEIVE_FW_IMAGE = 0x03;
		public static final int VALIDATE_FW = 0x04;
		public static final int ACTIVATE_AND_RESET = 0x05;
		public static final int RESET_SYSTEM = 0x06;
		public static final int REPORT_RECEIVED_SIZE = 0x07;
		public static final int RECEIPT_NOTIFICATION_REQUEST = 0x08;
		/**
		 * Replies are numbered apart from commands: RESPONSE_CODE and RECEIPT_NOTIFICATION sit at
		 * 0x10 and 0x11, while commands use 0x01-0x08 and 0x30-0x32.
		 */
		public static final int RESPONSE_CODE = 0x10;
		public static final int RECEIPT_NOTIFICATION = 0x11;
		public static final int REQUEST_DFU_INFO = 0x30;
		public static final int REQUEST_PRODUCT_INFO = 0x31;
		public static final int EXIT_DFU = 0x32;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooDfuCpOpcodeEnum {}

	}

}
