/*
 * Runs a manual zero calibration on a ManualZeroCalibration capability and tracks it in a
 * four-state machine. It broadcasts started, complete and failed events as local intents.
 * startManualZero sends the request and moves to IN_PROGRESS. The capability's result callback
 * moves the state to COMPLETE or FAILED, and onPoll fails a calibration still in progress after 60
 * seconds. stopManualZero resets to READY, and Listener decodes the broadcasts from integer arrays
 * in a fixed order.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdManualZeroProcessor extends StdProcessor {
	private static final String TAG = "StdManualZeroProcessor";

	/**
	 * Adds the sensor type that isSupportsManualZero needs; the constructor takes this type so
	 * that the cast in getParent holds.
	 */
	public interface Parent extends StdRateProcessor.Parent {
		public HardwareConnectorTypes.SensorType getSensorType();
	}

	private final ManualZeroCalibration mCap;
	
	/**
	 * Result of the last successful calibration; cleared by a failed result but kept through
	 * timeout and stopManualZero.
	 */
	private ManualZeroCalibration.ManualZeroCalibrationResult mResult;
	private StdManualZeroProcessorState mStdManualZeroProcessorState = StdManualZeroProcessorState.READY;
	/**
	 * Only read while IN_PROGRESS, and startManualZero resets it before entering that state.
	 */
	private TimeInstant mStartTime = TimeInstant.now();

	public StdManualZeroProcessor(Parent parent, ManualZeroCalibration cap) {
		super(parent);
		mCap = cap;
		
		mCap.addListener(new ManualZeroCalibration.Listener() {
			@Override
			public void onManualZeroCalibrationResult(boolean success,
					ManualZeroCalibration.ManualZeroCalibrationResult result) {
				Log.ie(TAG, success, "<< ManualZeroCalibration onManualZeroCalibrationResult",
						ToString.ok(success), result);
				// A success flag with a null result counts as a failure. The result is applied in
				// any state, so one arriving after a timeout or a stop still changes the state and
				// broadcasts.
				if (success && (result != null)) {
					mResult = result;
					mStdManualZeroProcessorState = StdManualZeroProcessorState.COMPLETE;
					Listener.notifyManualZeroComplete(StdManualZeroProcessor.this.getContext(),
							StdManualZeroProcessor.this.getSensorId(), result);
				} else {
					mResult = null;
					mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
                    Listener.notifyManualZeroFailed(StdManualZeroProcessor.this.getContext(),
                    		StdManualZeroProcessor.this.getSensorId());
				}
			}
		});
	}

	public ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
		return mResult;
	}
	
	public StdManualZeroProcessorState getStdManualZeroProcessorState() {
		return mStdManualZeroProcessorState;
	}
	
	public boolean isSupportsManualZero() {
		// Only BIKE_POWER sensors report support; startManualZero does not check this itself.
		return (getParent().getSensorType() == HardwareConnectorTypes.SensorType.BIKE_POWER);
	}

	@Override
	public void onPoll(final long timeMs) {
		super.onPoll(timeMs);

		if (mStdManualZeroProcessorState == StdManualZeroProcessorState.IN_PROGRESS) {
			// The comparison is strictly greater: started at t, a poll at t+60000 ms keeps waiting
			// and one at t+60001 ms fails. Timeouts are detected only as often as polls arrive.
			if (mStartTime.getAgeMs() > 60000) {
				Log.w(TAG, "onPoll manual zero timeout");
				mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
				Listener.notifyManualZeroFailed(getContext(), getSensorId());
			}
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		return null;
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Manual Zero
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public boolean startManualZero() {
		// Only IN_PROGRESS blocks a new start, and it returns false with no broadcast; READY,
		// FAILED and COMPLETE may all start again.
		if (mStdManualZeroProcessorState == StdManualZeroProcessorState.IN_PROGRESS) {
			Log.v(TAG, "startManualZero already in progress");
			return false;
		} else {
			Log.i(TAG, ">> ManualZeroCalibration sendStartManualZeroCalibration in startManualZero");
			// The return value only reports whether the request was sent; the outcome arrives
			// later through the capability listener.
			boolean success = mCap.sendStartManualZeroCalibration();
			if (success) {
				Log.i(TAG, "startManualZero sendStartManualZeroCalibration OK");
				// State and start time are set before the started broadcast, so a receiver that
				// queries the processor sees IN_PROGRESS.
				mStdManualZeroProcessorState = StdManualZeroProcessorState.IN_PROGRESS;
				mStartTime = TimeInstant.now();
				Listener.notifyManualZeroStarted(getContext(), getSensorId());
			} else {
				Log.e(TAG, "startManualZero sendStartManualZeroCalibration FAILED");
				mStdManualZeroProcessorState = StdManualZeroProcessorState.FAILED;
                Listener.notifyManualZeroFailed(getContext(), getSensorId());
			}
			return success;
		}
	}
	
	public void stopManualZero() {
		Log.i(TAG, "stopManualZero");
		// Only the local state changes: nothing is sent to the capability and mResult is kept.
		mStdManualZeroProcessorState = StdManualZeroProcessorState.READY;
	}

	@Override
	protected Parent getParent() {
		return (Parent) super.getParent();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Intent listener
	// //////////////////////////////////////////////////////////////////////////////////////////////
	
	public enum StdManualZeroProcessorState {
		READY,
		IN_PROGRESS,
		FAILED,
		COMPLETE
	}

	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "StdManualZeroProcessor.";
		
		private static final String STARTED = PREFIX + "STARTED";
		private static final String COMPLETE = PREFIX + "COMPLETE";
		private static final String FAILED = PREFIX + "FAILED";
		private static final String PEDAL_CALIB_STATUS = PREFIX + "PEDAL_CALIB_STATUS";

		protected void onManualZeroStarted(final int sensorId) {}

		protected void onManualZeroComplete(final int sensorId, int strainTicks, int temperatureDegC, int torqueOffset) {}

		protected void onManualZeroFailed(final int sensorId) {}

		@Override
		protected void onReceive(String action, Intent data) {
			// Index 0 is always the sensor id; COMPLETE adds strain ticks, temperature and torque
			// offset at indices 1 to 3, in the order notifyManualZeroComplete sends them.
			int[] values;
			switch (action) {
			case STARTED:
				values = extractIntegers(data);
				onManualZeroStarted(values[0]);
				break;
			case COMPLETE:
				values = extractIntegers(data);
				onManualZeroComplete(values[0], values[1], values[2], values[3]);
				break;
			case FAILED:
				values = extractIntegers(data);
				onManualZeroFailed(values[0]);
				break;
			// Any other action is ignored and calls no hook.
			default:
				break;
			}
		}

		@Override
		protected void populateFilter(IntentFilter intentFilter) {
			intentFilter.addAction(STARTED);
			intentFilter.addAction(COMPLETE);
			intentFilter.addAction(FAILED);
			intentFilter.addAction(PEDAL_CALIB_STATUS);
		}

		static void notifyManualZeroStarted(final Context context, final int sensorId) {
			notifyInteger(context, STARTED, sensorId);
		}

		static void notifyManualZeroComplete(final Context context, final int sensorId,
				ManualZeroCalibration.ManualZeroCalibrationResult result) {
			// The argument order must match the indices that onReceive reads for COMPLETE.
			notifyInteger(context, COMPLETE, sensorId, result.getStrainTicks(), 
					result.getTemperatureDegC(), result.getTorqueOffset());
		}

		static void notifyManualZeroFailed(final Context context, final int sensorId) {
			notifyInteger(context, FAILED, sensorId);
		}
	}

}
