/*
 * Encodes the simulated wind speed request with the offset wind speed scale. The reply keeps only
 * its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Sets the simulated head wind (m/s, negative for tail wind) of SIM mode.
 * Request: op code TRAINER_SET_WIND_SPEED, then the speed as uint16 (speed + 32.768) * 1000,
 * clamped to 0..65535. The response carries only the result code.
 */
public class CPMCPWR_SetWindSpeedPacket extends CPMCPWR_Packet {

	protected CPMCPWR_SetWindSpeedPacket(CPMCPWR_RspCode rspCode) {
		super(68, rspCode);
	}

	public static byte[] encodeRequest(float windSpeed) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_SET_WIND_SPEED.getCode());
		// Wind 0 goes out as 32768 and -5 m/s as 27768; speeds above 32.767 m/s clamp to 65535.
		encoder.uint16(CPMCPW_Scale.encodeWindSpeed(windSpeed));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetWindSpeedPacket [" + getRspCode() + "]";
	}
}
