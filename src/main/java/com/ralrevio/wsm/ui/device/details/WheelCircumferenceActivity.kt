/*
 * Shows a list of standard wheel sizes for one sensor and saves the circumference the user picks
 * or enters. launch passes a sensor id in the intent, and onCreate resolves it to a StdSensor,
 * sets the toolbar title and list divider, and closes the screen if no sensor is found. The sensor
 * is requested in onStart and released in onStop. Every onResume rebuilds the list from a bundled
 * JSON asset. The adapter reports a chosen circumference through a callback, which validates it,
 * stores it through StdCfgManager and rebuilds the list again.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.util.StdJSONUtils
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.WheelCircumferenceActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.BrowserActivity
import com.ralrevio.wsm.util.Screen
import java.util.ArrayList
import org.json.JSONException

class WheelCircumferenceActivity : BaseActivity() {

    companion object {
        private const val TAG = "WheelCircumferenceActivity"

        /**
         * Does nothing when activity is null. The sensor id travels under the "sensorId" extra
         * key, which onCreate reads back.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            if (activity == null) return
            val intent = Intent(activity, WheelCircumferenceActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.slide_right_to_left_in,
                R.anim.slide_left_to_right_out
            )
        }
    }

    private var binding: WheelCircumferenceActivityBinding? = null

    private var itemDecorator: StdDividerItemDecorator? = null

    private var stdSensor: StdSensor? = null

    override fun TAG(): String {
        return WheelCircumferenceActivity.TAG
    }

    override fun getNavigationDirection(): Int {
        return Activity.RESULT_FIRST_USER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WheelCircumferenceActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding!!.wcaToolbar.initializeToolbar(this, true)

        // A missing extra yields -1, which is passed to getSensor like any other id. When the
        // sensor is null the screen finishes here, so onStart, which asserts stdSensor is
        // non-null, does not run.
        val sensorId = intent.getIntExtra("sensorId", -1)
        stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onCreate sensor null")
            finish()
            return
        }

        // A non-empty name from the configuration wins over the sensor's own displayName.
        val displayName = StdCfgManager.get().getSensorDisplayName(null, stdSensor!!.sensorId)
        if (displayName.isEmpty()) {
            binding!!.wcaToolbar.overrideTitle(this, stdSensor!!.displayName)
        } else {
            binding!!.wcaToolbar.overrideTitle(this, displayName)
        }

        // The divider is added only when the drawable loads. Otherwise itemDecorator stays null
        // and the item count update in refreshView is skipped.
        val iconFF = ContextCompat.getDrawable(this, R.drawable.wf_divider)
        if (iconFF != null) {
            val itemDecorator =
                StdDividerItemDecorator(this, DividerItemDecoration.VERTICAL, iconFF, 0, false, true)
            itemDecorator.setOnDrawOver(true)
            this.itemDecorator = itemDecorator
            binding!!.wcaRecyclerView.addItemDecoration(itemDecorator)
        }

        // Returning false hides the keyboard without consuming the touch, so the list still
        // scrolls.
        binding!!.wcaRecyclerView.setOnTouchListener { _, _  ->
            Screen.hideKeyboard(this)
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // Uses the same tag as the release in onStop, so each start is paired with a stop.
        stdSensor!!.request(TAG())
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onStop() {
        super.onStop()
        stdSensor!!.release(TAG())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchWebpage(uri: Uri?, titleResId: Int) {
        if (uri == null) {
            Log.e(TAG, "launchWebpage uri is null")
            return
        }

        BrowserActivity.launch(this, uri.toString(), getString(titleResId))
    }

    private fun refreshView() {
        // The header is always the first item, so standard sizes begin at position 1.
        val items = ArrayList<Item>()
        items.add(HeaderItem())

        try {
            val root = StdJSONUtils.loadJSONFromAsset(this, "wheel_sizes.json")
            // When the asset cannot be loaded, the method returns before touching the adapter, and
            // the list already shown stays as it is.
            if (root == null) {
                Log.e(TAG, "generateStandardWheelSizeArray loadJSONFromAsset FAILED")
                return
            }

            val wheels = root.getJSONArray("wheels")
            val len = wheels.length()
            if (len > 0) {
                // Each entry needs circumference, description and description_iso. A missing key
                // throws JSONException, which is caught below, and the entries parsed before it
                // are still shown.
                for (i in 0 until len) {
                    val wheel = wheels.getJSONObject(i)
                    val circumference = wheel.getDouble("circumference")
                    val description = wheel.getString("description")
                    val descriptionIso = wheel.getString("description_iso")

                    items.add(StandardWheelSizeItem(circumference, description, descriptionIso))
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "refreshView JSONException", e)
        }

        // The adapter is built once with the help page and circumference callbacks. Later calls
        // only hand it the new items.
        var adapter = binding!!.wcaRecyclerView.adapter
        if (adapter == null) {
            binding!!.wcaRecyclerView.adapter = Adapter(stdSensor!!, items, {
                launchWebpage(
                    Uri.parse("https://support.cyclingapp.example/hc/en-us"),
                    R.string.Help_FAQ
                )
            }, { circumference: Double? ->
                setWheelCircumference(circumference)
            })
        } else {
            adapter = adapter as Adapter?
            adapter!!.refreshItems(items)
        }

        // Passes the adapter's current item count to the decorator, or zero when there is no
        // adapter.
        itemDecorator?.setItemCount(binding!!.wcaRecyclerView.adapter?.itemCount ?: 0)
    }

    /**
     * Returns true only when the value was stored. For example, 2.105 is saved, while 0 or 2.75
     * raises the alert. In both cases the list is rebuilt from current data.
     */
    private fun setWheelCircumference(circumference: Double?): Boolean {
        // Only circumferences strictly between 0 and 2.75 metres are accepted
        if (circumference == null || circumference <= 0.0 || circumference >= 2.75) {
            UserRequest.alert(
                this,
                0,
                R.string.Invalid_wheel_circumference,
                R.string.Invalid_wheel_circumference_desc
            )
            refreshView()
            return false
        }

        StdCfgManager.get().setSensorWheelCircM(null, stdSensor!!.sensorId, circumference, null)
        refreshView()
        return true
    }
}
