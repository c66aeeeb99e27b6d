package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

abstract class KickrBikeOnboardingFragment : BaseOnboardingFragment() {
  /**
   * Returns the [StdSensor] for the current sensor id.
   *
   * If there isn't one, it registers the CPs of the first paired KICKR BIKE
   * and returns the sensor for that set, or null if none is paired.
   */
  fun getBikeStdSensor(): StdSensor? {
    // A null sensor id skips the lookup and goes straight to the paired-set fallback.
    val bikeSensorId: Int? = getSensorId()
    var bikeStdSensor = bikeSensorId?.let { StdSensorManager.get().getSensor(bikeSensorId) }

    if (bikeStdSensor == null) {
      val connectionParamsSets: Collection<ConnectionParamsSet> =
        StdSensorProfileManager.get().getPairedCpSets(false)
      for (cps in connectionParamsSets) {
        if (cps.productType.isKickrBike()) {
          // Every CP in the set is registered before getSensor(cps) is called, so the manager can
          // return a sensor for that set.
          for (cp: ConnectionParams in cps.connectionParams) {
            Log.i(TAG(), "refreshBikeProfileData registering", cp)
            StdSensorManager.get().registerCp(cp)
          }
          bikeStdSensor = StdSensorManager.get().getSensor(cps)
          // Only the first paired KICKR BIKE set is used. Any others are ignored.
          break
        }
      }
    }

    return bikeStdSensor
  }
}
