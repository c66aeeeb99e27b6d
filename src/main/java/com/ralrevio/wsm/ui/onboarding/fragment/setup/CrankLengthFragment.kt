/*
 * Shows one onboarding step where the user views and changes the crank length stored for a sensor,
 * then moves on. onViewCreated looks up the sensor by the id from the navigation arguments, wires
 * the Next button and the crank length row, and fills the row's detail text. Tapping the row opens
 * a number picker over fixed 2.5 mm steps from 140 to 210 mm, writes the chosen value through
 * StdCfgManager and refreshes the detail. Next either takes the registration success route or goes
 * to device ready, both built with the same sensor id and product family.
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
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.CrankLengthFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.ui.view.UIItem
import com.ralrevio.wsm.util.UINumberPickerDialog
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Onboarding step for setting the crank length of power pedals.
 */
open class CrankLengthFragment : BaseOnboardingFragment() {
    /**
     * View binding created in onCreateView; it is null before that, so every access goes through
     * safe calls.
     */
    var binding: CrankLengthFragmentBinding? = null

    /**
     * The crank length row from the binding, kept so refreshCrankLength can update its detail
     * text.
     */
    private var crankLengthView: UIItem? = null

    /**
     * This is the Sensor that is currently selected
     **/
    private var sensor: StdSensor? = null

    /**
     * Navigation arguments that supply the sensor id and product family used for lookups and for
     * the outgoing directions.
     */
    private val args: CrankLengthFragmentArgs by navArgs()

