/*
 * Declares passing the app's heart rate and cadence to fitness equipment, one at a time or both in
 * one send. Each call returns whether it was sent, and no listener hears an answer.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Passes readings of the app's own sensors (heart rate, cadence) to fitness equipment, which
 * shows them.
 */
public interface FESensorInput extends Capability {

    /**
     * @return true if sent.
     */
    public boolean sendHeartrate(int bpm);

    public boolean sendCadence(int rpm);

    public boolean sendHeartrateCadence(int bpm, int rpm);
}
