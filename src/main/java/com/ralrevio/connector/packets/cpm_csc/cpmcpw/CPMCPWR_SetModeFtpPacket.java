/*
 * Decodes the reply or notification for FTP mode, keeping the echoed FTP when present.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import com.ralrevio.common.codecs.Decoder;

/**
 * Response to (or notification of) setting the trainer's FTP mode. When the trainer echoes it, the
 * FTP in watts follows as uint16.
 */
public class CPMCPWR_SetModeFtpPacket extends CPMCPWR_Packet {

	/** Null when no value followed. */
	private final Integer mFtpWatts;

	protected CPMCPWR_SetModeFtpPacket(CPMCPWR_RspCode rspCode, Decoder decoder) {
		super(185, rspCode);
		// No result-code check, so a notification also carries its watts; fewer than two bytes
		// leaves null.
		mFtpWatts = decoder.remaining() >= 2 ? decoder.uint16() : null;
	}

	@Override
	public String toString() {
		return "CPMCPWR_SetModeFtpPacket [" + getRspCode() + " " + mFtpWatts + "W]";
	}
}
