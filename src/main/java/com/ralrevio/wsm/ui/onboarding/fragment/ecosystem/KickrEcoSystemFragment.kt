/*
 * Presents a list of accessory buttons, each of which opens a purchase page in a browser, and
 * hides the ones the user appears to own already. Its navigation arguments supply a sensor id and
 * a product family. These answer the base class's getSensorId and getProductFamily and also build
 * the device-ready navigation action. Ownership is worked out on each view creation from two
 * sources: the remote-only sensors of the sensor found by that id, and the paired CP sets from the
 * profile manager. The continue button hands off to navigateToDeviceReady.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.ecosystem

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrEcoSystemFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrEcoSystemFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "KickrEcoSystemFragment"

        private const val POWRLINK_LINK = "https://accessories.example/purchasepowrlink"
        private const val CLIMB_LINK = "https://accessories.example/purchaseclimb"
        private const val HEADWIND_LINK = "https://accessories.example/purchaseheadwind"
        private const val DIRCON_LINK = "https://accessories.example/purchasedirectconnect"
        private const val DESK_LINK = "https://accessories.example/purchasedesk"
        private const val MAT_LINK = "https://accessories.example/purchasemat"
    }

    override fun TAG() = TAG

    override fun getSensorId(): Int? = args.sensorId

    override fun getProductFamily(): ProductFamily? = args.productFamily

    /**
     * Carries the same sensor id and product family forward to the device-ready screen.
     */
    override fun getDeviceReadyAction(): NavDirections =
        KickrEcoSystemFragmentDirections.actionKickrEcoSystemToDeviceReadyFragment(
            args.sensorId,
            args.productFamily
        )

    private var binding: KickrEcoSystemFragmentBinding? = null
    /**
     * navArgs reads the fragment's arguments bundle lazily on first access, so args is usable only
     * once the arguments are set, and a bundle without productFamily makes that first access
     * throw.
     */
    private val args: KickrEcoSystemFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KickrEcoSystemFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If I'm currently connected to remote sensors make sure I don't ask the
        // user to purchase accessories that they already have.

        val sensorManager = StdSensorManager.get()
        // If no sensor matches the id, sensor is null and the two remote-sensor flags below stay
        // false, so those buttons are shown.
        val sensor: StdSensor? = sensorManager.getSensor(args.sensorId)

        // Each flag starts false and can only flip to true, so any single match hides the matching
        // button.
        var hasPowrlink = false
        var hasClimb = false
        var hasHeadwind = false
        var hasDircon = false

        sensor?.let { s ->
            val sensors = s.getRemoteOnlySensors(false)
            for (aSensor in sensors) {
                if (aSensor.productType == ProductType.WAHOO_KICKR_CLIMB) {
                    hasClimb = true
                }
            }
            for (aSensor in sensors) {
                if (aSensor.productType == ProductType.WAHOO_DIRCON_ETHERNET) {
                    hasDircon = true
                }
            }
        }

        // Paired CP sets are checked independently of the sensor lookup, so these two flags can be
        // set even when sensor is null.
        StdSensorProfileManager.get().getPairedCpSets(false).forEach { cpSet ->
            if (cpSet.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                hasPowrlink = true
            }
            if (cpSet.productType == ProductType.WAHOO_HEADWIND) {
                hasHeadwind = true
            }
        }

        // The button is also hidden when the looked-up sensor itself has the same product type
        // that the paired-set check looks for, even if no such set is paired.
        if (hasPowrlink || sensor?.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            binding?.kesfPowrlinkButton?.visibility = View.GONE
        } else {
            // Both branches set visibility explicitly, so the result does not depend on the
            // layout's default.
            binding?.kesfPowrlinkButton?.visibility = View.VISIBLE
            binding?.kesfPowrlinkButton?.setOnClickListener { onPowrLinkClicked() }
        }
        // Unlike the check above, the extra condition here compares the sensor with a different
        // product type from the one searched for among the remote sensors.
        if (hasClimb || sensor?.productType == ProductType.WAHOO_KICKR_ROLLR) {
            binding?.kesfKickrClimbButton?.visibility = View.GONE
        } else {
            binding?.kesfKickrClimbButton?.visibility = View.VISIBLE
            binding?.kesfKickrClimbButton?.setOnClickListener { onKickrClimbClicked() }
        }
        if (hasHeadwind) {
            binding?.kesfKickrHeadwindButton?.visibility = View.GONE
        } else {
            binding?.kesfKickrHeadwindButton?.visibility = View.VISIBLE
            binding?.kesfKickrHeadwindButton?.setOnClickListener { onKickrHeadwindClicked() }
        }
        if (hasDircon) {
            binding?.kesfKickrDirconButton?.visibility = View.GONE
        } else {
            binding?.kesfKickrDirconButton?.visibility = View.VISIBLE
            binding?.kesfKickrDirconButton?.setOnClickListener { onKickrDirconClicked() }
        }


        // The desk and mat buttons have no ownership check, and their visibility is left as the
        // layout defines it.
        binding?.kesfKickrDeskButton?.setOnClickListener { onKickrDeskClicked() }
        binding?.kesfKickrMatButton?.setOnClickListener { onKickrMatClicked() }

        binding?.kesfContinue?.setOnClickListener {
            navigateToDeviceReady()
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.KICKR_ECOSYSTEM)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Opens the link with ACTION_VIEW, letting the system pick an app that handles the URI.
     */
    private fun launchBrowser(link: String) {
        Log.i(TAG, "launchBrowser")
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(browserIntent)
    }

    private fun onKickrClimbClicked() {
        Log.i(TAG, "onKickrClimbClicked")
        launchBrowser(CLIMB_LINK)
    }

    private fun onKickrDeskClicked() {
        Log.i(TAG, "onKickrDeskClicked")
        launchBrowser(DESK_LINK)
    }

    private fun onKickrHeadwindClicked() {
        Log.i(TAG, "onKickrHeadwindClicked")
        launchBrowser(HEADWIND_LINK)
    }

    private fun onKickrMatClicked() {
        Log.i(TAG, "onKickrMatClicked")
        launchBrowser(MAT_LINK)
    }

    private fun onKickrDirconClicked() {
        Log.i(TAG, "onKickrDirconClicked")
        launchBrowser(DIRCON_LINK)
    }

    private fun onPowrLinkClicked() {
        Log.i(TAG, "onPowrLinkClicked")
        launchBrowser(POWRLINK_LINK)
    }
}
