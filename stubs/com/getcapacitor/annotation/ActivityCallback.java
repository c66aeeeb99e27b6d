/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): marks a plug-in method
 * that Plugin.startActivityForResult calls, by name, with the call and the activity's result.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActivityCallback {
}
