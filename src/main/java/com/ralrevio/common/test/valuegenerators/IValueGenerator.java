package com.ralrevio.common.test.valuegenerators;

/**
 * Makes the values of a simulated (SIM) sensor reading as a function of time.
 */
public interface IValueGenerator {

    /**
     * @param timeMs a time in ms (any origin; the generators are periodic in it)
     * @return the value at that time
     */
    double get(long timeMs);
}
