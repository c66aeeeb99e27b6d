/*
 * Shows a list for one sensor, chosen by the id passed through launch: a header row followed by
 * one row per StdKickrClimbBikeType value. onCreate resolves the sensor and sets the toolbar
 * title. onStart and onStop take and hand back the sensor under this activity's tag. onResume
 * rebuilds the rows each time the screen returns. The adapter receives the sensor, the rows and a
 * callback that closes the activity.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.kickr.StdKickrClimbBikeType
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeSizeActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

@Suppress("PrivatePropertyName")
class KickrBikeSizeActivity : BaseActivity() {

    private val TAG = "KickrBikeSizeActivity"

    companion object {
        /**
         * A null activity makes this a no-op; otherwise the sensor id travels as the "sensorId"
         * extra that onCreate reads back.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            Intent(activity, KickrBikeSizeActivity::class.java).apply {
                putExtra("sensorId", sensorId)
            }.let {
                activity?.startActivity(it)
                activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
            }
        }
    }

    override fun TAG() = TAG

    private lateinit var stdSensor: StdSensor

    private lateinit var binding: KickrBikeSizeActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KickrBikeSizeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.kbsaToolbar.initializeToolbar(this, homeAsUpEnabled = true)

        // A missing extra yields -1, which then goes to the sensor lookup like any other id.
        val sensorId = intent.getIntExtra("sensorId", -1)
        val stdSensorNonNull = StdSensorManager.get().getSensor(sensorId)

        if (stdSensorNonNull == null) {
            Log.e(TAG, "onCreate std sensor is null")
            // Calling finish inside onCreate makes the platform skip onStart and onResume, so the
            // uninitialised lateinit stdSensor is not read on this path.
            finish()
            return
        }
        stdSensor = stdSensorNonNull
        val stdCfgManager = StdCfgManager.get()
        var title = stdCfgManager.getSensorDisplayName(null, stdSensor.sensorId)
        // An empty configured name falls back to the sensor's own display name.
        if (title.isEmpty()) {
            title = stdSensor.displayName
        }
        binding.kbsaToolbar.overrideTitle(this, title)
    }

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else super.onOptionsItemSelected(item)

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with release in onStop under the same tag, so every request made here is matched
        // by a release.
        stdSensor.request(TAG)
    }

    override fun onStop() {
        super.onStop()
        stdSensor.release(TAG)
    }

    override fun getNavigationDirection() = 1

    private fun refreshView() {
        val items: MutableList<Item> = mutableListOf()
        items += HeaderItem()
        StdKickrClimbBikeType.VALUES.forEach {
            items += BikeSizeItem(it)
        }

        // The adapter is created once; later resumes hand it the freshly built list, and the cast
        // assumes no other adapter type was set on this view.
        val adapter = binding.kbsaRecyclerView.adapter
        if (adapter == null) {
            binding.kbsaRecyclerView.adapter = Adapter(
                stdSensor,
                items,
                { this.finish() },
            )
        } else {
            (adapter as Adapter).refreshItems(items)
        }
    }
}
