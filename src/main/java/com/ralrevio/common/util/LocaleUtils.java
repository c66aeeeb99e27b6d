package com.ralrevio.common.util;

import java.util.Locale;

/**
 * Helps with locale related code.
 */
public class LocaleUtils {
	
	/// Try to use this instead of Locale.getDefault().
	public static final Locale US = Locale.US;
	
	/**
	 * @return Locale.US if {@link Locale#getDefault()} not defined.
	 */
	public static Locale getDefault() {
		Locale locale = Locale.getDefault();
		// The root locale has no language or country, so it falls back to US as well.
		if (locale == null || locale.equals(Locale.ROOT)) {
			locale = US;
		}
		return locale;
	}

}
