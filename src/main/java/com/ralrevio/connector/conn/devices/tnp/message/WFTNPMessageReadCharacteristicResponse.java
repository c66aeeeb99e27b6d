/*
 * Parses a read-characteristic response: a 16-byte characteristic UUID followed by the value bytes
 * that were read. No owning service is attached to the characteristic. packToNetworkData returns
 * null, and a payload under 16 bytes sets error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageReadCharacteristicResponse extends WFTNPMessage {

	private static final String TAG = "WFTNPMessageReadCharacteristicResponse";

	private WFTNPCharacteristicDefinition mCharacteristic;
	private byte mData[];

	@Override
	public byte getIdentifier() {
		return 3;
	}

	public WFTNPCharacteristicDefinition getCharacteristic() {
		return mCharacteristic;
	}

	/**
	 * Never returns null. When no value bytes arrived, an empty array is created and kept.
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
		sb.append("WFTNPMessageReadCharacteristicResponse [ ");
		
		if (mCharacteristic != null) {
			sb.append("characteristic=");
			sb.append(mCharacteristic.getUuidString());
			sb.append(", ");			
		}

		// mData is still null here when the payload held only the UUID, so no data field is shown.
		if (mData != null) {
			sb.append("data=");
			sb.append(encodedHexStringFromByteArray(mData, true));			
		}
		
		sb.append(" ]");
		
		return sb.toString();
	}

	@Override
	public void unpackFromNetworkData(byte[] data) {
		Log.d(TAG, "unpackFromNetworkData", encodedHexStringFromByteArray(data, true));
		
		try {
			ByteBuffer buffer = ByteBuffer.allocate(data.length);
			buffer.put(data);
			buffer.clear();
			
			byte temp[] = new byte[16];

			buffer.get(temp);
			
			mCharacteristic = new WFTNPCharacteristicDefinition(temp, formatUuid(encodedHexStringFromByteArray(temp, false)), null);
			
			// Bytes after the UUID become the value. For example, a 20-byte payload gives a 4-byte
			// mData. A payload of exactly 16 bytes leaves mData null.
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
