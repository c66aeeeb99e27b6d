/*
 * Builds navigation requests that leave the device-found screen for one of nine onboarding
 * destinations, each carrying a sensor id and an optional product family. A caller picks a
 * companion factory, which returns a private data class seen only as NavDirections. The navigation
 * component then asks that object for its action id and for a Bundle of arguments. Each class
 * pairs a fixed R.id action with the same two-argument packing, so all nine destinations receive
 * identical keys. No state is shared between requests, and each factory call makes a fresh
 * immutable object.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means no instance of the outer class is ever made; it only groups the
 * nested classes and the companion factories.
 */
class DeviceFoundFragmentDirections private constructor() {
    /**
     * As a data class, two requests with equal sensorId and productFamily are equal and hash
     * alike, so callers can compare pending navigations by value.
     */
    private data class ActionDeviceFoundToKickrAssemblyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        /**
         * Ties this request to one action in the navigation graph; the graph resource must define
         * an action with this id leaving the current destination for navigation to succeed.
         */
        override fun getActionId(): Int = R.id.action_device_found_to_kickrAssemblyFragment

        /**
         * A new Bundle is built on every call, so changes a receiver makes to the returned Bundle
         * never reach this object or later calls.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Always written, even when the caller kept the default, so the key is present in
                // every Bundle and a caller that passed no id is seen by the receiver as -1.
                result.putInt("sensorId", this.sensorId)
                // The check looks at the declared ProductFamily class, not at the value, so the
                // same branch runs for every call, including a null productFamily. A null is
                // stored under the key as null rather than left out. Kotlin enum classes implement
                // java.io.Serializable, so if ProductFamily is an enum that is not Parcelable, the
                // second branch is taken.
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // Parcelable is tried first, so a type implementing both interfaces is stored
                    // as a Parcelable and must be read back with the parcelable getter.
                    result.putParcelable("productFamily", this.productFamily as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // Example: with sensorId 7 and a Serializable product family p, the Bundle
                    // holds "sensorId" = 7 and "productFamily" = p as a Serializable entry.
                    result.putSerializable("productFamily", this.productFamily as Serializable?)
                } else {
                    // Reached only if ProductFamily implements neither interface. In that case
                    // every call to getArguments throws, and no request built in this file can
                    // deliver its arguments.
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The key names "sensorId" and "productFamily" are the contract with the
                // destination, which must read the same keys with the same types.
                return result
            }
    }

    /**
     * Identical in fields and argument packing to the class above, and only the action id differs.
     * A change to the keys or to the serialization choice has to be made in all nine classes to
     * keep the destinations consistent.
     */
    private data class ActionDeviceFoundToOnboardingFwuFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_onboardingFwuFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToTickr2LedTutorialFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_tickr2LedTutorialFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToHeadwindInstructionsFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_headwindInstructionsFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToPowerPedalsAssemblyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_powerPedalsAssemblyFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToSpindownInstructionsFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_spindownInstructionsFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToPairOtherDevicesFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_pairOtherDevicesFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    private data class ActionDeviceFoundToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_registrationSuccessFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    /**
     * This is the last of the nine request types. As with the others, the Bundle contents never
     * depend on which action is chosen.
     */
    private data class ActionDeviceFoundToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_found_to_deviceReadyFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("sensorId", this.sensorId)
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

    /**
     * The factories are the only way to obtain a request, because every data class is private.
     * Callers get the NavDirections interface and cannot read sensorId or productFamily back
     * except through getArguments.
     */
    companion object {
        /**
         * sensorId may be omitted and defaults to -1, but productFamily has no default and must be
         * passed, even as null. With named arguments, a call such as
         * actionDeviceFoundToKickrAssemblyFragment(productFamily = p) yields a request whose
         * Bundle has sensorId -1 and productFamily p.
         */
        fun actionDeviceFoundToKickrAssemblyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToKickrAssemblyFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToOnboardingFwuFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToOnboardingFwuFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToTickr2LedTutorialFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToTickr2LedTutorialFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToHeadwindInstructionsFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToHeadwindInstructionsFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToPowerPedalsAssemblyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToPowerPedalsAssemblyFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToSpindownInstructionsFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToSpindownInstructionsFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToPairOtherDevicesFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToPairOtherDevicesFragment(sensorId,
                productFamily)

        fun actionDeviceFoundToRegistrationSuccessFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToRegistrationSuccessFragment(sensorId,
                productFamily)

        /**
         * Each factory forwards its arguments unchanged, with no checks, so a negative sensorId or
         * a null family reaches the Bundle exactly as given.
         */
        fun actionDeviceFoundToDeviceReadyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections = ActionDeviceFoundToDeviceReadyFragment(sensorId,
                productFamily)
    }
}