    override fun getSensorId(): Int {
        return args.sensorId
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    /**
     * Carries the same sensor id and product family forward to the device ready step.
     */
    override fun getDeviceReadyAction(): NavDirections {
        return CrankLengthFragmentDirections.actionPowerPedalsCrankLengthToDeviceReadyFragment(
            getSensorId(),
            args.productFamily
        )
    }

    override fun getRegistrationSuccessAction(): NavDirections {
        return CrankLengthFragmentDirections.actionPowerPedalsCrankLengthToRegistrationSuccessFragment(
            getSensorId(),
            args.productFamily
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CrankLengthFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required so onCreateOptionsMenu is called and the exit item appears.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        val activity = activity ?: return
        // The title is the sensor's name, or empty when no sensor has this id.
        activity.title = StdSensorManager.get().getSensor(getSensorId())?.name ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no sensor has this id, the method returns before any listener is attached or any
        // detail is shown.
        sensor = StdSensorManager.get().getSensor(getSensorId())
        if (sensor == null) {
            Log.e(TAG, "onViewCreated std sensor is null")
            return
        }
        binding?.clfButtonNext?.setOnClickListener { onCloseCrankLength() }
        crankLengthView = binding?.clfCrankLength
        crankLengthView?.setOnClickListener { onConfigureCrankLengthSelected() }
        // Only a click on the row itself opens the picker; its action and detail parts get no
        // listener.
        crankLengthView?.setOnActionClickListener(null)
        crankLengthView?.setOnDetailClickListener(null)
        refreshCrankLength()
    }

    // ----------------------------------------------------- MENUS ---------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu so only the items of sensor_menu remain.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item leaves setup for this sensor id; every other item goes to the default
        // handling.
        if (item.itemId == R.id.sm_exit) {
            exitSensorSetup(getSensorId())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Tries the registration success route first and goes to device ready only when
     * checkShowRegistrationSuccess returns false. It is open so subclasses can change where Next
     * leads.
     */
    protected open fun onCloseCrankLength() {
        if (!checkShowRegistrationSuccess()) {
            navigateToDeviceReady()
        }
    }

    private fun onConfigureCrankLengthSelected() {
        val sensor = sensor ?: return
        val cfgManager = StdCfgManager.get()
        // The currently stored length in mm, used to preselect the nearest picker entry.
        val oldCrankLengthMm = cfgManager.getSensorCrankLength(
            null,
            sensor.sensorId
        ).asMm()
        // Labels shown by the picker; entry i must describe values[i], so both arrays keep the
        // same 29 steps in the same order.
        val items = arrayOf(
            "140mm",
            "142.5mm",
            "145mm",
            "147.5mm",
            "150mm",
            "152.5mm",
            "155mm",
            "157.5mm",
            "160mm",
            "162.5mm",
            "165mm",
            "167.5mm",
            "170mm",
            "172.5mm",
            "175mm",
            "177.5mm",
            "180mm",
            "182.5mm",
            "185mm",
            "187.5mm",
            "190mm",
            "192.5mm",
            "195mm",
            "197.5mm",
            "200mm",
            "202.5mm",
            "205mm",
            "207.5mm",
            "210mm"
        )
        val values = arrayOf(
            140.0f.toFloat(),
            142.5f.toFloat(),
            145.0f.toFloat(),
            147.5f.toFloat(),
            150.0f.toFloat(),
            152.5f.toFloat(),
            155.0f.toFloat(),
            157.5f.toFloat(),
            160.0f.toFloat(),
            162.5f.toFloat(),
            165.0f.toFloat(),
            167.5f.toFloat(),
            170.0f.toFloat(),
            172.5f.toFloat(),
            175.0f.toFloat(),
            177.5f.toFloat(),
            180.0f.toFloat(),
            182.5f.toFloat(),
            185.0f.toFloat(),
            187.5f.toFloat(),
            190.0f.toFloat(),
            192.5f.toFloat(),
            195.0f.toFloat(),
            197.5f.toFloat(),
            200.0f.toFloat(),
            202.5f.toFloat(),
            205.0f.toFloat(),
            207.5f.toFloat(),
            210.0f.toFloat()
        )
        // Picks the start index: lengths below 140 clamp to 0, lengths above 210 clamp to the last
        // entry, and anything else is rounded after adding 0.1 and then matched against each step.
        var idx = 0
        if (oldCrankLengthMm < values[idx]) {
            idx = 0
        } else if (oldCrankLengthMm > values[values.size - 1]) {
            idx = values.size - 1
        } else {
            while (idx != values.size - 1) {
                // For example, 175.0 becomes 175 and equals values[14], while 172.5 becomes 173,
                // which lies between 172.5 and 175, so idx stops at 13. If nothing matches, the
                // loop ends on the last index.
                val oldCrankLengthInt = (oldCrankLengthMm + 0.1).roundToInt()
                if (oldCrankLengthInt.toFloat() == values[idx]) break
                if (oldCrankLengthInt.toFloat() > values[idx] && oldCrankLengthInt.toFloat() < values.get(
                        idx + 1
                    )
                ) break
                idx++
            }
        }
        // The picker ranges over indexes 0 to items.size - 1, starts at idx, and reports the
        // chosen index rather than a length.
        UINumberPickerDialog.show(
            requireContext(),
            com.ralrevio.wsm.R.string.fragment_settings_sensors_crank_length,
            0,
            items.size - 1,
            idx,
            items,
            object : UINumberPickerDialog.Listener {
                override fun onNumberSelected(value: Int) {
                    // The chosen index maps back to millimetres through the parallel values array.
                    val wheelCircumferenceMm = values[value]
                    Log.d(
                        TAG,
                        "onConfigureCrankLengthSelected()",
                        "SET TO mm = $wheelCircumferenceMm"
                    )
                    cfgManager.setSensorCrankLength(
                        null,
                        sensor.sensorId,
                        Distance.fromMm(wheelCircumferenceMm)
                    )
                    // Reads the length back from the config manager so the row shows the value
                    // that was stored.
                    refreshCrankLength()
                }
            })
    }

    /**
     * Formats the stored crank length for the row's detail, dropping the decimal for whole numbers
     * and showing one decimal place otherwise.
     */
    internal fun refreshCrankLength() {
        val sensor = sensor ?: return
        val cfgManager = StdCfgManager.get()
        val oldCrankLengthMm = cfgManager.getSensorCrankLength(
            null,
            sensor.sensorId
        ).asMm()
        val oldCrankLengthInt = (oldCrankLengthMm + 0.1).roundToInt()
        val crankLengthStr: String =
            if (abs(oldCrankLengthInt - oldCrankLengthMm) > 0.3) DF1.format(oldCrankLengthMm)
            else Integer.toString(oldCrankLengthInt)
        val detail =
            String.format(
                getString(R.string.pp_sensor_details_crank_length),
                crankLengthStr
            )
        crankLengthView?.setDetail(detail)
    }

    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "CrankLengthFragment"
        /**
         * One decimal place, used only for lengths that are not close to a whole millimetre.
         */
        private val DF1 = DecimalFormat("0.0")
    }
}
