/*
 * Declares the device-side capability for this feature set. Each send method pushes one command or
 * value to the device and returns a boolean. Replies and device-initiated events come back through
 * registered Listener callbacks. isSupported returns a boxed Boolean, so the type allows null and
 * a caller that unboxes it must check for that first.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

public interface BoltAngi extends Capability {
	public static interface Listener {

		public void onSupportedChanged(boolean supported);
		
		public void onNotifEventCancelEmergencyCall();

		public void onWorkoutStatus(BoltWorkout.BWorkoutStatus status);

		/**
		 * Reports the reply to sendGetWorkoutDataV1, whose parameters it mirrors. options and
		 * dataValue are boxed, so the types allow null values.
		 */
		public void onWorkoutDataV1(int SensorID, CruxDataType owner,
				CruxAvgType dataTypeID, Integer options, Double dataValue);
	}
	
	/**
	 * @param token
	 * @return true if the message was sent
	 */
	public boolean sendSetAuthenticationToken(String token);
	
	public boolean sendSetStagingUrl(String url);

	public boolean sendAngiAppKeepAlive(int sensorId);
	
	public boolean sendAngiEmergencyCallImminent(int sensorId, long onScreenTime);

	/**
	 * The first four parameters match onWorkoutDataV1, which is the callback that receives the
	 * answer once a listener is registered.
	 */
	public boolean sendGetWorkoutDataV1(int SensorID, CruxDataType dataType, CruxAvgType dataTypeID,
	        Integer options);

	public boolean sendAngiActiveModeStatus(int sensorId, int mode);

	public boolean sendAngiEmergencyCallSent(int sensorId, String location, String callReason);
	
	public boolean sendAngiEmergencyCallCanceled(int sensorId);
	
	public boolean sendGetWorkoutStatus();
	
	public Boolean isSupported();
	
	public boolean sendSetAngiStatuses(Array<BoltSensor.BAngiStatus> statuses);

	/**
	 * Registers a listener for responses to requests such as:
	 * 		sendGetWorkoutDataV1 
	 *  
	 * @param listener
	 */
	public void addListener(Listener listener);
	public void removeListener(Listener listener);
	
}
