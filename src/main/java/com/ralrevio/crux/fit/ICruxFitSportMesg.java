/*
 * Holds only the sport and sub-sport, both as plain int codes.
 */
package com.ralrevio.crux.fit;

/**
 * A FIT sport message. Getters that may return null return it when the field is absent or invalid.
 */
public interface ICruxFitSportMesg extends ICruxFitMesg {

    int getSportCode();

    int getSubSportCode();
}
