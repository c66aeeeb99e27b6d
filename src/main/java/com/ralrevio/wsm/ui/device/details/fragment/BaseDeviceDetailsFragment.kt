package com.ralrevio.wsm.ui.device.details.fragment

import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.ui.fragment.BaseFragment

/**
 * Subclasses show one sensor's state; refreshCapabilities defaults to false.
 */
abstract class BaseDeviceDetailsFragment : BaseFragment() {
    /** Configure view to represent the given sensor.  */
    abstract fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean = false)
}
