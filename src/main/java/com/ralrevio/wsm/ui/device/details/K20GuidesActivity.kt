/*
 * Lists guide links for one sensor, which is chosen by the "sensorId" extra that launch puts into
 * the intent. onCreate looks up the sensor, titles the toolbar and wires each row to open a page
 * in BrowserActivity under a title chosen for that row. The climber row and the Ethernet bridge
 * row are hidden unless the sensor's config, its remote-only sensors and the user's profile allow
 * them. Both launchWebpage overloads end in one path that drops null URIs.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.K20GuidesActivityBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.BrowserActivity
import com.ralrevio.wsm.util.WFProductTypeResources

class K20GuidesActivity : BaseActivity() {

    private lateinit var binding: K20GuidesActivityBinding

    override fun getNavigationDirection(): Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = K20GuidesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.k20gaToolbar.initializeToolbar(this, true)

        // A missing extra reads as 0, and that ID goes to the same lookup as any other.
        val sensorId = intent.getIntExtra("sensorId", 0)
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor == null) {
            Log.e(TAG, "onCreate sensor is null")
            // Returning after finish stops the setup below, which needs a non-null sensor.
            finish()
            return
        }

        val context = this
        val productName = WFProductTypeResources.getProductName(context, sensor.productType)
        // A display name set in the config takes priority, and an empty one falls back to the
        // sensor's own name.
        var sensorDisplayName = StdCfgManager.get().getSensorDisplayName(null, sensor.sensorId)
        if (sensorDisplayName.isEmpty()) {
            sensorDisplayName = sensor.displayName
        }
        binding.k20gaToolbar.overrideTitle(this, sensorDisplayName)

        binding.wfK20gaAutoCalib.setOnClickListener {
            launchWebpage(
                    Uri.parse("https://support.vendor.example/hc/en-us/articles/360015740780"),
                    R.string.Auto_calibration)
        }
        binding.wfK20gaModes.setOnClickListener {
            launchWebpage(
                    Uri.parse("https://support.vendor.example/hc/en-us/articles/204281764-What-Are-the-Different-Modes-On-My-Smart-Trainer-"),
                    R.string.Understanding_modes)
        }
        binding.wfK20gaTuningDerailleur.setOnClickListener {
            launchWebpage(
                    Uri.parse("https://www.youtube.com/watch?v=xkdrJVynPsE"),
                    productName)
        }

        // The title is built once and shared by the row and the browser page it opens.
        val wfK20gaLedsTitle = resources.getString(R.string.sensor_leds_android, productName)
        binding.wfK20gaLeds.setTitle(wfK20gaLedsTitle)
        binding.wfK20gaLeds.setOnClickListener {
            launchWebpage(
                    Uri.parse("https://support.vendor.example/hc/en-us/articles/115000067390-What-do-the-KICKR-and-SNAP-LEDs-Mean-"),
                    wfK20gaLedsTitle)
        }


        // The climber row appears only when the config marks this sensor as having one, and its
        // link is looked up when the row is clicked.
        if (StdCfgManager.get().isSensorHasClimb(null, sensor.sensorId)) {
            val climberName = WFProductTypeResources.getProductName(context, ProductType.WAHOO_KICKR_CLIMB)
            val climberTitle = resources.getString(R.string.Sensor_instructions_android, climberName)
            binding.wfK20gaClimbInstructions.setTitle(climberTitle)
            binding.wfK20gaClimbInstructions.setOnClickListener {
                launchWebpage(
                        Uri.parse(ProductTypeResources.getWebsiteInstructionsUrl(
                                activity, ProductType.WAHOO_KICKR_CLIMB, null)),
                        climberTitle)
            }
        } else {
            binding.wfK20gaClimbInstructions.visibility = View.GONE
        }


        // The first remote-only sensor of the Ethernet bridge type is picked, and the row needs
        // both that sensor and an alpha-plus user profile.
        val dircon = sensor.getRemoteOnlySensors(false)
                .firstOrNull { it.productType == ProductType.WAHOO_DIRCON_ETHERNET }
        if (dircon != null && CruxAppProfileType.isAlphaPlus(WFCfgManager.get().userProfile)) {
            // This row is set visible explicitly because the else branch hides it.
            binding.wfK20gaDirconInstructions.visibility = View.VISIBLE
            val dirconName = WFProductTypeResources.getProductName(context, ProductType.WAHOO_DIRCON_ETHERNET)
            // This gives the same title form as the climber row, with the bridge's product name
            // filled in.
            val dirconTitle = String.format(getString(
                    R.string.Sensor_instructions_android), dirconName)
            binding.wfK20gaDirconInstructions.setTitle(dirconTitle)
            binding.wfK20gaDirconInstructions.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://www.vendor.example/"),
                    dirconTitle
                )
            }
        } else {
            binding.wfK20gaDirconInstructions.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The string resource is resolved here, then the call goes on to the String overload.
     */
    private fun launchWebpage(uri: Uri?, @StringRes titleRes: Int) {
        launchWebpage(uri, getString(titleRes))
    }

    private fun launchWebpage(uri: Uri?, title: String) {
        // A null URI is only logged, and no page opens.
        if (uri == null) {
            Log.e(TAG, "launchWebpage uri is null")
            return
        }
        BrowserActivity.launch(this, uri.toString(), title)
    }

    /**
     * The base activity gets this screen's log tag through this override.
     */
    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "K20GuidesActivity"

        fun launch(activity: Activity?, sensorId: Int) {
            // A null activity makes this a silent no-op, with no intent sent and no animation.
            activity ?: return
            val intent = Intent(activity, K20GuidesActivity::class.java).apply {
                putExtra("sensorId", sensorId)
            }
            activity?.startActivity(intent)
            // The slide animation is applied right after starting, so it replaces the default
            // transition.
            activity?.overridePendingTransition(
                    R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }
}
