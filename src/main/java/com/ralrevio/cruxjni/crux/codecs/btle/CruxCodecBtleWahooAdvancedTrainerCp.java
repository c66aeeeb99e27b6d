/*
 * Defines int constants for an advanced trainer control point: trainer status, tilt mode, response
 * codes, packet types, request opcodes, factory spindown sub-opcodes, event opcodes and a
 * diagnostics data type. Each set lives in a nested holder with a source-retained marker
 * annotation. Requests are named by opcode, with FACTORY_SPINDOWN refined by a sub-opcode, while
 * the separate packet-type set gives each request, response and event its own value. Several sets
 * reuse the same numbers, so a value is only meaningful with its set.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:WahooAdvancedTrainerCp
 */
public class CruxCodecBtleWahooAdvancedTrainerCp {

	public static class CruxCodecBtleWahooAdvancedTrainerCpTrainerStatus {

		/**
		 * SUCCESS is 0x00 here but 0x01 in the response-code set below, so testing a response code
		 * against this SUCCESS, or the reverse, gives the wrong result.
		 */
		public static final int SUCCESS = 0x00;
		public static final int UNSPECIFIED_ERROR = 0x01;
		public static final int WRONG_MODE = 0x02;
		/**
		 * Declared out of numeric order (0x04, 0x06, 0x05, 0x08, 0x07, 0x09) and 0x03 has no name;
		 * compare by value rather than by position.
		 */
		public static final int RANGE_ERROR = 0x04;
		public static final int INVALID_PARAM = 0x06;
		public static final int WRONG_STATE = 0x05;
		public static final int CONTROL_DISABLED = 0x08;
		public static final int ANT_CONFIG_ERROR = 0x07;
		public static final int ANT_CHANNEL_ERROR = 0x09;
		public static final int OPCODE_NOT_SUPPORTED = 0x0A;
		public static final int DATA_NOT_AVAILABLE = 0x0B;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpTrainerStatusEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpTiltMode {

		public static final int UNLOCKED = 0x00;
		public static final int LOCKED = 0x01;
		public static final int INVALID = 0xFF;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpTiltModeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpRspCode {

		public static final int NONE = 0x00;
		public static final int SUCCESS = 0x01;
		public static final int OPCODE_NOT_SUPPORTED = 0x02;
		public static final int INVALID_PARAMETER = 0x03;
		public static final int OPERATION_FAILED = 0x04;
		public static final int INVALID_STATE = 0x05;
		public static final int DEVICE_NOT_AVAILABLE = 0x06;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpRspCodeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpPacketType {

		/**
		 * Requests and responses come in adjacent pairs, with even requests up to
		 * SET_WHEEL_BASE_RSP (0x07); the lone FACTORY_SPINDOWN_RSP at 0x08 then shifts the pattern
		 * so later requests are odd (GET_TARGET_TILT_REQ 0x15, RSP 0x16), so parity cannot tell a
		 * request from a response.
		 */
		public static final int GET_HUB_HEIGHT_REQ = 0x00;
		public static final int GET_HUB_HEIGHT_RSP = 0x01;
		public static final int SET_HUB_HEIGHT_REQ = 0x02;
		public static final int SET_HUB_HEIGHT_RSP = 0x03;
		public static final int GET_WHEEL_BASE_REQ = 0x04;
		public static final int GET_WHEEL_BASE_RSP = 0x05;
		public static final int SET_WHEEL_BASE_REQ = 0x06;
		public static final int SET_WHEEL_BASE_RSP = 0x07;
		public static final int FACTORY_SPINDOWN_RSP = 0x08;
		/**
		 * The four REQ/RSP pairs from 0x09 to 0x10 follow the sub-opcode order SPINDOWN_START,
		 * GET_BRAKE_FACTOR, SET_BRAKE_FACTOR, GET_BRAKE_MODEL.
		 */
		public static final int FACTORY_SPINDOWN_START_SPINDOWN_REQ = 0x09;
		public static final int FACTORY_SPINDOWN_START_SPINDOWN_RSP = 0x0A;
		public static final int FACTORY_SPINDOWN_GET_BRAKE_FACTOR_REQ = 0x0B;
		public static final int FACTORY_SPINDOWN_GET_BRAKE_FACTOR_RSP = 0x0C;
		public static final int FACTORY_SPINDOWN_SET_BRAKE_FACTOR_REQ = 0x0D;
		public static final int FACTORY_SPINDOWN_SET_BRAKE_FACTOR_RSP = 0x0E;
		public static final int FACTORY_SPINDOWN_GET_BRAKE_MODEL_REQ = 0x0F;
		public static final int FACTORY_SPINDOWN_GET_BRAKE_MODEL_RSP = 0x10;
		public static final int GET_AUTO_SPINDOWN_RESULTS_REQ = 0x11;
		public static final int GET_AUTO_SPINDOWN_RESULTS_RSP = 0x12;
		public static final int GET_DIAGNOSTICS_DATA_REQ = 0x13;
		public static final int GET_DIAGNOSTICS_DATA_RSP = 0x14;
		public static final int GET_TARGET_TILT_REQ = 0x15;
		public static final int GET_TARGET_TILT_RSP = 0x16;
		public static final int SET_TARGET_TILT_REQ = 0x17;
		public static final int SET_TARGET_TILT_RSP = 0x18;
		public static final int GET_TILT_MODE_REQ = 0x19;
		public static final int GET_TILT_MODE_RSP = 0x1A;
		public static final int GET_CURRENT_TILT_REQ = 0x1B;
		public static final int GET_CURRENT_TILT_RSP = 0x1C;
		public static final int GET_TILT_LIMITS_REQ = 0x1D;
		public static final int GET_TILT_LIMITS_RSP = 0x1E;
		public static final int SET_ZERO_TILT_OFFSET_REQ = 0x1F;
		public static final int SET_ZERO_TILT_OFFSET_RSP = 0x20;
		public static final int GET_ZERO_TILT_OFFSET_REQ = 0x21;
		public static final int GET_ZERO_TILT_OFFSET_RSP = 0x22;
		/**
		 * Event packet types follow the event-opcode order below, but the numbers differ and 0x27
		 * is skipped, so going from an event opcode (TARGET_TILT_CHANGED 0x32) to its packet type
		 * (0x29) needs an explicit mapping, not arithmetic.
		 */
		public static final int HUB_HEIGHT_CHANGED_EVENT = 0x23;
		public static final int WHEEL_BASE_CHANGED_EVENT = 0x24;
		public static final int SPINDOWN_COMPLETE_EVENT = 0x25;
		public static final int AUTO_SPINDOWN_RESULTS_AVAILABLE_EVENT = 0x26;
		public static final int NO_AUTO_SPINDOWN_RESULTS_AVAILABLE_EVENT = 0x28;
		public static final int TARGET_TILT_CHANGED_EVENT = 0x29;
		public static final int TILT_MODE_CHANGED_EVENT = 0x2A;
		public static final int CURRENT_TILT_CHANGED_EVENT = 0x2B;
		public static final int TILT_LIMITS_CHANGED_EVENT = 0x2C;
		public static final int TILT_LIMITS_AVAILABLE_EVENT = 0x2D;
		public static final int UNKNOWN = 0xFF;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpPacketTypeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpOpcode {

		public static final int NONE = 0x00;
		/**
		 * The opcodes form three runs, 0x01-0x04, 0x0A-0x0D and 0x65-0x6B;
		 * GET_DIAGNOSTICS_DATA_LAST has no packet type of its own.
		 */
		public static final int GET_HUB_HEIGHT = 0x01;
		public static final int SET_HUB_HEIGHT = 0x02;
		public static final int GET_WHEEL_BASE = 0x03;
		public static final int SET_WHEEL_BASE = 0x04;
		public static final int FACTORY_SPINDOWN = 0x0A;
		public static final int GET_AUTO_SPINDOWN_RESULTS = 0x0B;
		public static final int GET_DIAGNOSTICS_DATA = 0x0C;
		public static final int GET_DIAGNOSTICS_DATA_LAST = 0x0D;
		public static final int GET_TARGET_TILT = 0x65;
		public static final int SET_TARGET_TILT = 0x66;
		public static final int GET_TILT_MODE = 0x67;
		public static final int GET_CURRENT_TILT = 0x68;
		public static final int GET_TILT_LIMITS = 0x69;
		public static final int SET_ZERO_TILT_OFFSET = 0x6A;
		public static final int GET_ZERO_TILT_OFFSET = 0x6B;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpOpcodeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpFactorySpindownSubOpcode {

		/**
		 * Sub-opcodes restart at 0x01 and so overlap the main opcodes: SPINDOWN_START and
		 * GET_HUB_HEIGHT are both 0x01.
		 */
		public static final int NONE = 0x00;
		public static final int SPINDOWN_START = 0x01;
		public static final int GET_BRAKE_FACTOR = 0x02;
		public static final int SET_BRAKE_FACTOR = 0x03;
		public static final int GET_BRAKE_MODEL = 0x04;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpFactorySpindownSubOpcodeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpEventOpcode {

		public static final int NONE = 0x00;
		public static final int HUB_HEIGHT_CHANGED = 0x01;
		public static final int WHEEL_BASE_CHANGED = 0x02;
		/**
		 * SPINDOWN_COMPLETE shares 0x0A with the FACTORY_SPINDOWN opcode, so event and request
		 * opcodes must be kept in separate sets.
		 */
		public static final int SPINDOWN_COMPLETE = 0x0A;
		public static final int AUTO_SPINDOWN_RESULTS_AVAILABLE = 0x0B;
		public static final int NO_AUTO_SPINDOWN_RESULTS_AVAILABLE = 0x0C;
		public static final int TARGET_TILT_CHANGED = 0x32;
		public static final int TILT_MODE_CHANGED = 0x33;
		public static final int CURRENT_TILT_CHANGED = 0x34;
		public static final int TILT_LIMITS_CHANGED = 0x35;
		public static final int TILT_LIMITS_AVAILABLE = 0x36;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpEventOpcodeEnum {}

	}

	public static class CruxCodecBtleWahooAdvancedTrainerCpDiagnosticsDataType {

		public static final int ROLLR = 0x00;
		/**
		 * Unlike most sets here, NONE is 0xFF rather than 0x00, and 0x00 belongs to ROLLR.
		 */
		public static final int NONE = 0xFF;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleWahooAdvancedTrainerCpDiagnosticsDataTypeEnum {}

	}

}
