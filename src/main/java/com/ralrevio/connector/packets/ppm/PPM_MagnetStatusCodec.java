/*
 * Builds the magnet-status request and decodes its response into a GetRsp holding the magnet
 * status byte. decodeRsp expects the page and command bytes to be consumed already, with the
 * sub-command passed in.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;

/**
 * <pre>
 * TX PPM_MAGNET_STATUS_REQ 0x01 0x5A 0x09 ...
 * RX PPM_MAGNET_STATUS_RSP 0x01 0x5C 0x09 status magnet_status ...
 * </pre>
 */
public class PPM_MagnetStatusCodec {
	private static final String TAG = "PPM_MagnetStatusCodec";

	public static PPM_Packet decodeRsp(Decoder dec, int subCommandCode) {
		
		// Five bytes must remain after the sub-command, though only the response status and the
		// magnet status are read.
		if (dec.remaining() < 5) {
			Log.e(TAG, "decode invalid packet");
			return null;
		}
		
		if (subCommandCode != PPM_Packet.GeneralSubCommandCode.GET_MAGNET_STATUS_RSP) {
			Log.e(TAG, "decodeRsp invalid subCommandCode", subCommandCode);
			return null;
		}
		
		dec.uint8(); // response status, unused
		int mstatus = dec.uint8();

		return new GetRsp(mstatus);
	}
	
	public static byte[] encodeGetReq() {

		Encoder enc = new Encoder();

	    // The request is page 1, command 90 (0x5A) and sub-command 0x09, then a zero and four 0xFF
	    // bytes, eight bytes in all, matching the layout above.
	    enc.uint8(1);
	    enc.uint8(90);
	    enc.uint8(PPM_Packet.GeneralSubCommandCode.GET_MAGNET_STATUS_RSP);
	    enc.uint8(0);
	    enc.uint8(255);
	    enc.uint8(255);
	    enc.uint8(255);
	    enc.uint8(255);

	    return enc.toByteArray();
    }

	public static class GetRsp extends PPM_Packet {
		
		private int mStatus;
		
		protected GetRsp(int status) {
			super(295);
			
			// When a file with this name exists at the storage root, the decoded status is
			// replaced by 0.
			if (FileHelper.isSdRootFileExists("cfg_PPM_MagnetStatusCodec_NOT_PRESENT")) {
				Log.w(TAG, "GetRsp cfg_PPM_MagnetStatusCodec_NOT_PRESENT");
				mStatus = 0;
			} else {
				mStatus = status;
			}			
		}
		
		public int getStatus() {
			return mStatus;
		}
		
		@Override
		public String toString() {
			return "PPM_MagnetStatusCodec.GetRsp [mStatus=" + PioneerPedalMonitor.MagnetStatus.toString(mStatus) + "]";
		}
	}
}
