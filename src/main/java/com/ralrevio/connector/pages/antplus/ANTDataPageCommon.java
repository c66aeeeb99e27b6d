package com.ralrevio.connector.pages.antplus;

/**
 * Abstract class that acts as a base class for the ANT data pages that are defined in the spec, where the grouping 
 * is for data pages that have the same data page number on all devices.
 */
public abstract class ANTDataPageCommon {

    /**
     * Protected so only page subclasses are built; the base class holds no state.
     */
    protected ANTDataPageCommon() {
    }

}
