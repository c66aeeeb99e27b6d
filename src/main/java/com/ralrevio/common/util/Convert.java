package com.ralrevio.common.util;

import android.text.Html;
import android.text.Spanned;

import com.ralrevio.common.log.Log;

public class Convert {
	
	private static final String TAG = "Convert";
	
	/**
	 * @return eg 1A
	 */
	public static String byteToHexString(byte b) {
		// Negative bytes print as unsigned, e.g. -1 gives "FF".
		return String.format("%02X", b);
	}
	
	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, "", ",");
	}

	public static String bytesToHexString(byte[] bytes, String prefix, String postfix) {
		if (bytes != null) {
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(prefix).append(byteToHexString(b)).append(postfix);
			}
			return sb.toString();				
		} else {
			return "null";
		}
	}
	
	/**
	 * @param machAddress eg "12:B3:C8:FF:4A:84"
	 * @return eg byte[] { 0x12, 0xB3, 0xC8, 0xFF, 0x4A, 0x84 }
	 */
	public static byte[] machAddressToBytes(String machAddress) {
		String[] strBytes = machAddress.split(":");
		byte[] bytes = new byte[6];
		for (int i=0; i<6; ++i) {
			// Fewer than six parts throws; extra parts are ignored. Values wrap into signed bytes,
			// e.g. B3 = 179 becomes -77.
			bytes[i] = Integer.valueOf(Integer.parseInt(strBytes[i], 16)).byteValue();
		}
		return bytes;
	}
	
	public static Double parseCircumferenceMFromStr(String str) {
		// Accepts a comma decimal and an "m" suffix, e.g. "2,105m" gives 2.105.
		str = str.replace(",", ".");
		str = str.replace("m", "");
		Double circumferenceM = null;
		try {
			circumferenceM = Double.parseDouble(str);
		} catch (NumberFormatException e) {
			Log.e(TAG, "parseCircumferenceMFromStr NumberFormatException", e);
		}
		return circumferenceM;
	}
	
	public static Double toDouble(String str) {	// toDoubleOrNull ?
		try {
			return Double.parseDouble(str.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Float toFloat(String str) {
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static int toInt(String str, int def) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @return eg "5" will return 5
	 */
	public static int toIntFromHex(String str, int def) {
		try {
			return Integer.parseInt(str, 16);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static Integer toInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer toIntEmptyCheck(String str) {
		return (str == null || str.isEmpty()) ? null : toInt(str);
	}
	
	public static Long toLong(String str) {
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public static Number toNumber(String str) {
		return toDouble(str);
	}
	
	public static Short toShort(String str) {
		try {
			return Short.parseShort(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Counts whole UTF-8 sequences from the default-charset bytes, so a multi-byte character is
	 * never cut in half; four-byte sequences count as two UTF-16 chars.
	 */
	public static String truncateStringByBytes(String str, int maxLengthInBytes) {
		byte[]	bytes	= str.getBytes();
		int		len		= bytes.length < maxLengthInBytes ? bytes.length : maxLengthInBytes;
		int 	count	= 0;
		
		for (int i = 0; i < len; ) {
			// 4-byte sequences are two UTF-16 chars (surrogate pair)
			int chars = 1;
			if ((bytes[i] & 0x80) == 0x00)
				i++;
			else if ((bytes[i] & 0xE0) == 0xC0)
				i += 2;
			else if ((bytes[i] & 0xF0) == 0xE0)
				i += 3;
			else {
				i += 4;
				chars = 2;
			}
			
			// A sequence running past the limit is dropped, e.g. "aé" with max 2 gives bytes 61 C3
			// A9, and é would end at 3 > 2, so "a" is returned.
			if (i <= len)
				count += chars;
		}
		
		return str.substring(0, count);
	}

	/**
	 * @return integer where each part is scaled by 1000, e.g. 3.2.5 will resolve to 3*1000^2 + 2*1000 + 5;
	 * null if fw is null or a part is not a number
	 */
	public static Integer versionStrToInt(String fw) {
		if (fw == null) return null;

		int m				= 0;
		String[] versions 	= fw.split("\\.");

		// Scale: 0 = 1, 1 = 1000, 2 = 1000^2 ...
		for (int v = versions.length - 1; v >= 0; --v) {
			String version = versions[v];
			try {
				int i = Integer.parseInt(version);
				// "3.2.5" gives 5 + 2*1000 + 3*1000000 = 3002005. A part of 1000 or more spills
				// into the next scale, and the double-to-int cast clamps overflow to
				// Integer.MAX_VALUE.
				m = (int) (m + i * Math.pow(1000, versions.length - v - 1));
			} catch (Exception e) {
				return null;
			}
		}
		return m;
	}
	
	/**
	 * Process the HTML repeatedly until the content is plain text
	 */
	public static String htmlToPlainText(String text) {
		// Repeats because decoding entities can expose new markup, e.g. "&amp;lt;b&amp;gt;"
		// becomes "<b>", which the next pass removes. Stops once a pass leaves the length
		// unchanged.
		while (true) { 
			int len1 = text.length();
			Spanned span = Html.fromHtml(text);
			if (span == null) {
		        return text;
			} else {
				text = span.toString();
				int len2 = text.length();
				if (len1 == len2) {
					return text;
				}
			}
		}
	}
}
