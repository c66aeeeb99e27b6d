package com.ralrevio.cruxjni.crux.codecs;

public class CruxNmeaEncode {
	
	/**
	 * 
	 * @return the checksum of the given sentence.
	 * 
	 */
	
	public native static int crux_nmea_calculate_crc(String sentence);

}
