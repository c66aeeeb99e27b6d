/*
 * Relays state events from fitness equipment as local broadcasts. The constructor registers a
 * listener on the capability, and each update that carries an event is broadcast with the sensor
 * id and time through Listener.notifyFEStateEvent. Subscribers subclass Listener and override
 * onFEStateEvent. The latest state data is available through getFEStateData, and getValue returns
 * null.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFEStateProcessor extends StdProcessor  {
    private static final String TAG = "StdFEStateProcessor";
    
    private static final Logger L = new Logger(TAG);
    
    private final FEState mCap;

    public StdFEStateProcessor(Parent parent, FEState festate) {
        super(parent);
        mCap = festate;
        
        // Registered once in the constructor; getContext and getSensorId are read each time an
        // update arrives.
        mCap.addListener(new FEState.Listener() {
			@Override
			public void onFEStateData(FEState.Data data) {
				L.i("<< API onFEStateData", data);
				
				FEState.FEStateEvent feStateEvent = data.getFEStateEvent();
				
				// Updates without an event are only logged.
				if (feStateEvent != null) {
					L.e("<< onFEStateData event", feStateEvent);
					Listener.notifyFEStateEvent(getContext(), getSensorId(), data.getTimeMs(), feStateEvent);
				}
			}
		});
    }
    
    public FEState.Data getFEStateData() {
    	return mCap.getFEStateData();
    }
    
    
	/**
	 * The extra keys written in notifyFEStateEvent must match those read in onReceive.
	 */
	public static class Listener extends LocalIntentListener {
		
		private static final String PREFIX = "com.ralrevio.support.stdprocessors.StdFEStateProcessor.";
		
		private static final String SESSION_EVENT = PREFIX + "SESSION_EVENT";
		
		/**
		 * Private, so only the enclosing processor can send. The event is stored as a serializable
		 * extra and cast back on receipt.
		 */
		private static void notifyFEStateEvent(Context context, int sensorId, long time, FEState.FEStateEvent event) {
			Intent intent = new Intent(SESSION_EVENT);
			intent.putExtra("sensorId", sensorId);
			intent.putExtra("timeMs", time);
			intent.putExtra("event", event);			
			
			sendLocalBroadcast(context, intent);
		}
		
		@Override
		protected void populateFilter(IntentFilter filter) {
			filter.addAction(SESSION_EVENT);
		}

		@Override
		protected void onReceive(String action, Intent intent) {
			// The -1 defaults mark missing extras, so the event is delivered only when all three
			// are present; a genuine sensor id or time of -1 would also be dropped.
			if (action.equals(SESSION_EVENT)) {
				long timeMs = intent.getLongExtra("timeMs", -1);
				int sensorId = intent.getIntExtra("sensorId", -1);
				FEState.FEStateEvent event = (FEState.FEStateEvent) intent.getSerializableExtra("event");
				
				if ((sensorId != -1) && (timeMs != -1) && (event != null))
					onFEStateEvent(sensorId, timeMs, event);
			}
		}
		
		/**
		 * Does nothing by default; subclasses override it to react to events.
		 */
		protected void onFEStateEvent(int sensorId, long time, FEState.FEStateEvent event) {}
	}
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }
}
