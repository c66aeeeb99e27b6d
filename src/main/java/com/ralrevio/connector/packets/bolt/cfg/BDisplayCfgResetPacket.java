/*
 * Represents a display configuration reset and carries a blob result code. encodeRsp writes a
 * leading byte of 7 followed by that result code, one byte each.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResultCode;

public class BDisplayCfgResetPacket extends BCfgPacket {
	
	private final int blobResultCode;
	
	protected BDisplayCfgResetPacket(int blobResultCode) {
		super(188);
		this.blobResultCode = blobResultCode;
	}

	public int getBlobResultCode() {
		return blobResultCode;
	}

	@Override
	public String toString() {
		return "BDisplayCfgResetPacket [" + StdBlobResultCode.toString(blobResultCode) + "]";
	}

	public static byte[] encodeRsp(int blobResultCode) {
		Encoder enc = new Encoder();
		enc.uint8(7);
		enc.uint8(blobResultCode);
		return enc.toByteArray();
	}
	
}
