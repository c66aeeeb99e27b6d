/*
 * Builds navigation actions that leave the spindown instructions screen for one of four
 * destinations, each carrying a sensor id and an optional product family. Callers use the
 * companion factories, which return a private data class typed only as NavDirections. The
 * navigation controller then reads its action id and calls getArguments to get the Bundle handed
 * to the destination. The four classes differ only in the action id they report; they pack their
 * arguments the same way.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the companion object as the only entry point, so the outer class
 * itself is never instantiated.
 */
class SpindownInstructionsFragmentDirections private constructor() {

    /**
     * As a data class, two instances with the same sensor id and product family compare equal and
     * hash alike.
     */
    private data class ActionSpindownInstructionsToSpindownFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_instructions_to_spindownFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                // sensorId is always written, so a destination receives -1 when the caller kept
                // the default.
                result.putInt("sensorId", this.sensorId)
                // The test is made on the ProductFamily class, not on the value, so every call
                // takes the same branch. A null productFamily still passes the nullable cast and
                // is stored as a null entry under the key.
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // An enum ProductFamily lands here unless it is also Parcelable, since every
                    // Java enum is Serializable.
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    // Reached only if ProductFamily is neither Parcelable nor Serializable; the
                    // exception comes from getArguments, not from the factory that built the
                    // direction.
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name + " must implement Parcelable or " +
                            "Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    /**
     * Packs its arguments exactly like the spindown action; only the reported action id differs.
     */
    private data class ActionSpindownInstructionsToPairOtherDevicesFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_instructions_to_pairOtherDevicesFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name + " must implement Parcelable or " +
                            "Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    private data class ActionSpindownInstructionsToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_instructions_to_deviceReadyFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name + " must implement Parcelable or " +
                            "Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    /**
     * Packs its arguments like the other three actions, but reports the registration success
     * action id.
     */
    private data class ActionSpindownInstructionsToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_spindown_instructions_to_registrationSuccessFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name + " must implement Parcelable or " +
                            "Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    /**
     * The factories expose only the NavDirections interface, so callers never depend on the
     * private classes and just pass the result to NavController.navigate.
     */
    companion object {
        /**
         * sensorId defaults to -1, but productFamily has no default and must be passed even when
         * null; for example, actionSpindownInstructionsToSpindownFragment(productFamily = null)
         * yields a Bundle holding sensorId -1 and a null productFamily.
         */
        fun actionSpindownInstructionsToSpindownFragment(sensorId: Int = -1, productFamily: ProductFamily?): NavDirections = ActionSpindownInstructionsToSpindownFragment(sensorId, productFamily)
        fun actionSpindownInstructionsToPairOtherDevicesFragment(sensorId: Int = -1, productFamily: ProductFamily?): NavDirections = ActionSpindownInstructionsToPairOtherDevicesFragment(sensorId, productFamily)
        fun actionSpindownInstructionsToDeviceReadyFragment(sensorId: Int = -1, productFamily: ProductFamily?): NavDirections = ActionSpindownInstructionsToDeviceReadyFragment(sensorId, productFamily)
        fun actionSpindownInstructionsToRegistrationSuccessFragment(sensorId: Int = -1, productFamily: ProductFamily?): NavDirections = ActionSpindownInstructionsToRegistrationSuccessFragment(sensorId, productFamily)
    }
}
