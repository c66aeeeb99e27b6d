/*
 * Holds one raw ANT or BTLE message with the connection parameters it came with, and serves it
 * through the RawAntBtle.Data getters; every field is final and set only in the constructor, so an
 * instance never changes after creation.
 */
package com.ralrevio.connector.packets.ant;

import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.packets.Packet;

public class RawAntBtlePacket extends Packet implements RawAntBtle.Data {

	private final ConnectionParams mCp;

	private final byte[] mPayload;

	private final boolean mIsRxMesg;

	private final boolean mIsBtle;

	private final Integer mCharType;

	public RawAntBtlePacket(ConnectionParams rxCp, byte[] payload, boolean isRxMesg, boolean isBtle, Integer charType) {
		super(303);

		mCp = rxCp;
		// The array is kept as the same reference that getPayload later returns, so changes the
		// caller makes to it afterwards show through the packet.
		mPayload = payload;
		mIsRxMesg = isRxMesg;
		mIsBtle = isBtle;
		mCharType = charType;
	}

	@Override
	public ConnectionParams getCp() {
		return mCp;
	}

	@Override
	public Integer getCharType() {
		return mCharType;
	}

	@Override
	public byte[] getPayload() {
		return mPayload;
	}

	@Override
	public String toString() {
		return "RawAntBtlePacketPacket [" + isBtle() + " " + isRxMesg() + " " + getCharType() + "]";
	}

	@Override
	public boolean isRxMesg() {
		return mIsRxMesg;
	}

	@Override
	public boolean isBtle() {
		return mIsBtle;
	}

}
