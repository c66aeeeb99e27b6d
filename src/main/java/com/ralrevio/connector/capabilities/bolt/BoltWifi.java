/*
 * Declares a bike computer's Wi-Fi capability, which so far holds only the security types of a
 * network, with tests for open and WEP.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The Wi-Fi networks of a bike computer.
 */
public interface BoltWifi extends Capability {

	/**
	 * Security of a Wi-Fi network.
	 */
	public enum BSecurityType {
		OPEN,
		WEP,
		WPA;

		public boolean isOpen() {
			return this == OPEN;
		}

		public boolean isWep() {
			return this == WEP;
		}
	}
}
