/*
 * Holds one standard wheel size: its circumference in metres and two text descriptions.
 */
package com.ralrevio.wsm.ui.device.details

internal class StandardWheelSizeItem(
    val circumferenceM: Double,
    val description: String,
    val descriptionISO: String
) : Item(1)
