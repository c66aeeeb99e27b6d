/*
 * Forwards every raw ANT or BTLE packet from a RawAntBtle source to StdSensorManager as a FIT
 * message. The constructor registers a listener that wraps each packet, together with the sensor
 * id and FIT device index, in a MyStdFitMesg. Encoding into CLM bytes through CruxClmCodec is put
 * off until getMesg is called. getClmMesgFromRawPacket picks the BTLE or ANT encoder and stamps
 * the current epoch time. It returns null when the characteristic type or the encoded bytes are
 * missing. The processor supplies no StdValues.
 */
package com.ralrevio.support.stdprocessors;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.crux.codecs.clm.CruxClmCodec;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * A {@link StdProcessor} that notifies of any raw ANT/BTLE packet as a fit message.
 */
public class StdRawAntBtleProcessor extends StdProcessor {

	private static final String TAG = "StdRawAntBtleProcessor";

	private static class MyStdFitMesg implements StdFitUtils.StdFitMesg {

		private final RawAntBtle.Data mRawPacket;

		private final int mSensorId;

		private final int mFitDeviceIndex;

		public MyStdFitMesg(RawAntBtle.Data rawPacket, int sensorId, int fitDeviceIndex) {
			mRawPacket = rawPacket;
			mSensorId = sensorId;
			mFitDeviceIndex = fitDeviceIndex;
		}

		@Override
		public Mesg getMesg() {
			// Encoding runs on each call, so the timestamp is taken when getMesg runs, not when
			// the packet arrived. A null from encoding becomes a null Mesg.
			StdWahooSensorDiagnosticProcessor.WahooClmFitMesg clmFitMesg = StdRawAntBtleProcessor.getClmMesgFromRawPacket(mRawPacket, mSensorId);

			if (clmFitMesg == null) {
				return null;
			}

			// A negative index leaves the index already held by the message unchanged.
			if (mFitDeviceIndex >= 0) {
				clmFitMesg.mFitDeviceIndex = mFitDeviceIndex;
			}

			return clmFitMesg.getMesg();
		}
	}

	public StdRawAntBtleProcessor(final StdProcessor.Parent parent, RawAntBtle rawAntBtle) {
		super(parent);

		rawAntBtle.addListener(new RawAntBtle.Listener() {
			@Override
			public void onRawPacket(RawAntBtle.Data rawPacket) {
				// The sensor id and device index are read from the parent at each packet. The
				// message is sent without any preferred-processor check.
				StdRawAntBtleProcessor.this.notifyStdFitMesg(new MyStdFitMesg(rawPacket, parent.getSensorId(), parent.getFitDeviceIndex()));
			}
		});
	}

	public static StdWahooSensorDiagnosticProcessor.WahooClmFitMesg getClmMesgFromRawPacket(RawAntBtle.Data rawPacket, int sensorId) {
		// The same epoch time is passed to the CLM encoder and to the returned message, so both
		// carry one timestamp.
		final long epochTimeMs = TimeInstant.nowMs();

		final byte[] clmData;

		if (rawPacket.isBtle()) {
			if (rawPacket.getCharType() == null) {
				Log.e(TAG, "getMesg charType null");
				return null;
			}

			clmData = CruxClmCodec.encodeRawPacketBtle(rawPacket.isRxMesg(), epochTimeMs, rawPacket.getCharType(), sensorId, rawPacket.getPayload(), rawPacket.getPayload().length);
		}

		else {
			// Any packet that is not BTLE is treated as ANT. Its connection params are cast to
			// ANTConnectionParams to get the device type and ANT id.
			final ANTConnectionParams cp = (ANTConnectionParams) rawPacket.getCp();

			clmData = CruxClmCodec.encodeRawPacketAnt(rawPacket.isRxMesg(), epochTimeMs, cp.getDeviceType(), cp.getAntId(), sensorId, rawPacket.getPayload(), rawPacket.getPayload().length);
		}

		if (clmData == null) {
			Log.e(TAG, "getMesg clmData null", rawPacket);
			return null;
		}

		return new StdWahooSensorDiagnosticProcessor.WahooClmFitMesg(epochTimeMs, clmData);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// StdProcessor Overrides
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected Parent getParent() {
		return super.getParent();
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// IStdValueProvider
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public StdValue getValue(CruxDefn defn) {
		// Returns null for every definition, so this processor never supplies a value.
		return null;
	}

}
