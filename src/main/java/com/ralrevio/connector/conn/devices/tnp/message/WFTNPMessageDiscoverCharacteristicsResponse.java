/*
 * Parses a discover-characteristics response. The payload is a 16-byte service UUID followed by
 * records, each a 16-byte characteristic UUID plus one properties byte. Each record becomes a
 * characteristic tied to that service and is appended to a list this class never clears, so
 * unpacking twice into one object accumulates both sets. packToNetworkData returns null, and any
 * exception while parsing sets error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPMessageDiscoverCharacteristicsResponse extends WFTNPMessage {

	private static final String TAG = "WFTNPMessageDiscoverCharacteristicsResponse";

	private WFTNPServiceDefinition mService;
	
	/**
	 * Filled in wire order and returned as-is by getCharacteristics.
	 */
	List<WFTNPCharacteristicDefinition> mCharacteristics = new Array<WFTNPCharacteristicDefinition>();

	@Override
	public byte getIdentifier() {
		return 2;
	}

	public List<WFTNPCharacteristicDefinition> getCharacteristics() {
		return mCharacteristics;
	}

	public WFTNPServiceDefinition getService() {
		return mService;
	}

	@Override
	public byte[] packToNetworkData() {
		return null;		
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("WFTNPMessageDiscoverServicesResponse [ ");
		
		if (mService != null) {
			sb.append("service=");
			sb.append(mService.getUuidString());
			sb.append(", ");			
		}

		sb.append("characteristics=");			
		for (WFTNPCharacteristicDefinition characteristic : mCharacteristics) {
			sb.append(characteristic.getUuidString());
			sb.append(", ");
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
			// clear() rewinds the position to 0 after put, so reads start at the first byte; the
			// bytes themselves stay.
			buffer.clear();
			
			byte temp[] = new byte[16];

			// A payload under 16 bytes throws BufferUnderflowException here, which the catch turns
			// into error code 8.
			buffer.get(temp);
			
			mService = new WFTNPServiceDefinition(temp, formatUuid(encodedHexStringFromByteArray(temp, false)));
			
			WFTNPServiceDefinition service = getService();
			
			if (service == null) {
				Log.e(TAG, "unpackFromNetworkData no service definition");
				setErrorCode(8);				
			} else {
				// each characteristic is a 16 byte UUID followed by a properties byte
				while (buffer.remaining() > 16) {
					
					// The loop runs while more than 16 bytes remain, so every record read has its
					// full 17 bytes. For example, with a 50-byte payload, 34 bytes remain after
					// the service UUID, then 17, then 0, giving two characteristics. Any trailing
					// 16 or fewer bytes are left unread.
					byte uuid[] = new byte[16];
					
					buffer.get(uuid);
					
					String uuidString = formatUuid(encodedHexStringFromByteArray(uuid, false));
					
					WFTNPCharacteristicDefinition characteristic = new WFTNPCharacteristicDefinition(uuid, uuidString, service);

					byte properties = buffer.get();
					
					// Only the low three bits are read: 0x01 adds property 0, 0x02 adds property
					// 1, and 0x04 adds property 2. For example, 0x05 adds properties 0 and 2.
					// Higher bits are ignored.
					if ((properties & 0x01) != 0) {
						characteristic.addProperty(0);
					}
					if ((properties & 0x02) != 0) {
						characteristic.addProperty(1);
					}					
					if ((properties & 0x04) != 0) {
						characteristic.addProperty(2);
					}					
							
					Log.d(TAG, "unpackNetworkData adding new characteristic for service", service, characteristic);
					
					mCharacteristics.add(characteristic);					
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "unpackFromNetworkData", ex);
			ex.printStackTrace();
			setErrorCode(8);
		}
	}

}
