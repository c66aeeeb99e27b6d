/*
 * Immutable packet that pairs a rate reading with an accumulated value and the milliseconds that
 * value covers. One object therefore serves both the instant and the delta accessors of
 * CruxRateAccumData. The constructor passes type value 0x0140 and the timestamp to Packet.
 */
package com.ralrevio.connector.packets.crux;

import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxDataType;

public class CruxRateAccumPacket extends Packet implements CruxCapability.CruxRateAccumData {

	private final CruxDataType mRateType;
	private final CruxDataType mAccumType;
	private final double mRateValue;
	private final double mAccumValue;
	private final long mDeltaMs;
	
	public CruxRateAccumPacket(long timestamp, CruxDataType rateType, CruxDataType accumType, double rateValue, double accumValue, long deltaMs) {
		super(0x0140, timestamp);
		mRateType = rateType;
		mAccumType = accumType;
		mRateValue = rateValue;
		mAccumValue = accumValue;
		mDeltaMs = deltaMs;
	}

	@Override
	public CruxDataType getAccumType() {
		return mAccumType;
	}

	@Override
	public long getDeltaMs() {
		return mDeltaMs;
	}

	@Override
	public double getDeltaValue() {
		return mAccumValue;
	}

	@Override
	public CruxDataType getInstantType() {
		return mRateType;
	}

	@Override
	public double getInstantValue() {
		return mRateValue;
	}
	
    @Override
    public String toString() {
    	return "CruxRateAccumPacket [" + 
    			this.mRateType + "=" + 
    			this.mRateValue + " " + 
    			this.mAccumType + "=" + 
    			this.mAccumValue + "]";

    }	

}
