package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int holding a bond state independent of the platform: 0 bonded, 1 bonding, 2 not
 * bonded, 3 unknown.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2, 3})
public @interface BluetoothDeviceBondState {
}
