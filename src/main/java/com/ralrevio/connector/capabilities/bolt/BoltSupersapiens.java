/*
 * Declares forwarding glucose readings and their rate of change to a bike computer. isSupported
 * has three states and is null until the device says. Listeners hear onSupportedChanged when that
 * answer arrives or changes.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Glucose readings passed on to a bike computer.
 */
public interface BoltSupersapiens extends Capability {

	public interface Listener {

		public void onSupportedChanged(boolean supported);
	}

	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	/**
	 * @return true if the device takes glucose readings, false if not, null if not known yet.
	 */
	public Boolean isSupported();

	/**
	 * @return true if the reading was sent.
	 */
	public boolean sendGlucoseMgDl(double glucoseMgDl, double glucoseRateMgDlPerMin);
}
