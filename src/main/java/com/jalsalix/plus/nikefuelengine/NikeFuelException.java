/*
 * Checked exception that FuelRate and NikeFuelCalculator throw to report input the fuel
 * calculation refuses.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * Thrown when the input to a fuel calculation is invalid, such as a sample with a negative
 * speed or a heart rate out of range.
 */
public class NikeFuelException extends Exception {

    public NikeFuelException(String message) {
        super(message);
    }
}
