/*
 * Relays error-code changes from a Lev capability as local broadcast intents that Listener
 * subclasses receive. The constructor registers a capability listener that passes the processor's
 * context and sensor id to the static notify helper. Listener.onReceive unpacks those extras and
 * calls an overridable hook. The processor supplies no crux values, and its only other query
 * forwards to the capability.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdLevProcessor extends StdProcessor {

	private static final String TAG = "StdLevProcessor";

	private final Lev mCap;

	public StdLevProcessor(Parent parent, Lev cap) {
		super(parent);
		mCap = cap;

		// Registered once per processor; the callback looks up context and sensor id when each
		// event arrives, not at registration.
		mCap.addListener(new Lev.Listener() {
			@Override
			public void onErrorMsgCodeChanged(int code) {
				Log.v(TAG, "<< Lev onErrorMsgCodeChanged", code);
				Listener.notifyErrorMsgCodeChanged(StdLevProcessor.this.getContext(),
						StdLevProcessor.this.getSensorId(), code);
			}
		});
	}

	public int getNumberTravelAssistLevelsSupported() {
		return mCap.getNumberTravelAssistLevelsSupported();
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		// Null for every definition, so requests for crux values are never answered by this
		// processor.
		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Capability Broadcasts
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public static class Listener extends LocalIntentListener {
		private static final String PREFIX = "StdLevProcessor.";

		private static final String ERROR_MSG_CODE_CHANGED = PREFIX + "ERROR_MSG_CODE_CHANGED";

		protected void onErrorMsgCodeChanged(int sensorId, int code) {
		}

		@Override
		protected final void onReceive(String action, Intent data) {
			switch (action) {
			case ERROR_MSG_CODE_CHANGED:
				// -1 is the fallback when the extra is absent; such intents are dropped without
				// calling the hook, while a missing error code is passed on as 0.
				int sensorId = data.getIntExtra("sensorId", -1);
				if (sensorId == -1) return;
				onErrorMsgCodeChanged(sensorId, data.getIntExtra("errorCode", 0));
				return;
			}
		}

		@Override
		protected final void populateFilter(IntentFilter intentFilter) {
			intentFilter.addAction(ERROR_MSG_CODE_CHANGED);
		}

		// ////////////////////////////////////////////////
		// Private Methods Notify from StdLevProcessor
		// ////////////////////////////////////////////////

		private static void notifyErrorMsgCodeChanged(final Context context, final int sensorId, final int code) {
			// The action must be the one added in populateFilter, and the extra keys must match
			// the "sensorId" and "errorCode" keys read in onReceive, or receivers will drop the
			// event.
			Intent intent = new Intent(ERROR_MSG_CODE_CHANGED);
			intent.putExtra("sensorId", sensorId);
			intent.putExtra("errorCode", code);
			sendLocalBroadcast(context, intent);
		}
	}

}
