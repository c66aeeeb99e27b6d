/*
 * Declares reading the equipment's own name for its current state. sendReadFEStateName asks for
 * it, listeners hear onFEStateNameData, and getFEStateNameData returns the latest name, or null
 * until one arrives.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The name the fitness equipment gives its current state.
 */
public interface FEStateName extends Capability {

    public interface Data extends Capability.Data {

        /**
         * @return the name, never null.
         */
        public String getFEStateName();
    }

    public interface Listener {

        public void onFEStateNameData(FEStateName.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest name, or null if none reported yet.
     */
    public FEStateName.Data getFEStateNameData();

    /**
     * @return true if the read was sent.
     */
    public boolean sendReadFEStateName();
}
