package com.ralrevio.support.rflkt.render.rflkt_echo;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for loading text font resources from files
 */
class EchoFont {

	/**
	 * Converts a hex string, two digits per byte, to a byte array
	 */
	public static byte[] hexStringToByteArray(String s) {
	    // Expects two hex digits per byte, high digit first. For example, "A5" gives (10 << 4) + 5
	    // = 165, which is stored as the signed byte -91.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	/**
	 * Generates a list of Byte arrays from the contents of the raw resource resId
	 * @param resources - The resources to load the raw resource from
	 * @param resId - The resource file hold a hex string for each character in a font
	 * @return - The list of byte arrays read from the resource
	 */
	public static List<byte[]> fromResource(final Resources resources, final int resId) {
		// fromStream closes the stream when it is done, so the caller must not reuse it.
		final InputStream inputStream = resources.openRawResource(resId);
		return fromStream(inputStream);
	}

	/**
	 * Generates a list of Byte arrays from the contents of the file
	 * @param file - The filename of a file holding a hex string for each character in a font
	 * @return - The list of byte arrays if successful else null
	 */
	public static List<byte[]> fromFile(final File file) {
		try {
			// A missing file returns null here. Read errors after opening return a partial list
			// instead.
			final InputStream inputStream = new FileInputStream(file);
			return fromStream(inputStream);
		}	catch ( FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Generates a list of Byte arrays from the contents of an inputStream
	 * @param inputStream - The input stream containing the font
	 * @return - The list of byte arrays read before any error
	 */
	public static List<byte[]> fromStream(final InputStream inputStream) {

		List<byte[]> byteArrayList = new ArrayList<byte[]>();

		BufferedReader br = null;
		//  Try statement will be used to read in the character data files.
		try {
			// Each line holds one character's bytes, in file order. An empty line adds an empty
			// array.
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	    	String line = null;
			while ((line = br.readLine()) != null) {
				byteArrayList.add(hexStringToByteArray(line));
			}

		}
		//	If we had a file not found, print the stack trace.
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//	Any other read error is printed as well.
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the stream that was passed in.
			if (br != null)
				try { br.close(); } catch (IOException ignored) { }
		}
		// Never null. The list holds the lines read before any error, and may be empty.
		return byteArrayList;
	}
}
