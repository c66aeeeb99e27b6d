/*
 * Static native parsers for NMEA sentences. Each takes the sentence text and a long handle for its
 * result and returns a boolean from native code. The Java side keeps no state, so calls can come
 * in any order.
 */
package com.ralrevio.cruxjni.crux.codecs;

public class CruxNmeaDecode {
	
	public native static boolean accuracy(String sentence,  long accuracy);
	public native static boolean gbs(String sentence,  long gbs);
	public native static boolean gga(String sentence,  long gga);
	public native static boolean gll(String sentence,  long gll);
	public native static boolean gsa(String sentence,  long gsa);
	public native static boolean gsi(String sentence,  long gsi);
	public native static boolean gst(String sentence,  long gst);
	public native static boolean gsv(String sentence,  long gsv);
	public native static boolean pmtk705_dt_version(String sentence,  long dt_version);
	public native static boolean pmtk(String sentence,  long pmtk_sentence);
	public native static boolean pmtk001_ack(String sentence,  long ack);
	public native static boolean ps_epu(String sentence,  long epu);
	public native static boolean ps_vlf(String sentence,  long vlf);
	public native static boolean pwf_cmd(String sentence,  long pwf_cmd);
	public native static boolean rmc(String sentence,  long rmc);
	public native static boolean sni(String sentence,  long msg);
	public native static boolean vtg(String sentence,  long vtg);
	
	/**
	 * Unlike the others, info takes max_tags as a bound and returns an int rather than a boolean.
	 */
	public native static int info(String sentence, int max_tags, long result);

}
