package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Device states as plain int constants from 0 to 5. Parameters that take a state are marked with
 * AntDeviceStateEnum.
 */
public class AntDeviceState {
	
	// Device should stop receiving broadcasts
	public static final int DEAD = 0;
	
	// Device hasn't been connected
	public static final int CLOSED = 1;
	
	// Device is in dropped connection, ANT is searching for it
	public static final int SEARCHING = 2;
	
	// Device is connected
	public static final int TRACKING = 3;
	
	// Device is currently processing a request to write messages
	public static final int PROCESSING_REQUEST = 4;
	
	// The probing state or device id is undetermined.
	public static final int UNRECOGNIZED = 5;
	
	/**
	 * SOURCE retention keeps this marker out of the class files, so it only serves source-level
	 * checks.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface AntDeviceStateEnum{}
	
	public static String toString(@AntDeviceStateEnum int state) {
		switch(state) {
		case DEAD:					return "DEAD";
		case CLOSED:				return "CLOSED";
		case SEARCHING:				return "SEARCHING";
		case TRACKING:				return "TRACKING";
		case PROCESSING_REQUEST:	return "PROCESSING_REQUEST";
		case UNRECOGNIZED:			return "UNRECOGNIZED";
		// Any value outside 0..5 still yields a string, e.g. 7 gives "UNKNOWN_7".
		default:					
			Log.assert_(state);
			return "UNKNOWN_" + state;
		}
	}
	
}
