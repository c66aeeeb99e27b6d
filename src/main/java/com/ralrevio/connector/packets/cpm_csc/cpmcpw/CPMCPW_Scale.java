/*
 * Converts physical values to and from the uint16 fixed-point forms used by the control point
 * packets. Every encoder rounds first and then clamps to 0..65535, so an out-of-range input is
 * pinned to the nearest limit and never wraps. The decoders divide without checking range.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

/**
 * Fixed-point scales of the trainer control point values, shared by the request encoders and the
 * packets that decode the same fields, and by the simulated trainer that answers them. All values
 * travel as little endian uint16.
 */
public final class CPMCPW_Scale {

	/** Full scale of the resistance fraction; the wire holds (1 - resistance) * RES_FULL_SCALE. */
	static final int RES_FULL_SCALE = 16383;

	private CPMCPW_Scale() {
	}

	/**
	 * Takes a long so the result of Math.round on a double is clamped before it is narrowed to
	 * int.
	 */
	private static int clampU16(long value) {
		return (int) Math.max(0, Math.min(0xFFFF, value));
	}

	/** value * scale, rounded and clamped to 0..65535. */
	public static int encodeUnsigned(double value, double scale) {
		return clampU16(Math.round(value * scale));
	}

	public static float decodeUnsigned(int raw, float scale) {
		return raw / scale;
	}

	/** Grade -1..1 (a fraction of 45 degrees) as (grade + 1) * 32768. */
	static int encodeGrade(float grade) {
		// Grade 1.0 would give 65536, so it clamps to 65535; -1.0 gives 0.
		return clampU16(Math.round((grade + 1.0) * 32768.0));
	}

	static float decodeGrade(int raw) {
		// Inverse of encodeGrade: raw 36045 gives about 0.1.
		return raw / 32768f - 1f;
	}

	/** Wind speed in m/s as (speed + 32.768) * 1000. */
	static int encodeWindSpeed(float windSpeed) {
		return clampU16(Math.round((windSpeed + 32.768) * 1000.0));
	}

	/** Resistance 0..1 as (1 - resistance) * 16383. */
	static int encodeResistance(float resistance) {
		// 0.25 gives 0.75 * 16383 = 12287.25, sent as 12287.
		return clampU16(Math.round((1.0 - resistance) * RES_FULL_SCALE));
	}

	public static float decodeResistance(int raw) {
		// Inverse of encodeResistance: raw 12287 gives 4096 / 16383 ≈ 0.25.
		return (RES_FULL_SCALE - raw) / (float) RES_FULL_SCALE;
	}
}
