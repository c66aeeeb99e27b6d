/*
 * Shows the bike power meters reported through one sensor, looked up by the "sensorId" argument.
 * It shows that sensor's paired power meter in a fixed row and the unpaired ones in a list, and a
 * tap on a list row pairs that meter in place of the current one. onStart starts the status
 * listener, remote discovery and local discovery, and onStop reverses each of them.
 * refreshView(true) rebuilds the list on start and on every sensor status event. onPoll calls
 * refreshView(false), which updates only the paired row and which views are shown.
 */
package com.ralrevio.wsm.ui.device.details

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Array
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.managers.StdListFragment
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.support.view.StdRecyclerView
import com.ralrevio.wsm.R
import com.ralrevio.wsm.ui.view.UIDeviceSearchRollrPmItem

/**
 * Used as the log tag, returned by TAG(), and returned by the wake lock's toString.
 */
private const val TAG = "WFPowerMeterSelectFrag"

class KickrRollrSelectPmFragment : StdListFragment() {


    companion object {
        @JvmStatic
        fun create(sensorId: Int) =
            KickrRollrSelectPmFragment().apply {
                // The key must match the one read back in onCreate.
                arguments = Bundle().apply {
                    putInt("sensorId", sensorId)
                }
            }
    }

    /**
     * These four views are bound in onViewCreated and stay null until then, so every use goes
     * through a safe call.
     */
    private var mPairedSensorItem: UIDeviceSearchRollrPmItem? = null
    private var mPairedSensorsEmptyView: View? = null
    private var mStdSensor: StdSensor? = null
    private var mUnpairedRecycler: View? = null
    private var mUnpairedSensorsEmptyView: View? = null

    /**
     * Backs the recycler. Only refreshView(true) rebuilds it, with the unpaired power meters that
     * match no local Kickr-family sensor.
     */
    private var mPowerSensors = arrayListOf<StdRemoteSensor>()


    /**
     * The same instance is passed to startDiscovery and stopDiscovery, so both calls refer to one
     * wake lock.
     */
    private val WAKE_LOCK: StdDiscoveryWakeLock = object : StdDiscoveryWakeLock() {
        override fun getMaxAgeMs(): Long? {
            return null
        }

        override fun toString(): String {
            return TAG
        }
    }

    /**
     * Each status report from the remote processor rebuilds the whole list, not just the paired
     * row.
     */
    private val mRemoteSensorProcessorListener =
        object : StdRemoteSensorProcessor.Listener() {
            override fun onSensorStatus(
                proxySensorId: Int,
                remoteSensorId: CruxBoltSensorId
            ) {
                refreshView(true)
            }
        }

