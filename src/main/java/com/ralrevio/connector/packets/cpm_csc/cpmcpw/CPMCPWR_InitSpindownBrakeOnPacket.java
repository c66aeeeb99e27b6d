/*
 * Encodes the request that starts a spindown with the brake held. Only the three-byte request is
 * built here; the reply is parsed by the CPMCPWR_Packet base, which keeps just its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Starts a spindown with the brake held at a given strength.
 * Request: op code TRAINER_INIT_BRAKE_ON_SPINDOWN, then the brake fraction (0..1) as uint16 in the
 * resistance scale, (1 - brake) * 16383. The response carries only the result code.
 */
public class CPMCPWR_InitSpindownBrakeOnPacket extends CPMCPWR_Packet {

	protected CPMCPWR_InitSpindownBrakeOnPacket(CPMCPWR_RspCode rspCode) {
		super(194, rspCode);
	}

	public static byte[] encodeRequest(float brake) {
		Encoder encoder = new Encoder();
		encoder.uint8(CPMCPW_OpCode.TRAINER_INIT_BRAKE_ON_SPINDOWN.getCode());
		// Brake is inverted into the resistance scale, so 0.3 gives (1 - 0.3) * 16383 = 11468.1,
		// sent as 11468, and full brake 1.0 goes out as 0.
		encoder.uint16(CPMCPW_Scale.encodeResistance(brake));
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_InitSpindownBrakeOnPacket [" + getRspCode() + "]";
	}
}
