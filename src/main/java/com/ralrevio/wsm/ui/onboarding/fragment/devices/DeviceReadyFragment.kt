/*
 * Shows the last onboarding screen, which says a paired sensor is ready. The screen looks up the
 * sensor through StdSensorManager using the sensorId navigation argument. From the sensor's
 * product type it picks a headline, a description string and an image, and it shows an extra
 * paragraph for bike types. The view binding lives from onCreateView until onDestroyView. onResume
 * puts the sensor's name in the activity title. Both the done button and the exit menu item finish
 * the host activity.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceReadyFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class DeviceReadyFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "DeviceReadyFragment"
    }

    /**
     * The arguments are read lazily from the fragment's arguments Bundle through
     * DeviceReadyFragmentArgs.fromBundle. sensorId is -1 when the caller did not supply it.
     */
    private val args: DeviceReadyFragmentArgs by navArgs()

    /**
     * This is set in onCreateView and cleared in onDestroyView so the fragment does not keep a
     * destroyed view tree. Every access uses ?., so a call made after the view is gone does
     * nothing.
     */
    private var binding: DeviceReadyFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DeviceReadyFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sensorManager = StdSensorManager.get()
        val sensorId = args.sensorId
        // When no sensor is found for the id, the whole setup below is skipped. The layout then
        // keeps its default text and image, and the button gets no click listener.
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val welcomeText: String
            // These are defaults for branches that do not override them. For example, the ROLLR
            // branch keeps The_setup_is_complete but sets its own image.
            var setupComplete = R.string.The_setup_is_complete
            var imageRes = R.drawable.asset_photo_ready_kickr

            val productType = sensor.productType
            // Every branch, including else, assigns welcomeText, which the compiler needs because
            // it is a val declared without a value.
            when (productType) {
                ProductType.WAHOO_KICKR -> {
                    val typeText = resources.getString(R.string.product_type_kickr)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    setupComplete = R.string.The_setup_is_complete_ext
                    imageRes = R.drawable.asset_photo_ready_kickr
                }
                ProductType.WAHOO_KICKR_SNAP -> {
                    val typeText = resources.getString(R.string.product_type_kickr_snap)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    setupComplete = R.string.The_setup_is_complete_ext
                    imageRes = R.drawable.asset_photo_ready_kickr_snap
                }
                ProductType.WAHOO_KICKR_CORE -> {
                    val typeText = resources.getString(R.string.product_type_kickr_core)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    setupComplete = R.string.The_setup_is_complete_ext
                    imageRes = R.drawable.asset_photo_ready_kickr_core
                }
                ProductType.WAHOO_KICKR_ROLLR -> {
                    val typeText = resources.getString(R.string.product_type_kickr_rollr)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_product_kickr_rollr
                }
                ProductType.WAHOO_KICKR_BIKE,
                ProductType.WAHOO_KICKR_BIKE_JR -> {
                    val typeText = resources.getString(R.string.product_type_kickr_bike)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_photo_ready_kickr_bike
                }
                ProductType.WAHOO_HEADWIND -> {
                    val typeText = resources.getString(R.string.product_type_headwind)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_photo_ready_headwind
                }
                ProductType.WAHOO_TICKR_RUN,
                ProductType.WAHOO_TICKR -> {
                    val typeText = resources.getString(R.string.product_type_tickr)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_photo_ready_tickr2
                }
                ProductType.WAHOO_TICKR_FIT -> {
                    val typeText = resources.getString(R.string.product_type_tickr_fit)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_photo_ready_tickr_fit
                }
                ProductType.WAHOO_TICKR_X -> {
                    val typeText = resources.getString(R.string.product_type_tickr_x)
                    welcomeText = resources.getString(R.string.YOUR_x_IS_READY, typeText)
                    imageRes = R.drawable.asset_photo_ready_tickr_x2
                }
                // The pedal types use x_IS_READY instead of YOUR_x_IS_READY, and both the left and
                // right pedal share one image.
                ProductType.WAHOO_POWER_PEDALS_LEFT,
                ProductType.WAHOO_POWER_PEDALS_RIGHT -> {
                    val typeText = resources.getString(R.string.product_type_power_pedals)
                    welcomeText = resources.getString(R.string.x_IS_READY, typeText)
                    setupComplete = R.string.The_setup_is_complete_ext
                    imageRes = R.drawable.asset_photo_ready_powrlink
                }
                else -> {
                    // Any other product type gets an empty headline together with the default
                    // description and the KICKR image.
                    welcomeText = ""
                }
            }

            binding?.drfWelcomeText?.text = welcomeText
            binding?.drfWelcomeTextDesc?.setText(setupComplete)

            binding?.drfSensorImage?.setImageResource(imageRes)

            // When the type reports isKickrBike, a second paragraph naming the bike is shown.
            // Otherwise the view is set to GONE so it takes up no space.
            if (productType.isKickrBike) {
                val productName = getString(R.string.product_type_kickr_bike)
                val text = getString(R.string.bike_onboarding_complete_descriptionX_android, productName)
                binding?.drfWelcomeTextDesc2?.text = text
                binding?.drfWelcomeTextDesc2?.visibility = View.VISIBLE
            } else {
                binding?.drfWelcomeTextDesc2?.visibility = View.GONE
            }

            // The button closes the host activity rather than navigating to another destination.
            binding?.drfButton?.setOnClickListener {
                activity?.finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing the menu first removes items added by the activity or by other fragments, so
        // only the items from sensor_menu appear.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Choosing exit finishes the activity, and returning true marks the selection as
            // handled.
            R.id.sm_exit -> {
                val activity = activity
                activity?.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The title is refreshed on every resume. It falls back to an empty string when the sensor is
     * missing or has no name.
     */
    override fun onResume() {
        super.onResume()

        val activity = activity
        if (activity != null) {
            val sensorManager = StdSensorManager.get()
            val sensorId = args.sensorId
            val sensor = sensorManager.getSensor(sensorId)
            var title: CharSequence = ""
            if (sensor != null) {
                title = sensor.name ?: ""
            }
            activity.title = title
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Gives the base class this fragment's log tag from the companion constant.
     */
    override fun TAG(): String {
        return TAG
    }

}