    override fun TAG(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is missing, -1 is passed to getSensor.
        val sensorId = arguments?.getInt("sensorId") ?: -1

        mStdSensor = StdSensorManager.get().getSensor(sensorId)
        // The activity is finished, but the fragment keeps running until then. The later safe
        // calls on mStdSensor make refreshView return early and skip the discovery calls.
        if (mStdSensor == null) {
            Log.e(TAG, "onCreate sensor is null")
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each of these starts is paired with a stop in onStop, so the listener and both
        // discoveries only run while the fragment is started.
        mRemoteSensorProcessorListener.start(requireContext())
        mStdSensor?.getProcessor(StdRemoteSensorProcessor::class.java)?.sendStartDiscovery()
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
        // The list is rebuilt right away so it does not wait for the first status event.
        refreshView(true)
    }

    override fun onStop() {
        super.onStop()
        mRemoteSensorProcessorListener.stop()
        mStdSensor?.getProcessor(StdRemoteSensorProcessor::class.java)?.sendStopDiscovery()
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPairedSensorItem = view.findViewById(R.id.krspf_paired_sensor)
        mPairedSensorsEmptyView = view.findViewById(R.id.krspf_paired_sensor_empty)
        mUnpairedRecycler = view.findViewById(R.id.krspf_unpaired_recycler)
        mUnpairedSensorsEmptyView = view.findViewById(R.id.krspf_unpaired_empty)
    }

    /**
     * Polling leaves mPowerSensors as it is. Only a status event or onStart changes the list's
     * contents.
     */
    override fun onPoll() {
        refreshView(false)
    }

    override fun getDividerDrawable(): Int {
        return R.drawable.wf_divider
    }

    override fun getDrawDividerOverItems(): Boolean {
        return true
    }

    override fun getBackgroundColor(): Int {
        return R.color.background
    }

    override fun getShowEndDivider(): Boolean {
        return false
    }

    override fun getFooterHeightDp(): Int {
        return 0
    }

    override fun getBusyOverlayId(): Int {
        return R.id.krspf_busy
    }

    override fun getLayoutId(): Int {
        return R.layout.kickr_rollr_select_pm_fragment
    }

    override fun getStdRecyclerViewId(): Int {
        // This is the same view as mUnpairedRecycler, whose visibility refreshView switches.
        return R.id.krspf_unpaired_recycler
    }

    /*
      STD RECYCLER
     */

    override fun getItemCount(): Int {
        return mPowerSensors.size
    }

    override fun onItemCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): StdRecyclerView.StdRecyclerViewHolder {
        val item = UIDeviceSearchRollrPmItem(context)
        item.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        item.setBackgroundResource(R.drawable.wf_divider)
        return StdRecyclerView.StdRecyclerViewHolder(item, null)
    }

    override fun onItemPopulate(viewHolder: StdRecyclerView.StdRecyclerViewHolder, index: Int) {
        val item = viewHolder.itemView as UIDeviceSearchRollrPmItem
        val powerMeter: StdRemoteSensor = mPowerSensors[index]
        // A local sensor whose ANT id equals this meter's ANT device number supplies the name and
        // product type. Without one, the remote's own values are used.
        val matchingStdSensor: StdSensor? = checkMatchingStdSensor(powerMeter)

        item.refreshView(
            matchingStdSensor?.displayName ?: powerMeter.getDisplayName(requireContext()),
            matchingStdSensor?.productType ?: powerMeter.productType,
            powerMeter.isPaired,
            powerMeter.antDeviceNumber,
            powerMeter.rssi,
            false,
            powerMeter.connectionState,
            false
        )

        // For example, if A is the paired power meter and the user taps B, A is forgotten and B is
        // paired. The activity finishes only if sendPairSensor returns true; otherwise the screen
        // stays open. If there is no remote processor, nothing is sent.
        item.setOnClickListener {
            val remoteSensorProcessor =
                mStdSensor?.getProcessor(StdRemoteSensorProcessor::class.java)

            val paired = mStdSensor?.getAllRemoteSensors(true)
            var powerId: StdRemoteSensor? = null
            // Only the first paired BIKE_POWER remote is forgotten, which is the same one
            // refreshView shows in the paired row.
            for (remote in paired ?: arrayListOf<StdRemoteSensor>()) {
                if (remote.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER) {
                    powerId = remote
                    break
                }
            }
            if (powerId != null && remoteSensorProcessor != null) {
                remoteSensorProcessor.sendForgetSensor(powerId.remoteSensorId)
            }
            val paired2 = remoteSensorProcessor?.sendPairSensor(powerMeter.remoteSensorId)
            if (paired2 == true) {
                activity?.finish()
            }
        }
    }

    /*
    REFRESH VIEW
   */

