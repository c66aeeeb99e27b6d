/*
 * Declares reading the name of the program running on fitness equipment. sendReadFEProgramName
 * asks for it, the answer reaches listeners through onFEProgramNameData, and getFEProgramNameData
 * returns the latest name, or null before the first answer.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The name of the program running on the fitness equipment.
 */
public interface FEProgramName extends Capability {

    /**
     * Builds on the shared capability data type, so it carries whatever that type holds as well as
     * the name.
     */
    public interface Data extends Capability.Data {

        /**
         * @return the name, never null.
         */
        public String getFEProgramName();
    }

    public interface Listener {

        public void onFEProgramNameData(FEProgramName.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest name, or null if none reported yet.
     */
    public FEProgramName.Data getFEProgramNameData();

    /**
     * @return true if the read was sent.
     */
    public boolean sendReadFEProgramName();
}
