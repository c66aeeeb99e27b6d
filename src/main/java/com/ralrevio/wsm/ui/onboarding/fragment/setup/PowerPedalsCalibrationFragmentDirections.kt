/*
 * Builds the single navigation request from the power pedals calibration screen to the crank
 * length screen. It carries sensorId and productFamily under the same keys that
 * PowerPedalsCalibrationFragmentArgs reads. The navigation controller calls getActionId and
 * getArguments on the returned object.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class PowerPedalsCalibrationFragmentDirections private constructor() {
  companion object {
    /**
     * Callers relying on the -1 default for sensorId must pass productFamily by name, since it
     * follows the defaulted parameter.
     */
    fun actionPowerPedalsCalibrationToPowerPedalsCrankLengthFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsCalibrationToPowerPedalsCrankLengthFragment(sensorId, productFamily)
  }

  private data class ActionPowerPedalsCalibrationToPowerPedalsCrankLengthFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_power_pedals_calibration_to_powerPedalsCrankLengthFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("sensorId", this.sensorId)
      // The branch depends only on ProductFamily's type, so it is the same on every call. A null
      // productFamily is still written under its key.
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putParcelable("productFamily", this.productFamily as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putSerializable("productFamily", this.productFamily as Serializable?)
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }
}
