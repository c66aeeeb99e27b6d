/*
 * Decodes a trainer control message whose first byte is an opcode. decode maps that byte through
 * CPMCPW_OpCode and hands responses to CPMCPWR_Packet.decode with the same decoder. It builds some
 * packets from a byte copy of the rest, and wraps mode-setting messages as successful responses.
 * Unrecognized or unhandled opcodes yield null.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

public abstract class CPMCPW_Packet extends Packet {
	
	private final static Logger L = new Logger("CPMCPW_Packet");
	
	/**
	 * Each opcode is one byte; NULL is returned for values that have no entry.
	 */
	public enum CPMCPW_OpCode {
		
		RESPONSE(0x01),
		RESERVED_02(0x02),
		FACTORY_CALIBRATE(0x03),
		SET_SLOPE(0x04),
		SET_TEMP_SLOPE(0x05),
		ENABLE_ANT_RADIO(0x06),
		ASSIGN_DEVICE_INFO(0x07),
		READ_TEMPERATURE(0x08),
		READ_CALIBRATION(0x09),
		READ_DEVICE_INFO(0x0A),
		SET_DEVICE_CAPABILITIES(0x0B),
		READ_DEVICE_CAPABILITIES(0x0C),
		SET_EXTERNAL_ANT_DEVICE_ID(0x0D),
		READ_EXTERNAL_ANT_DEVICE_ID(0x0E),
		GET_EXTERNAL_ANT_DEVICE_STATE(0x0F),
		
		RESERVED_20(0x20),
		READ_ACCELEROMETER(0x21),

		TRAINER_SET_RESISTANCE_MODE(0x40),
		TRAINER_SET_STANDARD_MODE(0x41),
		TRAINER_SET_ERG_MODE(0x42),
		TRAINER_SET_SIM_MODE(0x43),
		TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF(0x44),
		TRAINER_SET_C(0x45),
		TRAINER_SET_GRADE(0x46),
		TRAINER_SET_WIND_SPEED(0x47),
		TRAINER_SET_WHEEL_CIRCUMFERENCE(0x48),
		
		TRAINER_INIT_SPINDOWN(0x49),
		TRAINER_READ_MODE(0x4A),

		TRAINER_SET_FTP_MODE(0x4B),
		
		TRAINER_CONNECT_ANT_SENSOR(0x4F),
		
		TRAINER_TEST_OP(0x50),
		TRAINER_SET_CONTROL_PASSCODE(0x51),
		TRAINER_RESET_CONTROL_PASSCODE(0x52),
		TRAINER_ENABLE_CONTROL(0x53),
		
		TRAINER_SET_FEATURE_ENABLED_STATE(0x54),
		TRAINER_READ_FEATURE_ENABLED_STATE(0x55),
		TRAINER_SPINDOWN_RESULT(0x5A),
		
		TRAINER_SET_BRAKE_STRENGTH_FACTOR(0x5B),
		TRAINER_INIT_BRAKE_ON_SPINDOWN(0x5C),
		TRAINER_READ_BRAKE_STRENGTH_FACTOR(0x5D),
		TRAINER_READ_CALIBRATION_CAPABILITIES(0x5E),
		TRAINER_READ_MODEL_BRAKE_STRENGTH(0x5F),
		
		KURT_SET_DRIVE_CIRCUMFERENCE(0x80),
		KURT_SET_SPINDOWN_PARAMS(0x81),
		KURT_SET_DRAG_PARAMS(0x82),
		KURT_SET_MOMENT_OF_INERTIA(0x83),
		
		KURT_SPINDOWN_RESULT(0x8A),

		NULL(0xFF);
		
		/**
		 * Filled by the static block below from VALUES, so fromCode is a keyed lookup rather than
		 * a loop. Keys are the signed byte from getCode widened to int.
		 */
		private static SparseArray<CPMCPW_OpCode> CODE_LOOKUP = new SparseArray<CPMCPW_OpCode>();
		public static final CPMCPW_OpCode[] VALUES = CPMCPW_OpCode.values();
		static {
			for (CPMCPW_OpCode code : VALUES) {
				CODE_LOOKUP.put(code.getCode(), code);
			}
		}

		private final byte code;
		CPMCPW_OpCode(int opcode) {
			code = (byte)opcode;
		}
		public byte getCode() {
			return code;
		}
		/**
		 * Example: 0x46 finds TRAINER_SET_GRADE, while 0x30 has no entry and returns NULL, which
		 * decode sends to its default branch.
		 */
		public static CPMCPW_OpCode fromCode(int value) {
			CPMCPW_OpCode result = CODE_LOOKUP.get(value);
			return (result != null) ? result : NULL;
		}
	};
	
	protected CPMCPW_Packet(int opcode) {
		super(opcode);
	}
	
	public static CPMCPW_Packet decode(Decoder decoder) throws PacketDecodingError {
		
		CPMCPW_OpCode opCode = CPMCPW_OpCode.fromCode(decoder.uint8());
		// Copied before the switch, so constructors that take an array get the bytes after the
		// opcode. The response and mode branches read the decoder itself instead.
		byte[] fullData = decoder.copyRemaining();
		
		switch(opCode) {

		// The response decoder reads the echoed opcode and the response code next.
		case RESPONSE:
			return CPMCPWR_Packet.decode(decoder);

		case TRAINER_SPINDOWN_RESULT:
			return new CPMCPW_SpindownResultPacket(fullData);

		case TRAINER_SET_GRADE:
			return new CPMCPW_SetGradePacket(fullData);

		case TRAINER_SET_C:
			return new CPMCPW_SetRollingResistancePacket(fullData);

		// A mode-setting message that is not a response is given a SUCCESS code. It then decodes
		// as the same response subclass, and success() reports true.
		case TRAINER_SET_STANDARD_MODE:
			return new CPMCPWR_SetModeStdPacket(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder);
			
		case TRAINER_SET_SIM_MODE:
			return new CPMCPWR_SetModeSimPacket(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS);
			
		case TRAINER_SET_ERG_MODE:
			return new CPMCPWR_SetModeErgPacket(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder);
			
		case TRAINER_SET_RESISTANCE_MODE:
			return new CPMCPWR_SetModeResPacket(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder);
		
		case TRAINER_SET_FTP_MODE:
			return new CPMCPWR_SetModeFtpPacket(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder);
			
		default:
			L.e("create unrecognized op code", opCode);
			break;
			
		}
		
		return null;
	}


}
