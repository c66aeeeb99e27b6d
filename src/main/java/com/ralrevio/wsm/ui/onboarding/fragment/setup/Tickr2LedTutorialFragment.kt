/*
 * Shows an LED tutorial screen for the sensor whose sensorId arrives in the navigation arguments,
 * picking the product image and title text from that sensor's product type. When the view is
 * created, the sensor is looked up in StdSensorManager. The button then calls
 * navigateToDeviceReady only if checkShowRegistrationSuccess returns false. Both exits use
 * NavDirections built here from the same sensorId and productFamily. The binding exists only
 * between onCreateView and onDestroyView, and the options menu is replaced by the sensor menu,
 * whose exit item ends setup.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.Tickr2LedTutorialFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class Tickr2LedTutorialFragment : BaseOnboardingFragment() {
    companion object {
        private const val TAG = "Tickr2LedTutorialFragment"
    }

    private val args: Tickr2LedTutorialFragmentArgs by navArgs()

    /**
     * Nullable so views are not held after onDestroyView; all later access goes through ?. for
     * that reason.
     */
    private var binding : Tickr2LedTutorialFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Tickr2LedTutorialFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no sensor has this id, the method stops here: the layout keeps its default image and
        // title, and the button gets no click listener.
        val std = StdSensorManager.get().getSensor(args.sensorId) ?: return

        // Only WAHOO_TICKR_X gets its own image and name; TICKR, TICKR_RUN and every other type
        // show the tickr2 group image and the tickr name.
        val sensorName = when(std.productType) {
            ProductType.WAHOO_TICKR -> {
                binding?.ttltfImage?.setImageResource(R.drawable.asset_product_tickr2_group)
                resources.getString(R.string.product_type_tickr)
            }
            ProductType.WAHOO_TICKR_X -> {
                binding?.ttltfImage?.setImageResource(R.drawable.asset_product_tickr_x2)
                resources.getString(R.string.product_type_tickr_x)
            }
            ProductType.WAHOO_TICKR_RUN -> {
                binding?.ttltfImage?.setImageResource(R.drawable.asset_product_tickr2_group)
                resources.getString(R.string.product_type_tickr)
            }
            else -> {
                binding?.ttltfImage?.setImageResource(R.drawable.asset_product_tickr2_group)
                resources.getString(R.string.product_type_tickr)
            }
        }
        // The title is the product name, a space, then the tutorial title string.
        binding?.ttltfTitle?.text = "$sensorName ${resources.getString(R.string.onboarding_tickr_tutorial_title)}"

        binding?.ttltfButton?.setOnClickListener {
            if(!checkShowRegistrationSuccess()) {
                navigateToDeviceReady()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes items put there by the activity or other fragments, so only
        // sensor_menu items remain.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            return exitSensorSetup(args.sensorId)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so the title matches this sensor when the screen comes back; it
        // falls back to an empty title if the sensor is not found.
        activity?.title =
            "${StdSensorManager.get().getSensor(args.sensorId)?.name ?: ""}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here.
        binding = null
    }

    override fun getSensorId() : Int? = args.sensorId

    override fun TAG(): String = TAG

    override fun getProductFamily(): ProductFamily = args.productFamily

    /**
     * Both actions forward the sensorId and productFamily this screen received.
     */
    override fun getDeviceReadyAction(): NavDirections =
        Tickr2LedTutorialFragmentDirections.actionTickr2LedTutorialToDeviceReadyFragment(args.sensorId, args.productFamily)

    override fun getRegistrationSuccessAction(): NavDirections =
        Tickr2LedTutorialFragmentDirections.actionTickr2LedTutorialToRegistrationSuccessFragment(args.sensorId, args.productFamily)
}
