/*
 * One queued GATT request; returning false makes GattOperationManager move on immediately.
 */
package com.zendeto;

public interface Operation {
    public boolean execute();
}
