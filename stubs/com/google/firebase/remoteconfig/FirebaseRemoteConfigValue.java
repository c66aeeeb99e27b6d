/*
 * Stand-in for Firebase Remote Config's value (com.google.firebase:firebase-config, not served by
 * Maven Central): a string with the conversions Remote Config documents.
 */
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

/**
 * This value has only asString and asBoolean, while Firebase's also has asLong, asDouble,
 * asByteArray and getSource.
 */
public class FirebaseRemoteConfigValue {

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final String mValue;

    FirebaseRemoteConfigValue(String value) {
        mValue = value;
    }

    public String asString() {
        return mValue;
    }

    /**
     * "1", "true", "t", "yes", "y" and "on" are true; "0", "false", "f", "no", "n", "off" and ""
     * are false (any case); anything else throws IllegalArgumentException.
     */
    public boolean asBoolean() throws IllegalArgumentException {
        String value = mValue.trim();
        if (TRUE_REGEX.matcher(value).matches()) {
            return true;
        }
        if (FALSE_REGEX.matcher(value).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + mValue + "] cannot be converted to a boolean.");
    }
}
