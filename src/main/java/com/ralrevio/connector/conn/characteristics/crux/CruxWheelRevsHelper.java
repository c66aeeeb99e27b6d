/*
 * Turns Crux rate-accumulator packets carrying bike speed into wheel-revolution data and passes it
 * to WheelRevs listeners. processPacket sends packets of type 320 to onCruxRateAccumPacket. That
 * method finds the wheel circumference and builds an immutable MyWheelRevsData chained to the
 * previous snapshot. It stores the snapshot under the mustLock monitor and posts it to listeners
 * through mCallbackHandler. The WheelRevs capability is registered only when the first usable
 * speed packet arrives.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxWheelRevsHelper extends CruxHelper implements WheelRevs {
	
	/**
	 * Immutable per-packet snapshot; it carries the running totals of all earlier packets forward
	 * through the oldWheelRevsData passed to its constructor.
	 */
	private static class MyWheelRevsData implements WheelRevs.Data {
		final long mTimeMs;
		final double mSpeedRps;	
		final double mInstantWheelRevs;
		final double mAccummulatedWheelRevs;
		final long mAccumulationPeriodMs;
		
		MyWheelRevsData(CruxRateAccumPacket rateAccumPacket, MyWheelRevsData oldWheelRevsData, float wheelCircumferenceM) {
			mTimeMs = rateAccumPacket.getTimeMs();
						
			// mSpeedRps = (m/s) / (m/rev) = rev/s
			mSpeedRps = rateAccumPacket.getInstantValue() / wheelCircumferenceM;
			
			// mInstantWheelRevs = rev/sec * delta ms / 1000 ms/sec = rev			
			mInstantWheelRevs = (mSpeedRps / 1000) * rateAccumPacket.getDeltaMs();
			
			// The first snapshot starts its total from the packet's own delta value, and later
			// ones add revs computed from speed. For example, 5 m/s on a 2.1 m wheel gives 2.38
			// rps, and a 500 ms delta adds 1.19 revs and 500 ms of period.
			if (oldWheelRevsData != null) {
				mAccummulatedWheelRevs = oldWheelRevsData.getAccumulatedWheelRevs() + mInstantWheelRevs;
				mAccumulationPeriodMs = oldWheelRevsData.getAccumulationPeriodMs() + rateAccumPacket.getDeltaMs();
			} else {
				mAccummulatedWheelRevs = rateAccumPacket.getDeltaValue();
				mAccumulationPeriodMs = rateAccumPacket.getDeltaMs();
			}
		}

		@Override
		public long getAccumWheelRevs() {
			return 0;
		}

		@Override
		public TimePeriod getAccumWheelRevsPeriod() {
			return TimePeriod.ZERO;
		}

		@Override
		public double getAccumulatedWheelRevs() {
			return mAccummulatedWheelRevs;
		}

		@Override
		public TimePeriod getAccumulationPeriod() {
			return TimePeriod.ZERO;
		}

		@Override
		public long getAccumulationPeriodMs() {
			return mAccumulationPeriodMs;
		}

		@Override
		public long getDeviceTimeMs() {
			return 0;
		}

		@Override
		public long getTimeMs() {
			return mTimeMs;
		}

		@Override
		public double getWheelRevs() {
			return mInstantWheelRevs;
		}

		@Override
		public AngularSpeed getWheelSpeed() {
			return AngularSpeed.fromRps((float)mSpeedRps);
		}
	}
	
	/**
	 * getWheelRevsData reads wheelRevsData and onCruxRateAccumPacket replaces it, and both do so
	 * while synchronized on this holder.
	 */
	private static class MustLock {
		MyWheelRevsData wheelRevsData;
	}
	
	private final MustLock mustLock = new MustLock();
	
	private final CopyOnWriteArraySet<WheelRevs.Listener> mWheelRevsListeners = new CopyOnWriteArraySet<WheelRevs.Listener>();
	
	//
	// Ctor
	//
	
	public CruxWheelRevsHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
		super(sensor, observer);
	}

	//
	// WheelRevs
	//
	
	@Override
	public void addListener(WheelRevs.Listener listener) {
		mWheelRevsListeners.add(listener);
	}

	@Override
	public void removeListener(WheelRevs.Listener listener) {
		mWheelRevsListeners.remove(listener);
	}

	@Override
	public WheelRevs.Data getWheelRevsData() {
		synchronized (mustLock) {
			// Stays null until the first SPEED_BIKE packet arrives with a non-zero circumference.
			return mustLock.wheelRevsData;
		}
	}

	/**
	 * Ignored; this helper keeps no auto-zero timer.
	 */
	@Override
	public void setWheelRevsAutoZeroTime(TimePeriod autoZeroTime) {
		// No-op
	}
	
	@Override
	public void processPacket(Packet packet) {
		switch (packet.getPacketType()) {
		// Type 320 is the only type handled, and it is cast to CruxRateAccumPacket; every other
		// type falls through to the default branch.
		case 320:
			onCruxRateAccumPacket((CruxRateAccumPacket) packet);
			break;

		default:
			// Unknown packet type - ignore
		}
	}

	@Override
	protected void clearListeners() {
		mWheelRevsListeners.clear();
	}
	
	void notifyWheelRevsData(final WheelRevs.Data data) {
		Log.v("notifyWheelRevsData", data);
		// With no listeners, no Runnable is posted at all.
		if (mWheelRevsListeners.isEmpty()) {
			return;
		}
		
		// Listeners run on the handler's thread, and the set is iterated only when the Runnable
		// runs, so a listener added in between still receives this data.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (WheelRevs.Listener listener : mWheelRevsListeners) {
					listener.onWheelRevsData(data);
				}
			}
		});
	}
	
	private void onCruxRateAccumPacket(final CruxRateAccumPacket rateAccumPacket) {
		switch (rateAccumPacket.getInstantType()) {
		// Other instant types leave the stored snapshot unchanged.
		case SPEED_BIKE:
			synchronized (mustLock) {
				float wheelCircumferenceM;
				
				// Get wheel circ from trainer cap, or if not connected then root sensor
				Kickr trainerCap = (Kickr) getObserver().getCurrentCapability(Capability.CapabilityType.Kickr);
				if (trainerCap != null) {
					// The trainer reports circumference in millimetres, so 2100 becomes 2.1 m.
					wheelCircumferenceM = trainerCap.getWheelCircumference() / 1000;
				} else {
					CruxSensor cruxSensor = getCruxSensor();
					// The fallback reads config value 12 for this sensor id and uses it unscaled
					// as metres.
					wheelCircumferenceM = cruxSensor.getCruxTrackCfg().onGetValueNum(cruxSensor.getSensorId(), 12);
				}
				
				// A zero circumference would make the speed infinite or NaN; the break leaves the
				// switch and releases the lock without storing anything or notifying listeners.
				if (wheelCircumferenceM == 0) {
					break;
				}
				
				// Runs once, because wheelRevsData is never set back to null in this class after
				// the first snapshot is stored.
				if (mustLock.wheelRevsData == null) {
					registerCapability(Capability.CapabilityType.WheelRevs);
				}
				
				mustLock.wheelRevsData = new MyWheelRevsData(rateAccumPacket, mustLock.wheelRevsData, wheelCircumferenceM);
				
				// Only the post happens under the lock; the listeners run later on the handler.
				notifyWheelRevsData(mustLock.wheelRevsData);
			}
			break;
		}
	}
	
	@Override
	public String toString() {
		return "CruxWheelRevsHelper []";
	}
}
