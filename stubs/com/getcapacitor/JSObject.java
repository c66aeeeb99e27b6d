/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): a JSON object passed
 * between a plug-in and JavaScript.
 */
package com.getcapacitor;

import org.json.JSONObject;

/**
 * The body is empty, unlike Capacitor's JSObject, which returns null from getString for a missing
 * key and returns JSObject from put; this class inherits JSONObject's versions instead.
 */
public class JSObject extends JSONObject {
}
