/*
 * Creates the navigation directions for the nine actions that leave the OnboardingFwu screen, each
 * carrying the same two arguments: an integer sensor id and a nullable ProductFamily. The outer
 * constructor and every action class are private, so callers reach them only through the companion
 * factory functions, which return each action typed as the NavDirections interface. The Navigation
 * component reads getActionId to choose the destination and getArguments for the Bundle that
 * destination receives. Every action writes its arguments under the same two keys, "sensorId" and
 * "productFamily".
 */
package com.ralrevio.wsm.ui.onboarding.fragment.fwu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means no instance of this holder class can be made; only its companion
 * functions are used.
 */
class OnboardingFwuFragmentDirections private constructor() {
    /**
     * Being a data class gives structural equals and hashCode, so two directions built with the
     * same sensorId and productFamily compare equal.
     */
    private data class ActionOnboardingFwuToDeviceReadyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        /**
         * The action id resource is what the navigation graph uses to find the destination and
         * transition for this move.
         */
        override fun getActionId(): Int = R.id.action_onboarding_fwu_to_deviceReadyFragment

        /**
         * A new Bundle is built on every call, so changes a receiver makes to it never reach this
         * object.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The sensor id is always written, including the default -1 that is used when the
            // caller leaves it out.
            result.putInt("sensorId", this.sensorId)
            // The test runs on the declared ProductFamily class, not on the runtime value, so the
            // same branch is taken on every call. Parcelable wins when the class implements both
            // interfaces. A null productFamily still passes the cast and is stored under the key
            // as null.
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                // Reached only if ProductFamily implements neither interface, in which case every
                // call throws, whatever the values are.
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * This action has the same fields and Bundle layout as
     * ActionOnboardingFwuToDeviceReadyFragment and differs only in the action id it returns.
     */
    private data class ActionOnboardingFwuToRegistrationSuccessFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_registrationSuccessFragment

        /**
         * This method is a copy of the other actions' argument writing, so a change to a key name
         * or to the storage branch has to be made in all nine classes to keep them consistent.
         */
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
     * Its two arguments and default sensor id of -1 match the other actions; only the action id
     * differs.
     */
    private data class ActionOnboardingFwuToKickrEcoSystemFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_kickrEcoSystemFragment

        /**
         * As in the other actions, the ProductFamily branch depends only on the class's
         * interfaces, so it either always stores the value or always throws.
         */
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
     * This action carries the same pair of arguments as its siblings, with only its action id
     * changed.
     */
    private data class ActionOnboardingFwuToTickr2LedTutorialFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_tickr2LedTutorialFragment

        /**
         * The returned Bundle holds exactly two entries, sensorId and productFamily.
         */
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
     * This action shares its structure with the others and is told apart only by its action id.
     */
    private data class ActionOnboardingFwuToHeadwindInstructionsFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_headwindInstructionsFragment

        /**
         * The sensorId entry is written before the check on ProductFamily, but the exception means
         * no Bundle is returned if that check fails.
         */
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
     * It has the same fields and argument encoding as the other actions, with its own action id.
     */
    private data class ActionOnboardingFwuToPowerPedalsAssemblyFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_powerPedalsAssemblyFragment

        /**
         * The argument keys here must stay the same as in the other actions, because every
         * destination is handed the same two names.
         */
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
     * Apart from its action id, this class matches the other actions in its fields and Bundle.
     */
    private data class ActionOnboardingFwuToSpindownInstructionsFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_spindownInstructionsFragment

        /**
         * When productFamily is null, the Bundle still contains the key with a null value rather
         * than leaving the key out.
         */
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
     * It carries the same two arguments, and its action id is the only difference.
     */
    private data class ActionOnboardingFwuToPairOtherDevicesFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_pairOtherDevicesFragment

        /**
         * Argument writing here is the same as in every other action in this holder.
         */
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
     * This action uses the same argument pair and encoding as its siblings, with its own action
     * id.
     */
    private data class ActionOnboardingFwuToKickrRollrChoosePowerMeterFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_onboarding_fwu_to_kickrRollrChoosePowerMeterFragment

        /**
         * The Bundle has the same layout as all the other actions' bundles, holding sensorId and
         * productFamily.
         */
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
     * Each factory passes its two arguments unchanged to the matching private class and returns it
     * as NavDirections, which hides the concrete type from callers.
     */
    companion object {
        /**
         * Because sensorId has a default but comes before productFamily, which has none, a caller
         * who leaves sensorId out must name the other argument. For example,
         * actionOnboardingFwuToDeviceReadyFragment(productFamily = x) yields sensorId -1.
         * productFamily must always be passed, even when it is null.
         */
        fun actionOnboardingFwuToDeviceReadyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToDeviceReadyFragment(sensorId, productFamily)

        /**
         * This factory takes the same parameters and defaults as the other factories.
         */
        fun actionOnboardingFwuToRegistrationSuccessFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToRegistrationSuccessFragment(sensorId, productFamily)

        /**
         * The same rule applies here: leaving out sensorId requires passing productFamily by name.
         */
        fun actionOnboardingFwuToKickrEcoSystemFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToKickrEcoSystemFragment(sensorId, productFamily)

        /**
         * This factory wraps its arguments in the matching action without any checks on the
         * values.
         */
        fun actionOnboardingFwuToTickr2LedTutorialFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToTickr2LedTutorialFragment(sensorId, productFamily)

        /**
         * The sensorId value is not validated here, so any Int, including negative numbers,
         * reaches the Bundle as given.
         */
        fun actionOnboardingFwuToHeadwindInstructionsFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToHeadwindInstructionsFragment(sensorId, productFamily)

        /**
         * This factory mirrors the others, with the same parameter order and the same default for
         * sensorId.
         */
        fun actionOnboardingFwuToPowerPedalsAssemblyFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToPowerPedalsAssemblyFragment(sensorId, productFamily)

        /**
         * It builds a new action object on each call; equal arguments give directions that compare
         * equal.
         */
        fun actionOnboardingFwuToSpindownInstructionsFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToSpindownInstructionsFragment(sensorId, productFamily)

        /**
         * This factory takes the same two parameters as the others and performs no extra
         * processing.
         */
        fun actionOnboardingFwuToPairOtherDevicesFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToPairOtherDevicesFragment(sensorId, productFamily)

        /**
         * This is the last of the nine factories, one for each action class above.
         */
        fun actionOnboardingFwuToKickrRollrChoosePowerMeterFragment(sensorId: Int = -1,
                productFamily: ProductFamily?): NavDirections =
                ActionOnboardingFwuToKickrRollrChoosePowerMeterFragment(sensorId, productFamily)
    }
}
