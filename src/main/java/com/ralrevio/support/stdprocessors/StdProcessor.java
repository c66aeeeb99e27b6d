/*
 * Turns readings from one sensor into notifications to the StdSensorManager singleton, and is the
 * base for each concrete processor. A Parent supplies the sensor id, FIT device index and Android
 * Context. The constructor posts onStart, and onConnectionStateChanged then pairs onStop and
 * onStart through an atomic started flag. The notify methods forward data to the manager
 * unconditionally. The checkNotify variants first ask StdPreferredProcessors whether this
 * processor is the preferred source for the type concerned. The other callbacks are empty defaults
 * that subclasses override as needed.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base StdProcessor class.
 */
public abstract class StdProcessor implements StdValue.IStdValueProvider {

	public interface Parent {

		public int getSensorId();

		public int getFitDeviceIndex();

		public Context getContext();

	}

	/**
	 * Starts true because the constructor already schedules onStart. getAndSet lets each
	 * transition fire its hook once, so a repeated DISCONNECTED or CONNECTED state does not call
	 * onStop or onStart a second time.
	 */
	private final AtomicBoolean mStarted = new AtomicBoolean(true);

	private final Parent mParent;

	public StdProcessor(Parent parent) {
		mParent = parent;

		// onStart is posted through Handler.main instead of being called here, which is why
		// mStarted can start true before onStart has actually run.
		Handler.main(TAG()).post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Called by processor manager
	// ////////////////////////////////////////////////////////////////////////////////////////

	protected abstract String TAG();

	public int getSensorId() {
		return mParent.getSensorId();
	}

	public int getProcessorPriority() {
		// Every processor reports priority 1 unless a subclass overrides this.
		return 1;
	}

	/**
	 * onStart/onStop occur when connection state changes.
	 * 
	 * onStart also occurs when any processor is first created.
	 * 
	 * @param connectionState
	 */
	public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
		Log.v(TAG(), "onConnectionStateChanged", connectionState);

		// CONNECTING counts as stopped, like the two disconnect states, and only CONNECTED
		// restarts. For example, the sequence CONNECTED, CONNECTING, CONNECTED calls onStop once
		// and then onStart once. Other states leave both the flag and the hooks alone.
		switch (connectionState) {
		case CONNECTING:
		case DISCONNECTED:
		case DISCONNECTING:
			if (mStarted.getAndSet(false))
				onStop();
			break;
		case CONNECTED:
			if (!mStarted.getAndSet(true))
				onStart();
			break;
		default:
			break;
		}
	}

	public void onPoll(long nowMs) {
	}

	public void onCfgChanged(StdCfgType cfgType) {
	}

	public void onSensorCfgChanged(StdSensorCfgType cfgType) {
	}

	public void onWorkoutStateChanged(int fitWorkoutId, int fitSessionStateOld, int fitSessionStateNew) {
	}

	public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event newWorkoutEvent) {
	}

	public void onDeviceInfo(DeviceInfo.Type infoType, String info) {
	}

	/**
	 * This is called if a processor is obsoleted.
	 */
	public void onReleased() {
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Called be StdSensorState/StdSensorCfgState to find out about this Sensor
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final String toString() {
		// Final, so every processor prints as its subclass TAG.
		return TAG();
	}

	/**
	 * Called when the associated Sensor has connected. Will get called as soon as the processor is created.
	 */
	protected void onStart() {
		// Sub-class should implement
	}

	/**
	 * Called when the associated Sensor has disconnected.
	 */
	protected void onStop() {
		// Sub-class should implement
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Notify StdSensorState/StdSensorCfgState that values have changed
	// ////////////////////////////////////////////////////////////////////////////////////////

	protected final void notifyInstantData(CruxDataType instantType, long timeMs, double value) {
		StdSensorManager.get().notifyInstantData(getSensorId(), instantType, timeMs, value);
	}

	protected void checkNotifyInstantData(CruxDataType instantType, long timeMs, double value) {
		// Preference is judged per data type for this processor, so a sensor that is not preferred
		// for the type drops the reading silently.
		if (isPreferred(instantType)) {
			notifyInstantData(instantType, timeMs, value);
		}
	}

	protected void notifyDeltaData(CruxDataType accumType, long timeMs, long deltaMsSys, long deltaMsSensor, double deltaEvents) {
		StdSensorManager.get().notifyDeltaData(getSensorId(), accumType, timeMs, deltaMsSys, deltaMsSensor, deltaEvents);
	}

	protected void checkNotifyDeltaData(CruxDataType accumType, long timeMs, long deltaMsSys, long deltaMsSensor, double deltaEvents) {
		// Preference for accumulated data is checked against the matching rate type. An accum type
		// with no rate type (null) is never sent by this method.
		CruxDataType rateType = accumType.getRateType();
		if (rateType != null) {
			if (isPreferred(rateType)) {
				notifyDeltaData(accumType, timeMs, deltaMsSys, deltaMsSensor, deltaEvents);
			}
		}
	}

	protected final void notifyRateData(CruxDataType rateType, long timeMs, long deltaMsSys, long deltaMsSensor, double instantValue, double deltaEvents) {

		CruxDataType accumType = rateType.getAccumType();

		// Only a rate type with an accum counterpart is accepted; any other type throws before
		// anything is sent. The instant value goes out under the rate type and the delta under the
		// accum type, in that order.
		if (accumType == null) {
			throw new IllegalArgumentException("Rate type expected " + rateType.name());
		}

		notifyInstantData(rateType, timeMs, instantValue);
		notifyDeltaData(accumType, timeMs, deltaMsSys, deltaMsSensor, deltaEvents);
	}

	protected void checkNotifyRateData(CruxDataType rateType, long timeMs, long deltaMsSys, long deltaMsSensor, double instantValue, double deltaEvents) {
		if (isPreferred(rateType)) {
			notifyRateData(rateType, timeMs, deltaMsSys, deltaMsSensor, instantValue, deltaEvents);
		}
	}

	/**
	 * Notify that a Rate Accum data reading has be recieved.
	 * 
	 * @param cda
	 */
	protected final void notifyRateAccumData(CruxCapability.CruxRateAccumData cda) {
		StdSensorManager.get().notifyRateAccumData(getSensorId(), cda);
	}

	protected void checkNotifyRateAccumData(CruxCapability.CruxRateAccumData cda) {
		// The whole combined reading is gated on the preference for its instant type.
		CruxDataType instantType = cda.getInstantType();
		if (isPreferred(instantType)) {
			notifyRateAccumData(cda);
		}
	}

	protected void notifyStdFitMesg(StdFitUtils.StdFitMesg stdFitMesg) {
		StdSensorManager.get().notifyStdFitMesg(stdFitMesg);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Utils
	// ////////////////////////////////////////////////////////////////////////////////////////

	protected Parent getParent() {
		return mParent;
	}

	protected Context getContext() {
		return mParent.getContext();
	}

	protected boolean isPreferred(CruxDataType cruxInstantDataType) {
		// The decision is delegated to the StdPreferredProcessors singleton, keyed by the type and
		// this processor instance.
		return StdPreferredProcessors.get().isPreferred(cruxInstantDataType, this);
	}

}
