/*
 * Holds the header fields and payload of one received message, and passes itself to
 * WFTNPMessage.parseMessage to build the typed message. The payload arrives as a list of ints and
 * is copied into a fixed-size byte buffer.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPNetworkMessage {
	
	public byte mMessageVersion;
	public byte mIdentifier;
	public byte mSequenceNumber;
	public byte mResponseCode;
	public int mLength;
	public ByteBuffer mData;
	
	/**
	 * Allocates exactly dataLength bytes and writes each list value as its low 8 bits; for
	 * example, 300 becomes 44. More values than dataLength throw BufferOverflowException, fewer
	 * leave the rest zero, and a null list gives an all-zero buffer. The position is left after
	 * the last value written.
	 */
	public WFTNPNetworkMessage(byte messageVersion, byte identifier, byte seqNum, byte responseName, int dataLength, List<Integer> dataArray) {
		mMessageVersion = messageVersion;
		mIdentifier = identifier;
		mSequenceNumber = seqNum;
		mResponseCode = responseName;
		mLength = dataLength;
		mData = ByteBuffer.allocate(dataLength);
		
		if (dataArray != null) {
			for (int i : dataArray) {
				mData.put((byte)i);
			}
		}
	}
	
	public WFTNPMessage parse() {
		return WFTNPMessage.parseMessage(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("WFTNPNetworkMessage [ ");
		sb.append("MsgVer="   );
		sb.append(mMessageVersion   );
		sb.append(", MsgID="  );
		sb.append(mIdentifier );
		sb.append(", SeqNum=" );
		sb.append(mSequenceNumber);
		sb.append(", RespCode ="  );
		sb.append(mResponseCode);
		sb.append(", DataLen=");
		// limit() is the allocated dataLength, not the count of values written.
		// ByteBuffer.toString prints position, limit and capacity rather than the bytes.
		sb.append(mData.limit() );
		sb.append(", Data="   );
		sb.append(mData.toString()   );
		sb.append(" ] ");
		
		return sb.toString(); 
	}
	
}
