/*
 * Lists the activity summaries that a connected sensor's download processor holds, for the sensor
 * whose id arrives in the launch intent. onCreate resolves the sensor and sets the toolbar title.
 * onStart registers three listeners and onStop removes them. onResume, those listeners and the
 * adapter's callback all call refreshView, which builds the item list on an IO coroutine and hands
 * it to displayItems on the main thread. Pulling down starts a download on the processor, and the
 * download listener later reports the result and stops the spinner.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdWorkoutId
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrDeviceFreeWorkoutsActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.util.WFSnackBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TickrDeviceFreeWorkoutsActivity : BaseActivity() {

    companion object {
        private const val TAG = "TickrDeviceFreeWorkoutsActivity"

        /**
         * A null activity starts nothing.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            val intent = Intent(activity, TickrDeviceFreeWorkoutsActivity::class.java).apply {
                // The key "sensorId" must match the key onCreate reads back.
                putExtra("sensorId", sensorId)
            }
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    override fun TAG(): String {
        return TAG
    }

    override fun getNavigationDirection(): Int {
        return 1
    }

    private lateinit var binding: TickrDeviceFreeWorkoutsActivityBinding
    private lateinit var stdSensor: StdSensor

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TickrDeviceFreeWorkoutsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tdfwaToolbar.initializeToolbar(this, true)

        // A launch without the extra yields 0, and the sensor lookup below decides whether such an
        // id is usable.
        val sensorId =  intent.getIntExtra("sensorId", 0)
        val stdSensor = StdSensorManager.get().getSensor(sensorId)

        if (stdSensor == null) {
            Log.e(TAG, "onCreate no std sensor")
            finish()
            return
        }

        val stdCfgManager = StdCfgManager.get()
        // The configured display name wins, and an empty one falls back to the sensor's own
        // displayName, so the title is never left blank when the sensor has a name.
        var deviceDisplayName = stdCfgManager.getSensorDisplayName(null, stdSensor.sensorId)

        if (deviceDisplayName.isEmpty()) {
            deviceDisplayName = stdSensor.displayName
        }

        binding.tdfwaToolbar.overrideTitle(this, deviceDisplayName)

        // The lateinit field is set only after the null check; when onCreate finishes early,
        // Android skips onStart and onResume, so the listeners and refreshView that read this
        // field are not reached.
        this.stdSensor = stdSensor

        //pull down to refresh activity list for current sensor
        binding.tdfwaRefreshPuller.setOnRefreshListener { binding.tdfwaRefreshPuller.isRefreshing = onPullToRefresh() }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilding on every resume makes the list reflect changes made while the screen was
        // hidden.
        refreshView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // The three listeners are active only between onStart and onStop, so events that arrive
        // while the screen is stopped cause no refresh until the next onResume.
        mStdPeriodDaoListener.start(this)
        mActivityDownloadListener.start(this)
        mStdWorkoutTransferStateManagerListener.start(this)
    }

    override fun onStop() {
        super.onStop()

        mStdPeriodDaoListener.stop()
        mActivityDownloadListener.stop()
        mStdWorkoutTransferStateManagerListener.stop()
    }

    //region Listeners
    private val mStdPeriodDaoListener = object : StdPeriodDao.Listener() {
        override fun onWorkoutDeleted(stdWorkoutId: StdWorkoutId) {
            // A deleted workout may be the overlapping workout an item shows, so the whole list is
            // rebuilt.
            refreshView()
        }
    }

    private val mStdWorkoutTransferStateManagerListener = object : StdWorkoutTransferStateManager.Listener() {
        override fun onActiveProviderRegistered() {
            refreshView()
        }

        override fun onActiveProviderDeregistered() {
            refreshView()
        }
    }

    private val mActivityDownloadListener = object : StdActivityDownloadProcessor.Listener() {

        override fun onActivityDownloadFailed(sensorId: Int, errorCode: Int) {
            super.onActivityDownloadFailed(sensorId, errorCode)

            // The processor listener hears about every sensor, so events for other sensor ids are
            // ignored here.
            if (sensorId == stdSensor.sensorId) {
                WFSnackBar.show(this@TickrDeviceFreeWorkoutsActivity, binding.root, resources.getString(R.string.activity_download_syncing_failed, stdSensor.displayName), null, null)
                // Stops the spinner that onPullToRefresh switched on by returning true.
                binding.tdfwaRefreshPuller.isRefreshing = false
            }
        }

        override fun onActivityDownloadStart(sensorId: Int) {
            super.onActivityDownloadStart(sensorId)
            if (sensorId == stdSensor.sensorId) {
                WFSnackBar.show(this@TickrDeviceFreeWorkoutsActivity, binding.root, resources.getString(R.string.activity_download_syncing_dfw, stdSensor.displayName), null, null)
                // The rebuild at download start lets the list show the state of the summaries
                // while the sync runs.
                refreshView()
            }
        }

        override fun onActivityDownloadSuccess(
                sensorId: Int,
                downloadedWorkouts: MutableList<out StdWorkoutId>
        ) {
            super.onActivityDownloadSuccess(sensorId, downloadedWorkouts)


            if (sensorId == stdSensor.sensorId) {
                WFSnackBar.show(this@TickrDeviceFreeWorkoutsActivity, binding.root, resources.getString(R.string.activity_download_dfw_up_tp_date, stdSensor.displayName), null, null)
                binding.tdfwaRefreshPuller.isRefreshing = false

                (binding.tdfwaRecyclerView.adapter as Tickr2DeviceFreeWorkoutsAdapter?)?.clearRequestedSummaries()
                // The adapter may not exist yet, so the nullable cast skips the clear and
                // refreshView then creates it.
                refreshView()
            }
        }
    }
    //endregion

    //region pull down to refresh
    /**
     * Starts the activity download, if the sensor has a download processor.
     * @return the refreshing state for the pull-to-refresh indicator; true only if a processor exists.
     */
    private fun onPullToRefresh(): Boolean {
        val stdActivityDownloadProcessor = stdSensor.getProcessor(StdActivityDownloadProcessor::class.java)

        // A missing download processor makes the safe call yield null, so only that case reaches
        // this log; no download starts and the pull reports not refreshing.
        if (stdActivityDownloadProcessor?.start() == null) {
            Log.e(TAG, "onPullToRefresh download processor is null")
        }

        // The result is assigned straight to the puller's isRefreshing; the download listener
        // hides the spinner when the download succeeds or fails.
        return stdActivityDownloadProcessor != null
    }
    //endregion

    //region Load items
    private fun refreshView() {
        // The coroutine runs on GlobalScope, so it is not tied to the activity's lifecycle and can
        // finish after the screen is gone.
        GlobalScope.launch(Dispatchers.IO) {
            refreshItems()
        }
    }

    private suspend fun refreshItems() = withContext(Dispatchers.IO) {
        val itemList = mutableListOf<Item>()

        // The connection state is read once per rebuild. If the sensor is disconnected or has no
        // download processor, the list stays empty and displayItems clears whatever was shown.
        val connectionState = stdSensor.connectionState

        val downloadProcessor = stdSensor.getProcessor(StdActivityDownloadProcessor::class.java)
        // Example: with three summaries [A, B, C] on a connected sensor, the items are built in
        // the order C, B, A.
        if (connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && downloadProcessor != null) {
            // newest summaries first
            downloadProcessor.activitySummaries.reversed().forEach { activitySummary ->
                val overlappingWorkout = StdActivityDownloadProcessor.getOverlappingWorkout(activitySummary)

                val item = Item(activitySummary, overlappingWorkout)
                itemList.add(item)
            }
        }

        // Adapter and view changes must happen on the main thread, so only the finished list
        // crosses back from IO.
        withContext(Dispatchers.Main) {
            displayItems(itemList)
        }
    }

    fun displayItems(itemList: List<Item>) {
        // The first call creates the adapter with a callback that triggers another rebuild, and
        // later calls pass the new list to that same adapter. The cast assumes no other adapter
        // type is ever set on this RecyclerView.
        when (val adapter = binding.tdfwaRecyclerView.adapter) {
            null -> binding.tdfwaRecyclerView.adapter = Tickr2DeviceFreeWorkoutsAdapter(stdSensor, itemList) {
                this@TickrDeviceFreeWorkoutsActivity.refreshView()
            }
            else -> (adapter as Tickr2DeviceFreeWorkoutsAdapter).refreshItems(itemList)
        }
    }
    //endregion
}
