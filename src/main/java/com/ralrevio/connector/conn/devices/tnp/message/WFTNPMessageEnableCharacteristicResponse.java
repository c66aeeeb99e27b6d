/*
 * Parses an enable-characteristic response. The first 16 payload bytes become a characteristic
 * UUID with no owning service, and any further bytes are ignored. packToNetworkData returns null,
 * and a payload shorter than 16 bytes sets error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageEnableCharacteristicResponse extends WFTNPMessage {

	private static final String TAG = "WFTNPMessageEnableCharacteristicResponse";

	private WFTNPCharacteristicDefinition mCharacteristic;
	
	@Override
	public byte getIdentifier() {
		return 5;
	}

	public WFTNPCharacteristicDefinition getCharacteristic() {
		return mCharacteristic;
	}

	@Override
	public byte[] packToNetworkData() {
		return null;		
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("WFTNPMessageEnableCharacteristicResponse [ ");
		
		if (mCharacteristic != null) {			
			sb.append("characteristic=");
			sb.append(mCharacteristic.getUuidString());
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
			// Rewinds the position to 0 so the UUID is read from the start of the payload.
			buffer.clear();
			
			byte temp[] = new byte[16];

			buffer.get(temp);
			
			// The null service means this characteristic carries only its raw UUID and its
			// formatted string.
			mCharacteristic = new WFTNPCharacteristicDefinition(temp, formatUuid(encodedHexStringFromByteArray(temp, false)), null);
			
		} catch (Exception ex) {
			Log.e(TAG, "unpackFromNetworkData", ex);
			ex.printStackTrace();
			setErrorCode(8);
		}
	}

}
