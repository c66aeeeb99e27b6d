/*
 * Gender of the person, passed by FuelRate to its heart-rate formula.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * Gender used by the heart-rate formula.
 */
public enum Gender {
    F,
    M
}
