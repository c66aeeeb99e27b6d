/*
 * Marks a firmware version entry with view type 1 in a typed item list.
 */
package com.ralrevio.wsm.ui

import com.ralrevio.connector.firmware.FirmwareVersion

internal class FirmwareItem(val firmwareVersion: FirmwareVersion) : Item(1)
