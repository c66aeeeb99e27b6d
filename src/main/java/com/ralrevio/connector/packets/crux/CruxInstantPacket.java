/*
 * Immutable packet that holds one instantaneous reading and its data type, read through the
 * CruxInstantData accessors. The constructor passes type value 0x011B and the timestamp to Packet.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;

public class CruxInstantPacket extends Packet implements CruxCapability.CruxInstantData {

	private final CruxDataType mDataType;
	private final double mValue;
	
	public CruxInstantPacket(CruxDataType dataType, long timestamp, double value) {
		super(0x011B, timestamp);
		mDataType = dataType;
		mValue = value;
	}
	
	@Override
	public CruxDataType getInstantType() {
		return mDataType;
	}
	
	@Override
	public double getInstantValue() {
		return mValue;
	}
		
    @Override
    public String toString() {
    	return "CruxInstantPacket [" + 
    			this.mDataType + " " + 
    			this.mValue + "]";
    }

}
