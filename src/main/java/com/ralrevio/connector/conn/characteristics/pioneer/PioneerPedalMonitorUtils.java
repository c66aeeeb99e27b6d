/*
 * Decodes packed pedal force readings into normalised floats and turns force components into angle
 * and magnitude. Normal components are 4-bit and tangential components 7-bit sign-magnitude
 * fields, each scaled into the range -1 to 1 by the matching convert method; only the low 8 bits
 * of each short are read.
 */
package com.ralrevio.connector.conn.characteristics.pioneer;

public class PioneerPedalMonitorUtils {
	/**
	 * Needs at least six entries; each one yields its high nibble then its low nibble, giving 12
	 * values, e.g. 0x7A gives 7/7 = 1.0 and then 0xA as -2/7 ≈ -0.286.
	 */
	static float[] decodeNormalComponents(short[] rawForces) {
		float[] ret = 
			new float[] { 
				decodeNormalValue((rawForces[0] & 0xf0) >> 4), 
				decodeNormalValue((rawForces[0] & 0x0F)),
				decodeNormalValue((rawForces[1] & 0xf0) >> 4), 
				decodeNormalValue((rawForces[1] & 0x0f)),
				decodeNormalValue((rawForces[2] & 0xf0) >> 4), 
				decodeNormalValue((rawForces[2] & 0x0f)),
				decodeNormalValue((rawForces[3] & 0xf0) >> 4), 
				decodeNormalValue((rawForces[3] & 0x0f)),
				decodeNormalValue((rawForces[4] & 0xf0) >> 4),
				decodeNormalValue((rawForces[4] & 0x0f)),
				decodeNormalValue((rawForces[5] & 0xf0) >> 4),
				decodeNormalValue((rawForces[5] & 0x0f)) 
			};
		return ret;
	}

	static float[] decodeTangentialComponents(short[] rawForces) {
		// Tangential values are 7 bits each and packed across byte
		// boundaries; the logical index counts the decoded values.
		int logicalIndex = 0;
		// Eleven input entries (88 bits) fill all 12 slots with 84 bits, leaving the low 4 bits of
		// the last entry unread; shorter input leaves the trailing slots at 0.0.
		float[] ret = new float[12];
		for (int i = 0; i < rawForces.length; i++) {
			int newForce;
			// Entries 0 to 6 hold eight values back to back; at entry 7 the bit pattern of entries
			// 0 to 3 starts again for four more values.
			switch(i) {
			case 0:
				newForce = ((rawForces[i] & 0xfe)>>1);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;
				
			case 7:
				newForce = ((rawForces[i] & 0xfe)>>1);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;

			case 1:
				// Example: entry 0 = 0x01 and entry 1 = 0xFC give (1 << 6) | 0x3F = 127, which
				// converts to -63/63 = -1.0.
				newForce  = ((rawForces[i-1] & 0x01) << 6);
				newForce |= ((rawForces[i] & 0xfc) >> 2);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;

			case 8:
				newForce  = ((rawForces[i-1] & 0x01) << 6);
				newForce |= ((rawForces[i] & 0xfc) >> 2);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;

				
			case 2:
				newForce  = ((rawForces[i-1] & 0x03) << 5);
				newForce |= ((rawForces[i] & 0xf8) >> 3);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;

			case 9:
				newForce  = ((rawForces[i-1] & 0x03) << 5);
				newForce |= ((rawForces[i] & 0xf8) >> 3);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;
				
				
			case 3: 
				newForce  = ((rawForces[i-1] & 0x07) << 4 );
				newForce |= ((rawForces[i] & 0xf0) >> 4);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;
				
			case 10: 
				newForce  = ((rawForces[i-1] & 0x07) << 4 );
				newForce |= ((rawForces[i] & 0xf0) >> 4);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;


			case 4: 
				newForce  = ((rawForces[i-1] & 0x0f) << 3);
				newForce |= ((rawForces[i] & 0xe0) >> 5);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;
				
			case 5: 
				newForce  = ((rawForces[i-1] & 0x1f) << 2);
				newForce |= ((rawForces[i] & 0xc0) >> 6);
				ret[logicalIndex++] = convertTanValue(newForce);
				break;
				
			default: 
				// Entry 6 ends the first 56-bit run, so it completes one value from entry 5 and
				// also holds a whole value in its low 7 bits.
				newForce  = ((rawForces[i-1] & 0x3f) << 1);
				newForce |= ((rawForces[i] & 0x80) >> 7);
				ret[logicalIndex++] = convertTanValue(newForce);

				newForce = ((rawForces[i]) & 0x7f);
				ret[logicalIndex++] = convertTanValue(newForce);
			}
		}

		return ret;
	}

	static double getForceAngleRad(double x, double y) {
		// The arguments go to atan2 as (x, y), so the angle is measured from the +y axis towards
		// +x: (1, 0) gives π/2 and (0, 1) gives 0.
		return Math.atan2(x, y);
	}

	static double getForceMagnitude(double newX, double newY) {
		// Euclidean length, e.g. (3, 4) gives 5.
		return Math.sqrt((newX * newX) + (newY * newY));
	}
	
	
	static float convertTanValue(int value) {
		// Bit 6 is the sign and bits 0 to 5 the size: 65 becomes -1, giving about -0.0159, while
		// 63 gives 1.0.
		if (value > 63) {
			value = -1 * (value & 0x3f);
		}
		return value/ 63.0f;
	}
	
	static float decodeNormalValue(int value) {
		// Bit 3 is the sign and bits 0 to 2 the size: 10 becomes -2, giving about -0.286, and 8
		// gives 0.0.
		if (value > 7) {
			value = -1 * (value & 0x07);
		}
		return value  / 7.0f;
	}



}
