/*
 * Links a Moxy capability to sessions and local broadcasts. The capability listener rebroadcasts
 * ambient-light errors as a local intent and answers UTC time requests by calling setUtcTime on
 * the capability. Session START, STOP and LAP events are forwarded to the device as numeric codes.
 * The processor supplies no crux values.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class StdMoxyProcessor extends StdProcessor {

	private static final String TAG = "StdMoxyProcessor";
	
	private final Moxy mCap;

	public StdMoxyProcessor(Parent parent, Moxy cap) {
		super(parent);
		mCap = cap;

		cap.addListener(new Moxy.Listener() {
			@Override
			public void onAmbientLightError() {
				Log.v(TAG, "<< Moxy onAmbientLightError");
				Listener.notifyAmbientLightError(StdMoxyProcessor.this.getContext());
			}

			@Override
			public void onUtcTimeRequested() {
				Log.v(TAG, "<< Moxy onUtcTimeRequested");
				// Handled directly against the capability, without a broadcast.
				mCap.setUtcTime();
			}
		});
	}

	@Override
	public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
		Log.i(TAG, "onSessionEvent", workoutId, event);
		// Workout event codes sent to the device: 1 start, 2 stop, 4 lap
		switch (event) {
		case LAP:
			mCap.onWorkoutEvent(4);
			break;
		case START:
			mCap.onWorkoutEvent(1);
			break;
		case STOP:
			mCap.onWorkoutEvent(2);
			break;
		// Session events other than LAP, START and STOP are not forwarded to the device.
		default:
			break;
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		// Null for every definition; this processor only relays events.
		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Intent supplier
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public static class Listener extends LocalIntentListener {
		private static final String PREFIX = "StdMoxyProcessor.";

		/**
		 * The intent carries no extras, so receivers learn neither the sensor id nor the error
		 * detail.
		 */
		private static final String AMBIENT_LIGHT_ERROR = PREFIX + "AMBIENT_LIGHT_ERROR";

		protected void onAmbientLightError() {
		}

		@Override
		protected final void onReceive(String action, Intent data) {
			switch (action) {
			case AMBIENT_LIGHT_ERROR:
				onAmbientLightError();
				return;
			}
		}

		@Override
		protected final void populateFilter(IntentFilter intentFilter) {
			intentFilter.addAction(AMBIENT_LIGHT_ERROR);
		}

		// ////////////////////////////////////////////////
		// Private Methods Notify from StdMoxyProcessor
		// ////////////////////////////////////////////////

		private static void notifyAmbientLightError(final Context context) {
			// The action must match the one added in populateFilter for receivers to get it.
			sendLocalBroadcast(context, new Intent(AMBIENT_LIGHT_ERROR));
		}
	}

}
