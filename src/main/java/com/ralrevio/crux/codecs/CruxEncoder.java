/*
 * Wraps a native encoder object whose handle a constructor creates from an item count and,
 * optionally, length, significant-digit and flag limits. Every public call then forwards that
 * handle to a matching native method. The typed writers such as uint8, stringWithLen and flags8
 * each return the native boolean result, and reset, finish and getData act on the same native
 * object. Packets delivered through putCruxResponseBytes are handed on to the subclass through
 * onPacket.
 */
package com.ralrevio.crux.codecs;

import com.ralrevio.crux.CruxObject;

public abstract class CruxEncoder extends CruxObject {

	private static final String TAG = "CruxEncoder";

	//////////////////////////////////////////////////////////////////////
	// CONSTRUCTION
	//////////////////////////////////////////////////////////////////////

	public CruxEncoder(int nbrItems) {
		// The native call runs at once with no load check, so the native library must already be
		// loaded when a subclass is built, or the JVM throws UnsatisfiedLinkError.
		long obj = create_cpp_obj(nbrItems);
		initCppObj(obj);
	}

	public CruxEncoder(int nbrItems, int maxLen, int maxSigDigits) {
		long obj = create_cpp_obj(nbrItems, maxLen, maxSigDigits);
		initCppObj(obj);
	}

	public CruxEncoder(int nbrStrings, int maxLen, int maxSigDigits, int encodeWifiOnly) {
		long obj = create_cpp_obj(nbrStrings, maxLen, maxSigDigits, encodeWifiOnly);
		initCppObj(obj);
	}

	@Override
	protected void onDestroyCppObj(long objAddr) {
		// Frees the native encoder at the address it is given, instead of reading mCppObj.
		destroy_cpp_obj(objAddr);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//////////////////////////////////////////////////////////////////////

	public void reset() {
		reset(mCppObj);
	}

	public boolean finish() {
		return finish(mCppObj);
	}

	public byte[] getData() {
		return get_data(mCppObj);
	}

	public boolean uint8(int i) {
		return uint8(mCppObj, i);
	}

	public boolean sint8(int i) {
		return sint8(mCppObj, i);
	}

	public boolean uint16(int i) {
		return uint16(mCppObj, i);
	}

	public boolean sint16(int i) {
		return sint16(mCppObj, i);
	}

	/**
	 * Takes a long so that unsigned values above Integer.MAX_VALUE fit: 4294967295, the largest
	 * unsigned 32-bit value, cannot be held in an int but passes through here unchanged.
	 */
	public boolean uint32(long i) {
		return uint32(mCppObj, i);
	}

	public boolean sint32(long i) {
		return sint32(mCppObj, i);
	}

	public boolean uint24(int i) {
		return uint24(mCppObj, i);
	}

	public boolean float4(float f) {
		return float4(mCppObj, f);
	}

	public boolean double8(double d) {
		return double8(mCppObj, d);
	}

	public boolean bool(boolean b) {
		return bool(mCppObj, b);
	}

	public boolean stringWithLen(String s) {
		return string_with_len(mCppObj, s);
	}

	public boolean bytesWithLen(byte[] data) {
		// The length is read from the array itself, so a null array throws NullPointerException
		// before any native call.
		return bytes_with_len(mCppObj, data, data.length);
	}

	public boolean flags8(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6,
			boolean b7) {
		return flags8(mCppObj, b0, b1, b2, b3, b4, b5, b6, b7);
	}

	/**
	 * Final, so subclasses receive packets only through onPacket. rspType and rspName are ignored,
	 * and the result is always 0.
	 */
	@Override
	public final int putCruxResponseBytes(int rspType, String rspName, byte[] bytes) {
		onPacket(bytes);
		return 0;
	}

	//////////////////////////////////////////////////////////////////////
	// ABSTRACT METHODS
	//////////////////////////////////////////////////////////////////////

	protected abstract void onPacket(byte[] data);

	//////////////////////////////////////////////////////////////////////
	// PRIVATE
	//////////////////////////////////////////////////////////////////////

	private native long create_cpp_obj(int nbrItems);

	private native long create_cpp_obj(int nbrItems, int maxLen, int maxSigDigits);

	private native long create_cpp_obj(int nbrStrings, int maxLen, int maxSigDigits, int encodeWifiOnly);

	private native void destroy_cpp_obj(long objAddr);

	private native void reset(long objAddr);

	private native boolean finish(long objAddr);

	private native byte[] get_data(long objAddr);

	private native boolean uint8(long objAddr, int i);

	private native boolean sint8(long objAddr, int i);

	private native boolean uint16(long objAddr, int i);

	private native boolean sint16(long objAddr, int i);

	private native boolean uint32(long objAddr, long i);

	private native boolean sint32(long objAddr, long i);

	private native boolean uint24(long objAddr, int i);

	private native boolean float4(long objAddr, float f);

	private native boolean double8(long objAddr, double d);

	private native boolean bool(long objAddr, boolean b);

	private native boolean string_with_len(long objAddr, String s);

	private native boolean bytes_with_len(long objAddr, byte[] data, int dataLen);

	private native boolean flags8(long objAddr, boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
			boolean b6, boolean b7);

}
