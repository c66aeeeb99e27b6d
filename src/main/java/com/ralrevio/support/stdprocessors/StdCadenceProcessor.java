/*
 * Cadence view of StdRateProcessor: getCadenceRpm returns the base class's rate in events per
 * minute, read as revolutions per minute.
 */
package com.ralrevio.support.stdprocessors;

public abstract class StdCadenceProcessor extends StdRateProcessor {

    public StdCadenceProcessor(Parent parent) {
        super(parent);
    }
    
    public Double getCadenceRpm() {
        return getRateEventsPerMin();
    }
}
