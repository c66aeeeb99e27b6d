package com.ralrevio.crux.fit;

/**
 * A FIT lap message.
 */
public interface ICruxFitLapMesg extends ICruxFitPeriodMesg {

}
