/*
 * Declares the e-bike capability: listeners hear of each new error message code, and callers can
 * ask how many travel assist levels the e-bike supports.
 */
package com.ralrevio.connector.capabilities;

/**
 * Light electric vehicle (e-bike).
 */
public interface Lev extends Capability {

    public interface Listener {

        /**
         * The e-bike reported a new error message code.
         */
        public void onErrorMsgCodeChanged(int errorMsgCode);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return how many travel assist levels the e-bike supports.
     */
    public int getNumberTravelAssistLevelsSupported();
}
