/*
 * Lists the user's paired sensors under a header row that offers to add one, and opens a sensor's
 * details when it is tapped. The list is rebuilt from StdSensorProfileManager in onCreate,
 * onResume and every onPoll, and each rebuild also updates the divider decorator. Discovery runs
 * from onStart to onStop with one shared wake-lock object. Every fifth poll clears the
 * search-animation flag and invalidates the options menu.
 */
package com.ralrevio.wsm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceListActivityBinding
import com.ralrevio.wsm.ui.device.add.AddDeviceActivity
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSListener
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSOption
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity

class DeviceListActivity : BaseActivity() {

    companion object {
        private val TAG = DeviceListActivity::class.java.simpleName

        /**
         * Every step uses a safe call, so a null activity does nothing. Otherwise the list screen
         * is started and the bottom-to-top slide pair replaces the default transition.
         */
        fun launch(activity: Activity?) {

            val intent2 = activity?.let { Intent(it, DeviceListActivity::class.java) }
            activity?.startActivity(intent2)

            activity?.overridePendingTransition(
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
        }

        /**
         * One instance is held by the companion, so onStop hands StdDiscoveryManager the very
         * object that onStart registered. toString gives a fixed label.
         */
        private val WAKE_LOCK: StdDiscoveryWakeLock = object : StdDiscoveryWakeLock() {
            override fun getMaxAgeMs(): Long? {
                return null
            }
            override fun toString(): String {
                return "WFSensorListFragment"
            }
        }
    }

    override fun TAG() = TAG

    private lateinit var binding: DeviceListActivityBinding

    private lateinit var adapter: DeviceListActivityAdapter
    /**
     * Counts onPoll calls since this activity was created and is never reset.
     */
    private var pollCountSec = 0L
    private var itemDecorator: StdDividerItemDecorator? = null
    /**
     * Starts true and is set false by the fifth poll. Nothing here sets it back to true.
     */
    private var mIsShowingSearchAnim = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeviceListActivityBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        binding.maToolbar.initializeToolbar(this, true, true)
        binding.maToolbar.overrideTitle(this, getString(R.string.Devices))
        // The adapter must exist before refreshView runs at the end of onCreate, because
        // refreshView reads this lateinit field. Header taps go to addNewSensor and sensor taps go
        // to the details screen.
        adapter = DeviceListActivityAdapter(onAddNewSensor = { addNewSensor() }, onClick = { launchSensorFound(it) })
        binding.maRecyclerView.adapter = adapter

        // If the drawable can't be loaded, itemDecorator stays null and refreshView skips all
        // divider settings.
        ContextCompat.getDrawable(this, R.drawable.wf_divider_inset)?.let { divider ->
            itemDecorator = StdDividerItemDecorator(this, LinearLayoutManager.VERTICAL, divider, 0, false, false).apply {
                setOnDrawOver(true)
                binding.maRecyclerView.addItemDecoration(this)
            }
        }

        refreshView()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list so that sensors paired in the add or setup screens show on return. On
        // first start this runs right after onCreate's own refresh.
        refreshView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Discovery is tied to the visible lifetime, and onStop stops it with the same WAKE_LOCK.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
    }

    override fun onStop() {
        super.onStop()
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    override fun onPoll() {
        super.onPoll()

        ++pollCountSec
        // True on polls 5, 10, 15 and so on. After the first of these the flag is already false,
        // so later hits only invalidate the menu again.
        if (pollCountSec % 5L == 0L) {
            this.mIsShowingSearchAnim = false
            invalidateOptionsMenu()
        }
        refreshView()
    }

    private fun addNewSensor() {
        val options = ArrayList<BSOption>()
        // The listener below sends key 0 to the quick pair screen and any other key to the
        // onboarding wizard.
        options.add(
            BSOption(
                R.drawable.ic_bluetooth,
                0,
                activity.getString(R.string.Workout_Quickly_pair_a_new_sensor),
                0
            )
        )
        options.add(
            BSOption(
                R.drawable.ic_setup,
                0,
                activity.getString(R.string.Workout_Setup_wizard),
                1
            )
        )
        BottomSheetOptionsFragment.show(
            supportFragmentManager,
            activity.getString(R.string.Workout_Add_new_sensor_options),
            options,
            object : BSListener {
                override fun onOptionSelected(key: Int) {
                    when (key) {
                        0 -> {
                            AddDeviceActivity.launch(activity)
                        }
                        else -> {
                            OnboardingActivity.launch(activity)
                        }
                    }
                }
            })
    }

    private fun launchSensorFound(cpSet: ConnectionParamsSet) {
        DeviceDetailsActivity.launch(this, cpSet, 0)
    }

    private fun refreshView() {

        // Copies the paired sets into a new list, so the adapter gets a fresh list on each
        // refresh.
        val sensors = mutableListOf<ConnectionParamsSet>()
        StdSensorProfileManager.get().getPairedCpSets(false).onEach {
            sensors.add(it)
        }

        adapter.refreshSensors(sensors)

        // The item count includes the header row, so 3 paired sensors give 4 and none give 1. The
        // end divider is drawn only when at least one sensor is listed, and the start divider is
        // never drawn.
        itemDecorator?.let {
            it.setItemCount(adapter.itemCount)
            it.setShowStartDivider(false)
            it.setShowEndDivider(sensors.isNotEmpty())
        }
    }
}
