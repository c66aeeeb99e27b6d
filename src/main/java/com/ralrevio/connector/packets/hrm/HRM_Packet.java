package com.ralrevio.connector.packets.hrm;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.connector.packets.Packet;

/**
 * HRM packet.
 */
public class HRM_Packet extends Packet {

	private final int mHeartrateBpm;

	private final int[] mRrIntervals;

	/**
	 * New HRM packet with the specified BPM channel and RR values.
	 */
	public HRM_Packet(byte[] bPage4Data) {
		super(39);
		
		int i = 0;
		final byte byte0 = bPage4Data[i++];
		
		final boolean bHRValue2 = (byte0 & 0b00000001) > 0;		// LSB
		final boolean bEvtHrValue2 = (byte0 & 0b00010000) > 0;	// RR intervals present
		
		// Bit 0 set means a 16-bit heart rate follows the flag byte; clear means a single byte.
		if (bHRValue2) {
			mHeartrateBpm = Decode.uint16(bPage4Data[i], bPage4Data[i+1]);
			i = i + 2;
		} else {
			mHeartrateBpm = Decode.uint8(bPage4Data[i]);
			i = i + 1;
		}
		
		if ((byte0 & 0b00001000) > 0) i = i + 2;	// energy expended present, skip it
		if (bEvtHrValue2) {
			// each RR interval takes two bytes
			mRrIntervals = new int[(bPage4Data.length-i) / 2];
			// Stops when fewer than two bytes remain, which drops an odd trailing byte. For
			// example, 7 bytes with a 16-bit rate leave 4, giving 2 intervals.
			for (int j = 0; i + 1 < bPage4Data.length; j++) {
				mRrIntervals[j] = Decode.uint16(bPage4Data[i++], bPage4Data[i++]);
			}
		} else {
			// Null rather than an empty array when bit 4 is clear, as in the other constructors.
			mRrIntervals = null;
		}
	}
	
	public HRM_Packet(long timestampMs, long myTimerTime, int heartrate) {
		super(39, timestampMs, myTimerTime);
		mHeartrateBpm = heartrate;
		mRrIntervals = null;
	}
	
	public HRM_Packet(int heartrate) {
		super(39);
		mHeartrateBpm = heartrate;
		mRrIntervals = null;
	}
	
	/**
	 * @return the bpm
	 */
	public int getHeartrate() {
		return mHeartrateBpm;
	}
	
	@Override
	public String toString() {
		return "HRM_Packet [" + mHeartrateBpm +"]";
	}

	public int[] getRrIntervals() {
		return mRrIntervals;
	}

}
