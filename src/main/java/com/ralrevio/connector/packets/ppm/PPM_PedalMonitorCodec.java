/*
 * Turns a pedal monitor data page into a packet. decode reads the page number, gives each known
 * page its own packet type and copies every remaining byte into a DataPage. An unknown page is
 * logged and yields null, so callers must check the result before using it. The decoder must stand
 * at the page number, and everything after that byte is taken as data, whatever its length.
 */
package com.ralrevio.connector.packets.ppm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

import java.util.Arrays;

/**
 * Pedal monitor data pages, every page other than the command page 1. Byte 0 is the page number,
 * the other seven are the page's data:
 * <pre>
 * 0x10  payload part 0 (force vectors, first bytes)
 * 0x11  payload part 1
 * 0x12  payload part 2
 * 0x13  coasting (no pedalling force)
 * </pre>
 * The data is kept raw, one byte per entry, for PioneerPedalMonitorUtils to unpack the normal and
 * tangential force components.
 */
public class PPM_PedalMonitorCodec {

	private static final String TAG = "PPM_PedalMonitorCodec";

	static final int PAGE_PAYLOAD_0 = 0x10;
	static final int PAGE_PAYLOAD_1 = 0x11;
	static final int PAGE_PAYLOAD_2 = 0x12;
	static final int PAGE_COASTING = 0x13;

	public static class DataPage extends PPM_Packet {

		private final int mPage;
		/**
		 * Holds exactly the bytes left in the decoder after the page number, so its length follows
		 * the buffer rather than a fixed count.
		 */
		private final short[] mRawData;

		DataPage(int packetType, int page, short[] rawData) {
			super(packetType);
			mPage = page;
			mRawData = rawData;
		}

		public int getPage() {
			return mPage;
		}

		/** @return the page's data bytes, each 0..255 */
		public short[] getRawData() {
			return mRawData;
		}

		@Override
		public String toString() {
			return "PPM_PedalMonitorCodec.DataPage [page=0x" + Integer.toHexString(mPage) + " "
					+ Arrays.toString(mRawData) + "]";
		}
	}

	/**
	 * @param dec at the page number
	 * @return the page, or null for an unknown page
	 */
	public static PPM_Packet decode(Decoder dec) {
		int page = dec.uint8();
		int packetType;
		switch (page) {
			case PAGE_PAYLOAD_0:
				packetType = 296;
				break;
			case PAGE_PAYLOAD_1:
				packetType = 297;
				break;
			case PAGE_PAYLOAD_2:
				packetType = 298;
				break;
			case PAGE_COASTING:
				packetType = 0x12B;
				break;
			default:
				Log.e(TAG, "decode unknown page", page);
				return null;
		}
		// Sized from what is left rather than fixed at seven, so a short or long page still
		// decodes; with nothing left the array is empty.
		short[] rawData = new short[dec.remaining()];
		for (int i = 0; i < rawData.length; i++) {
			// uint8 gives 0..255, which needs a short to stay unsigned; a byte would turn 200 into
			// -56.
			rawData[i] = (short) dec.uint8();
		}
		return new DataPage(packetType, page, rawData);
	}
}
