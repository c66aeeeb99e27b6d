package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Wheel RPM sensor - capability.
 * 
 */
public interface WheelRevs extends Capability {

	/** Default auto-zero time. */
	TimePeriod AUTO_ZERO = TimePeriod.fromSeconds(3.0);

	/**
	 * Receive notifications that occur for any connected hardware or simulated
	 * wheel rpm sensor.
	 */
	public interface Listener {

		/**
		 * Notification that the sensor has a new wheel rpm measurement.
		 */
		public void onWheelRevsData(WheelRevs.Data wheelRevsData);

	}

	/** Data calculated from wheelTicks - !just includes some basic data! */
	public interface Data extends Capability.Data {

		/**
		 * The wheel speed is measured using the difference in time between the
		 * most recent wheel event and previous one - if the wheel has stopped
		 * this will return an average wheel speed calculated from last event
		 * time NOT time from wheel stopping event occurred -> it will decay
		 * over time.
		 */
		public AngularSpeed getWheelSpeed();

		/**
		 * This includes current accumulation of ticks (if no ticks returns
		 * last) PLUS all previously accumulated ticks.
		 */
		public double getAccumulatedWheelRevs();

		/**
		 * The time from tick 0 accumulated on calculations (first calculated
		 * ticks) TO latest tick.
		 * <p>
		 * NOTE: This is not a duration but represents a unique time point from
		 * when the device was on/started.
		 * <p>
		 * NOTE: This is not affected by any reconnections or accumulation that
		 * is reset.
		 */
		public TimePeriod getAccumulationPeriod();

		/**
		 * Millisecond form of getAccumulationPeriod. Like it, this is a time point since the
		 * device started, not a duration.
		 */
		public long getAccumulationPeriodMs();

		/**
		 * Latest wheel revs count / ticks.
		 */
		public double getWheelRevs();

		/**
		 * The accumulation of revs between the sensor and capability.
		 */
		public long getAccumWheelRevs();

		/**
		 * The time between the earliest and latest tick that represent rev
		 * accumulation.
		 */
		public TimePeriod getAccumWheelRevsPeriod();

		/**
		 * A separate value from getAccumulationPeriodMs. Do not substitute one for the other.
		 */
		public long getDeviceTimeMs();

	}

	/**
	 * Each new reading reaches registered listeners through onWheelRevsData.
	 */
	public void addListener(WheelRevs.Listener wheelRevsListener);

	/**
	 * Pass the same instance given to addListener to stop notifications.
	 */
	public void removeListener(WheelRevs.Listener wheelRevsListener);

	/**
	 * Get the Wheel speed data calculated from wheel ticks received from sensor
	 * - gets calculations for current accumulation.
	 * <p>
	 * Just includes some minimal data.
	 * 
	 * @return the wheel revs data
	 */
	public WheelRevs.Data getWheelRevsData();

	/**
	 * In the case where a wheel rpm sensor is providing +ve/-ve ticks based on
	 * the direction the wheel is turning, the auto-zero time may be set to
	 * enable capabilities to reset (to zero) after not receiving any ticks for
	 * this period.
	 * <p>
	 * See {@link #AUTO_ZERO} for the 3 second default.
	 */
	public void setWheelRevsAutoZeroTime(TimePeriod autoZeroTime);

}
