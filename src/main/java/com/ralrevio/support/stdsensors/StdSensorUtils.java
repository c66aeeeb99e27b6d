/*
 * Orders sensors strongest RSSI first, comparing readings rounded to tens, with 0 sorted last.
 */
package com.ralrevio.support.stdsensors;

import java.util.Comparator;

public class StdSensorUtils {
	
	/**
	 * Sorts by RSSI - higher RSSI first.
	 */
	public static class RssiComparator implements Comparator<StdSensor>{

		@Override
		public int compare(StdSensor lhs, StdSensor rhs) {
			int lhsRssi = lhs.getRssi();
			if (lhsRssi == 0) {
				lhsRssi = Integer.MIN_VALUE;
			}
			
			int rhsRssi = rhs.getRssi();
			if (rhsRssi == 0) {
				rhsRssi = Integer.MIN_VALUE;
			}
			
			// Example: -64 rounds to -60 and -67 to -70, while -66 and -74 both become -70 and
			// tie. Integer.MIN_VALUE stays at the int minimum after the cast.
			lhsRssi = (int)(Math.round(lhsRssi / 10.0) * 10.0);
			rhsRssi = (int)(Math.round(rhsRssi / 10.0) * 10.0);
			
			return Integer.compare(rhsRssi, lhsRssi);
		}
		
	}
}
