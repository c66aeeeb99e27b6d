/*
 * Holds int constants for a device control-point protocol, one nested holder class per value set,
 * each paired with a source-retained marker annotation. Several holders define only a single zero
 * member, so any other value in those fields has no name here. The opcode set mixes commands with
 * the packet markers RESPONSE_PACKET and EVENT_PACKET, while the packet-type set is separate and
 * uses a 16-bit sentinel.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:Tickrx:Types
 */
public class CruxCodecBtleTickrxTypes {

	public static class CruxTickrxSessionDiscardedReason {

		/**
		 * The only named member, so a zero reason maps here and every nonzero value is unnamed.
		 */
		public static final int UNKNOWN = 0x00;  

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxSessionDiscardedReasonEnum {}

	}

	public static class CruxTickrxSessionClosureReason {

		public static final int UNKNOWN = 0x00;  

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxSessionClosureReasonEnum {}

	}

	public static class CruxTickrxRiderPosition {

		public static final int NA = 0x00;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxRiderPositionEnum {}

	}

	public static class CruxTickrxResponseCode {

		public static final int NONE = 0x00;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxResponseCodeEnum {}

	}

	public static class CruxTickrxOrientation {

		public static final int NA = 0x00;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxOrientationEnum {}

	}

	public static class CruxTickrxEventCode {

		public static final int NONE = 0x00;
		public static final int SESSION_LIST_DOWNLOAD_PART = 0x64;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxEventCodeEnum {}

	}

	public static class CruxTickrxCpOpcode {

		/**
		 * Not in numeric order: BEGIN_ALL_SESSION_DOWNLOAD (0x47) sits before GET_APP_CONFIG
		 * (0x33), and EVENT_PACKET (0xFD) follows RESPONSE_PACKET (0xFE), so sort by value, not by
		 * position, when checking for gaps or adding a code.
		 */
		public static final int NONE = 0x00;
		public static final int GET_DEVICE_TIME = 0x01;
		public static final int SET_DEVICE_TIME = 0x02;
		public static final int GET_ACTIVITY = 0x0B;
		public static final int SET_ACTIVITY = 0x0C;
		public static final int GET_ACTIVITY_CALIBRATION = 0x15;
		public static final int SET_ACTIVITY_CALIBRATION = 0x16;
		public static final int RESET_ACTIVITY_CALIBRATION = 0x17;
		public static final int GET_CURRENT_SESSION_INFO = 0x1F;
		public static final int FORCE_CLOSE_SESSION = 0x20;
		public static final int ERASE_ALL_SESSIONS = 0x21;
		public static final int GET_NEWEST_SESSION_TIMESTAMP = 0x22;
		public static final int BEGIN_SESSION_LIST_DOWNLOAD = 0x29;
		public static final int BEGIN_SESSION_DOWNLOAD = 0x2A;
		public static final int BEGIN_ALL_SESSION_DOWNLOAD = 0x47;
		public static final int GET_APP_CONFIG = 0x33;
		public static final int SET_APP_CONFIG = 0x34;
		public static final int RESET_APP_CONFIG = 0x35;
		public static final int KEEP_ACTIVE = 0x51;
		public static final int ABORT_OPERATION = 0xFC;
		public static final int RESPONSE_PACKET = 0xFE;
		public static final int EVENT_PACKET = 0xFD;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxCpOpcodeEnum {}

	}

	public static class CruxTickrxAsyncOperation {

		public static final int NOT_USED = 0x00;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxAsyncOperationEnum {}

	}

	public static class CruxTickrxActivityType {

		public static final int NONE = 0x00;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxTickrxActivityTypeEnum {}

	}

	public static class CruxPacketTypeTickrx {

		/**
		 * NONE is 0xFFFF, outside the one-byte range the other sets use, so a byte-sized field
		 * cannot hold it; the real types start at 0x0001.
		 */
		public static final int NONE = 0xFFFF;
		public static final int CP_RESPONSE = 0x0001;
		public static final int CP_EVENT = 0x0002;
		public static final int MOTION_DATA = 0x0003;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxPacketTypeTickrxEnum {}

	}

}
