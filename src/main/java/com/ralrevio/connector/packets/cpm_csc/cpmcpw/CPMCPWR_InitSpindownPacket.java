/*
 * Encodes the one-byte request that starts a brake-off spindown. The reply is parsed through the
 * CPMCPWR_Packet base and holds only its result code.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Encoder;

/**
 * Starts a brake-off spindown on the trainer.
 * Request: op code TRAINER_INIT_SPINDOWN with no payload. The response carries only the result
 * code.
 */
public class CPMCPWR_InitSpindownPacket extends CPMCPWR_Packet {

	protected CPMCPWR_InitSpindownPacket(CPMCPWR_RspCode rspCode) {
		super(52, rspCode);
	}

	public static byte[] encodeRequest() {
		Encoder encoder = new Encoder();
		// The op code is the whole request; nothing follows it.
		encoder.uint8(CPMCPW_OpCode.TRAINER_INIT_SPINDOWN.getCode());
		return encoder.toByteArray();
	}

	@Override
	public String toString() {
		return "CPMCPWR_InitSpindownPacket [" + getRspCode() + "]";
	}
}
