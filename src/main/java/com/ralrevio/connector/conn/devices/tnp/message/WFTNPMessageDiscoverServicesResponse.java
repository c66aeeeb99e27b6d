/*
 * Parses a discover-services response whose payload is a run of 16-byte service UUIDs, adding one
 * service definition per UUID in wire order. packToNetworkData returns null.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPMessageDiscoverServicesResponse extends WFTNPMessage {

	private List<WFTNPServiceDefinition> mServices = new Array<WFTNPServiceDefinition>();
	
	@Override
	public byte getIdentifier() {
		return 1;
	}

	public List<WFTNPServiceDefinition> getServices() {
		return mServices;
	}

	@Override
	public byte[] packToNetworkData() {
		return null;
	}

	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("WFTNPMessageDiscoverServicesResponse [ ");
		
		sb.append("services=");			
		for (WFTNPServiceDefinition service : mServices) {
			sb.append(service.getUuidString());
			sb.append(", ");			
		}
		
		sb.append(" ]");
		
		return sb.toString();
	}

	@Override
	public void unpackFromNetworkData(byte[] data) {
		
		// A length that is not a multiple of 16 is logged and the whole payload is skipped,
		// leaving the list unchanged. An empty payload passes this check and adds nothing.
		if (data.length % 16 > 0) {
			Log.e("WFTNPMessageDiscoverServicesResponse", "unpackFromNetworkData invalid data length, UUIDs are 16 bytes");
			return;
		}
		
		int index = 0;
		while (index < data.length) {	
			// A fresh 16-byte buffer per UUID gives each definition its own backing array from
			// array(). For example, a 32-byte payload yields two services, read from offsets 0 and
			// 16.
			ByteBuffer buffer = ByteBuffer.allocate(16);
			buffer.put(data, index, 16);
			byte temp[] = buffer.array();
			
			String uuid = encodedHexStringFromByteArray(temp, false);

			WFTNPServiceDefinition service = new WFTNPServiceDefinition(temp, formatUuid(uuid));
			mServices.add(service);		
			
			index += 16;
		}
	}

}
