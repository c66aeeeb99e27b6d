/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): marks a class as a
 * Capacitor plug-in.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Capacitor's CapacitorPlugin has name, permissions and requestCodes elements, which this stub
 * lacks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
}
