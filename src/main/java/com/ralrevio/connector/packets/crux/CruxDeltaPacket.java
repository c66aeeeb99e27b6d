/*
 * Immutable packet that carries the change in one accumulated value of a given data type over a
 * span in milliseconds, read through the CruxDeltaData accessors. The type value 0x011C and the
 * timestamp go to Packet.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;

public class CruxDeltaPacket extends Packet implements CruxCapability.CruxDeltaData {

	private final CruxDataType mDataType;
	private final long mDeltaMs;
	private final double mDeltaValue;
	
	public CruxDeltaPacket(CruxDataType dataType, long timestamp, long deltaMs, double deltaValue) {
		super(0x011C, timestamp);
		mDataType = dataType;
		mDeltaMs = deltaMs;
		mDeltaValue = deltaValue;
	}
	
	@Override
	public CruxDataType getAccumType() {
		return mDataType;
	}
	
	@Override
	public long getDeltaMs() {
		return mDeltaMs;
	}
	
	@Override
	public double getDeltaValue() {
		return mDeltaValue;
	}
	
    @Override
    public String toString() {
    	return "CruxDeltaPacket [" + 
    			this.mDataType + " " + 
    			"deltaMs = " + this.mDeltaMs + " " + 
    			"deltaValue = " + this.mDeltaValue + "]";
    }

}
