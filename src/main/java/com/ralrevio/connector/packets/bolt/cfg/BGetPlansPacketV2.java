/*
 * Encodes and decodes the request and response of a plans query. The update time travels as whole
 * seconds in a uint32, while Req and Rsp hold milliseconds. Both encoders write a leading byte of
 * 31 that the decoders do not read, so decoding starts at the request id. The response adds a
 * status byte where 0 means success.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BGetPlansPacketV2 {
	
	private static final String TAG = "BGetPlansPacketV2";

	public static Req decodeReq(Decoder dec) {
		try {
			final int requestId = dec.uint8();
			final long updateTimeSec = dec.uint32();
			
			// Seconds are scaled to milliseconds; for example, 1700 s becomes 1700000 ms.
			return new Req(requestId, updateTimeSec*1000);
		} catch (Exception ex) {
			Log.e(TAG, "decodeReq Exception", ex);
			return null;
		}
	}
	
	public static Rsp decodeRsp(Decoder dec) {
		try {
			final int requestId = dec.uint8();
			final long updateTimeMs = dec.uint32()*1000;
			// Any nonzero status byte counts as failure.
			final boolean success = dec.uint8() == 0;
			
			return new Rsp(requestId, updateTimeMs, success);
		} catch (Exception ex) {
			Log.e(TAG, "decodeReq Exception", ex);
			return null;
		}
	}
	
	public static byte[] encodeReq(int requestId, long updateTimeMs) {
		// Integer division drops the sub-second part, so 1999 ms is sent as 1 s and decodes back
		// as 1000 ms.
		final long updateTime = updateTimeMs/1000;
		
		Encoder enc = new Encoder();
		enc.uint8(31);
		enc.uint8(requestId);
		enc.uint32(updateTime);
		return enc.toByteArray();
	}
	
	public static byte[] encodeRsp(int requestId, long updateTimeMs, boolean success) {
		final long updateTime = updateTimeMs/1000;
		
		Encoder enc = new Encoder();
		enc.uint8(31);
		enc.uint8(requestId);
		enc.uint32(updateTime);
		// This is the inverse of decodeRsp's test: success writes 0 and failure writes 1.
		enc.uint8(success ? 0 : 1);
		return enc.toByteArray();
	}
	
	public static class Req extends BCfgPacket {

		private final int mRequestId;

		private final long mUpdateTimeMs;

		protected Req(int requestId, long updateTimeMs) {
			super(331);
			mRequestId = requestId;
			mUpdateTimeMs = updateTimeMs;
		}

		public int getRequestId() {
			return mRequestId;
		}

		public long getUpdateTimeMs() {
			return mUpdateTimeMs;
		}

		@Override
		public String toString() {
			return "BGetPlansPacketV2.Req [reqId=" + mRequestId + " updateTimeMs=" + mUpdateTimeMs + "]";
		}
	}
		
	public static class Rsp extends BCfgPacket {

		private final int mRequestId;

		private final long mUpdateTimeMs;

		private final boolean mSuccess;

		protected Rsp(int requestId, long updateTimeMs, boolean success) {
			super(331);
			mRequestId = requestId;
			mUpdateTimeMs = updateTimeMs;
			mSuccess = success;
		}

		public int getRequestId() {
			return mRequestId;
		}

		public long getUpdateTimeMs() {
			return mUpdateTimeMs;
		}

		public boolean isSuccess() {
			return mSuccess;
		}

		@Override
		public String toString() {
			return "BGetPlansPacketV2.Rsp [reqId=" + mRequestId + " updateTimeMs=" + mUpdateTimeMs + " success=" + mSuccess + "]";
		}
	}
}
