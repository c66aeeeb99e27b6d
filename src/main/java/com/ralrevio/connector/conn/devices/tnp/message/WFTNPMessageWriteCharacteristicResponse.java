/*
 * Parses a write-characteristic response: a 16-byte characteristic UUID, optionally followed by
 * echoed data bytes. packToNetworkData returns null, and a payload under 16 bytes sets error code
 * 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageWriteCharacteristicResponse extends WFTNPMessage {

	private static final String TAG = "WFTNPMessageWriteCharacteristicResponse";

	private WFTNPCharacteristicDefinition mCharacteristic;
	private byte[] mData;

	@Override
	public byte getIdentifier() {
		return 4;
	}

	public WFTNPCharacteristicDefinition getCharacteristic() {
		return mCharacteristic;
	}

	/**
	 * Returns null when the payload carried only the UUID. The read and unsolicited responses, by
	 * contrast, substitute an empty array.
	 */
	public byte[] getData() {
		return mData;
	}

	@Override
	public byte[] packToNetworkData() {
		return null;		
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("WFTNPMessageWriteCharacteristicResponse [ ");
		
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
		Log.d(TAG, "unpackFromNetworkData", encodedHexStringFromByteArray(data, true));
		
		try {
			ByteBuffer buffer = ByteBuffer.allocate(data.length);
			buffer.put(data);
			buffer.clear();
			
			byte temp[] = new byte[16];

			buffer.get(temp);
			
			mCharacteristic = new WFTNPCharacteristicDefinition(temp, formatUuid(encodedHexStringFromByteArray(temp, false)), null);
			
			// For example, an 18-byte payload gives a 2-byte mData.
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
