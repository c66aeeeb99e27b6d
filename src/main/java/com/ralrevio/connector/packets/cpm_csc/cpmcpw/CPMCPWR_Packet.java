/*
 * Decodes the server's reply to a trainer control request into a typed packet. decode reads the
 * echoed request opcode and then a response code, maps the code to CPMCPWR_RspCode, and picks a
 * subclass by the request opcode. Several of those subclasses are also handed the decoder to read
 * their own payload. Each packet keeps its response code, which success() checks.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;

/**
 * Packets sent by the server in response to a CPMCPW (client request). OpCode == 0x01
 * 
 */
public abstract class CPMCPWR_Packet extends CPMCPW_Packet {
	
	private final static Logger L = new Logger("CPMCPWR_Packet");
	
	/**
	 * Each response code is one byte. fromCode logs any unknown value and returns
	 * UNSPECIFIED_ERROR, so callers never get null from it.
	 */
	protected enum CPMCPWR_RspCode {

		RESERVED(0x00),
		SUCCESS(0x01),
		OPCODE_NOT_SUPPORTED(0x02),
		UNSPECIFIED_ERROR(0x03),
		AUTHENTICATE_FAILED(0x04),
		CALIBRATION_ERROR(0x05),
		
		TRAINER_ERROR(0x40);
		
		private final byte mCode;
		
		CPMCPWR_RspCode(int code) {
			mCode = (byte) code;
		}
		
		public byte getCode() {
			return mCode;
		}
		
		public boolean success() {
			return (this == SUCCESS);
		}
		
		/**
		 * Cached once, because values() builds a new array on each call.
		 */
		private static final CPMCPWR_RspCode[] VALUES = CPMCPWR_RspCode.values();
		public static CPMCPWR_RspCode fromCode(int value) {
			for (CPMCPWR_RspCode rspCode : VALUES) {
				// getCode() is a signed byte widened to int. Every listed code is below 0x80, so a
				// uint8 such as 0x05 matches CALIBRATION_ERROR.
				if (rspCode.getCode() == value)
					return rspCode;
			}
			L.e("Unrecognized code " + value);
			return UNSPECIFIED_ERROR;
		}
	}
	
	private final CPMCPWR_RspCode mResponseCode;
	
	protected CPMCPWR_Packet(int opcode, CPMCPWR_RspCode responseCode) {
		super(opcode);
		
		mResponseCode = responseCode;
	}
	
	public CPMCPWR_RspCode getRspCode() {
		return mResponseCode;
	}
	public boolean success() {
		return mResponseCode.success();
	}
	
	public static CPMCPWR_Packet decode(Decoder decoder) throws PacketDecodingError {
		
		// The first byte names the request being answered and the second gives its result. Read
		// order matters because each uint8 call advances the decoder.
		CPMCPW_OpCode innerOpCode = CPMCPW_OpCode.fromCode(decoder.uint8());
		CPMCPWR_RspCode rspCode = CPMCPWR_RspCode.fromCode(decoder.uint8());
		
		// This code ends decoding with null, so callers must handle a null packet.
		if (rspCode == CPMCPWR_RspCode.OPCODE_NOT_SUPPORTED) {
			L.w("decode OPCODE_NOT_SUPPORTED");
			return null;
		}

		// Only a SUCCESS code is followed by this extra byte. Its masked value is decoded and
		// discarded, which leaves the decoder at the payload for the constructors below.
		if (rspCode.success()) {
			// Consumes the byte following a successful response code
			CPMCPWR_RspCode.fromCode(decoder.uint8() & 0x7F);
		}
		
		switch (innerOpCode) {
		
		case TRAINER_SET_RESISTANCE_MODE:
			return new CPMCPWR_SetModeResPacket(rspCode, decoder);
			
		case TRAINER_SET_STANDARD_MODE:
			return new CPMCPWR_SetModeStdPacket(rspCode, decoder);
			
		case TRAINER_SET_ERG_MODE:
			return new CPMCPWR_SetModeErgPacket(rspCode, decoder);
			
		case TRAINER_SET_SIM_MODE:
			return new CPMCPWR_SetModeSimPacket(rspCode);
			
		case TRAINER_SET_FTP_MODE:
			return new CPMCPWR_SetModeFtpPacket(rspCode, decoder);
			
		case TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF:
			return new CPMCPWR_SetRollingResistancePacket(rspCode);
			
		case TRAINER_SET_C:
			return new CPMCPWR_SetWindResistancePacket(rspCode);
			
		case TRAINER_SET_GRADE:
			return new CPMCPWR_SetGradePacket(rspCode);
			
		case TRAINER_SET_WIND_SPEED:
			return new CPMCPWR_SetWindSpeedPacket(rspCode);
			
		case TRAINER_SET_WHEEL_CIRCUMFERENCE:
			return new CPMCPWR_SetWheelCircumferencePacket(rspCode);
			
		case TRAINER_READ_MODE:
			return new CPMCPWR_ReadModePacket(rspCode, decoder);
			
		case TRAINER_INIT_SPINDOWN:
			return new CPMCPWR_InitSpindownPacket(rspCode);
			
		case TRAINER_INIT_BRAKE_ON_SPINDOWN:
			return new CPMCPWR_InitSpindownBrakeOnPacket(rspCode);
			
		case TRAINER_SET_BRAKE_STRENGTH_FACTOR:
			return new CPMCPWR_SetBrakeStrengthFactorPacket(rspCode, decoder);
			
		case TRAINER_READ_MODEL_BRAKE_STRENGTH:
			return new CPMCPWR_ReadModelBrakeStrengthPacket(rspCode, decoder);
			
		// These opcodes, and any other that is not matched, reach the null return below; only the
		// default case logs.
		case TRAINER_READ_BRAKE_STRENGTH_FACTOR:
			break;
			
		case TRAINER_SET_FEATURE_ENABLED_STATE:
			break;
			
		case TRAINER_READ_FEATURE_ENABLED_STATE:
			break;
			
		case SET_EXTERNAL_ANT_DEVICE_ID:
			break;
			
		case READ_EXTERNAL_ANT_DEVICE_ID:
			break;
			
		case GET_EXTERNAL_ANT_DEVICE_STATE:
			break;
			
		case READ_DEVICE_INFO:
			break;
			
		case TRAINER_READ_CALIBRATION_CAPABILITIES:
			break;

		default:
			L.e("create unexpected inner op code", innerOpCode);
			break;
		}
		return null;
	}
}
