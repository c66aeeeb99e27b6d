package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntPlusPageType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntPlusPageTypeEnum {}
	public static final int DEVICE_TYPE_SPECIFIC                     =   0;
	public static final int COMMON                                   =   1;
	public static final int BROADCAST_FIT                            =   2;
	public static final int MANUFACTURER_SPECIFIC                    =   3;
	/**
	 * UNKNOWN is 4, the next value after the known ones, not 255 as in the other ANT enums.
	 */
	public static final int UNKNOWN                                  =   4;

	/**
	 * The kind of an ANT+ data page from its page number (byte 0 of the page): 70 to 87 (0x46 to
	 * 0x57) are the ANT+ common pages, 240 to 255 (0xF0 to 0xFF) the manufacturer specific pages,
	 * and the others the pages of the device type.
	 */
	@CruxAntPlusPageTypeEnum
	public static int fromPageNumber(int pageNumber) {
		if (pageNumber < 0 || pageNumber > 0xFF) {
			return UNKNOWN;
		}
		if (pageNumber >= 0xF0) {
			return MANUFACTURER_SPECIFIC;
		}
		if (pageNumber >= 0x46 && pageNumber <= 0x57) {
			return COMMON;
		}
		return DEVICE_TYPE_SPECIFIC;
	}

	public static String toString(@CruxAntPlusPageTypeEnum int pageType) {
		switch (pageType) {
			case DEVICE_TYPE_SPECIFIC: return "DEVICE_TYPE_SPECIFIC";
			case COMMON: return "COMMON";
			case BROADCAST_FIT: return "BROADCAST_FIT";
			case MANUFACTURER_SPECIFIC: return "MANUFACTURER_SPECIFIC";
			case UNKNOWN: return "UNKNOWN";
			default: return "UNKNOWN_" + pageType;
		}
	}

}
