/*
 * Parses a message pushed for a characteristic without a request: a 16-byte UUID followed by value
 * bytes, laid out like the read response. packToNetworkData returns null, and a payload shorter
 * than 16 bytes sets error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageUnsolicitedResponse extends WFTNPMessage {

	private static final String TAG = "WFTNPMessageUnsolicitedResponse";

	private WFTNPCharacteristicDefinition mCharacteristic;
	private byte[] mData;

	@Override
	public byte getIdentifier() {
		return 3;
	}

	public WFTNPCharacteristicDefinition getCharacteristic() {
		return mCharacteristic;
	}

	/**
	 * Substitutes and keeps an empty array when the message carried no value bytes.
	 */
	public byte[] getData() {
		if (mData == null) {
			mData = new byte[0];
		}
		
		return mData;
	}

	@Override
	public byte[] packToNetworkData() {
		return null;		
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("WFTNPMessageUnsolicitedResponse [ ");
		
		if (mCharacteristic != null) {
			sb.append("characteristic=");
			sb.append(mCharacteristic.getUuidString());
			sb.append(", ");			
		}

		if (mData != null) {
			sb.append("data=");
			sb.append(encodedHexStringFromByteArray(mData, true));			
		}
		
		sb.append(" ]");
		
		return sb.toString();
	}

	@Override
	public void unpackFromNetworkData(byte[] data) {
		
		try {
			ByteBuffer buffer = ByteBuffer.allocate(data.length);
			buffer.put(data);
			buffer.clear();
			
			byte temp[] = new byte[16];

			buffer.get(temp);
			
			mCharacteristic = new WFTNPCharacteristicDefinition(temp, formatUuid(encodedHexStringFromByteArray(temp, false)), null);
			
			// For example, a 24-byte payload leaves 8 value bytes. A bare 16-byte UUID leaves
			// mData null.
			if (data.length > 16) {
				int datalength = data.length - 16;
				mData = new byte[datalength];
				buffer.get(mData);
			}
			
		} catch (Exception ex) {
			Log.e(TAG, "unpackFromNetworkData", ex);
			ex.printStackTrace();
			setErrorCode(8);
		}
	}
	
}