    private fun refreshView(refreshSensors: Boolean) {
        // If there is no sensor or no remote list, the method returns before touching the list or
        // any view.
        val remoteSensors = mStdSensor?.getRemoteOnlySensors(false) ?: return

        // The loop below reads from this copy rather than the returned collection.
        val powerMeters = ArrayList(remoteSensors)

        if (refreshSensors) {
            mPowerSensors.clear()
            for (remoteSensor in powerMeters) {
                // A remote enters the list only if it is a power meter, is unpaired, and is not a
                // Kickr-family local sensor. For example, an unpaired meter whose ANT id matches a
                // local Kickr is left out.
                if (remoteSensor.productType.isPowerMeter && !remoteSensor.isPaired) {
                    if (!isSensorMatchesKickrFamily(remoteSensor)) {
                        mPowerSensors.add(remoteSensor)
                    }
                }
            }
            // The adapter is told about changes only after a rebuild, which matches the only time
            // mPowerSensors changes.
            notifyDataSetChanged()
        }

        val standardPairedRemoteSensors =
            mStdSensor?.getAllRemoteSensors(true) ?: java.util.ArrayList()

        // If several BIKE_POWER remotes are paired, the first one in the list is shown.
        var pairedPowerMeterRemote: StdRemoteSensor? = null
        for (remote in standardPairedRemoteSensors) {
            if (remote.productType.sensorType == HardwareConnectorTypes.SensorType.BIKE_POWER) {
                pairedPowerMeterRemote = remote
                break
            }
        }

        if (pairedPowerMeterRemote != null) {
            mPairedSensorsEmptyView?.visibility = View.GONE
            mPairedSensorItem?.visibility = View.VISIBLE
            val matchingStdSensor = checkMatchingStdSensor(pairedPowerMeterRemote)
            mPairedSensorItem?.let {
                it.refreshView(
                    matchingStdSensor?.displayName
                        ?: pairedPowerMeterRemote.getDisplayName(requireContext()),
                    matchingStdSensor?.productType ?: pairedPowerMeterRemote.productType,
                    pairedPowerMeterRemote.isPaired,
                    pairedPowerMeterRemote.antDeviceNumber,
                    pairedPowerMeterRemote.rssi,
                    false,
                    pairedPowerMeterRemote.connectionState, false
                )
            }
        } else {
            mPairedSensorsEmptyView?.visibility = View.VISIBLE
            mPairedSensorItem?.visibility = View.GONE
        }
        // Even on a poll, this check uses the list from the last rebuild, so an empty list still
        // shows the empty view.
        if (mPowerSensors.size == 0) {
            mUnpairedRecycler?.visibility = View.GONE
            mUnpairedSensorsEmptyView?.visibility = View.VISIBLE
        } else {
            mUnpairedRecycler?.visibility = View.VISIBLE
            mUnpairedSensorsEmptyView?.visibility = View.GONE
        }
    }

    /**
     * Queries local BIKE_POWER and FITNESS_EQUIP sensors on each call and returns the first whose
     * antId equals the remote's ANT device number, or null if none does.
     */
    private fun checkMatchingStdSensor(powerMeter: StdRemoteSensor): StdSensor? {
        val stdSensors: Array<StdSensor> =
            StdSensorManager.get().getSensors(
                StdSensorQuery()
                    .allow(
                        HardwareConnectorTypes.SensorType.BIKE_POWER,
                        HardwareConnectorTypes.SensorType.FITNESS_EQUIP
                    )
            )
        for (sensor in stdSensors) {
            if (sensor.antId == powerMeter.antDeviceNumber) {
                return sensor
            }
        }
        return null
    }

    /**
     * Uses the same lookup as checkMatchingStdSensor, but only the first match decides the result,
     * through isKickr(true). If nothing matches, the result is false, so the meter stays in the
     * list.
     */
    private fun isSensorMatchesKickrFamily(powerMeter: StdRemoteSensor): Boolean {
        val stdSensors: Array<StdSensor> =
            StdSensorManager.get().getSensors(
                StdSensorQuery()
                    .allow(
                        HardwareConnectorTypes.SensorType.BIKE_POWER,
                        HardwareConnectorTypes.SensorType.FITNESS_EQUIP
                    )
            )
        for (sensor in stdSensors) {
            if (sensor.antId == powerMeter.antDeviceNumber) {
                return sensor.productType.isKickr(true)
            }
        }
        return false
    }

}
