/*
 * A list row for one sensor found while searching for other devices, showing its title, icon,
 * connection or searching status, ANT ID and signal strength. refreshView fills every field from
 * the sensor and from the config and profile managers, and calls setConnectionState only for
 * paired sensors. The overridden accessors hand the bound title, line and icon views to UIItem.
 * The constructors give the row full width, a selector background and attribute processing.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiSearchingOtherDeviceItemBinding

class UISearchingOtherDeviceItem : UIItem{

    /**
     * Inflated and attached to this item by the property initialiser. It runs after the superclass
     * constructor but before the three-argument constructor body, so the binding already exists
     * when processAttributes is called.
     */
    private var binding: UiSearchingOtherDeviceItemBinding? = UiSearchingOtherDeviceItemBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getTitleTextView(): TextView? = binding?.sodiTitle

    override fun getLine2TextView(): TextView? = binding?.sodiLine2

    override fun getLine3TextView(): TextView? = binding?.sodiLine3

    override fun getIconImageView(): AppCompatImageView? = binding?.sodiIcon

    fun refreshView(
        sensor: StdSensor?
    ) {
        // A null sensor leaves whatever the row showed before unchanged.
        if (sensor == null) {
            return
        }
        // A stored display name wins. A null or empty one falls back to the sensor's own
        // displayName.
        val name = StdCfgManager.get().getSensorDisplayName(null, sensor!!.sensorId)

        if (name == null || name.isEmpty()) {
            binding?.sodiTitle?.setText(sensor!!.displayName)
        }else{
            binding?.sodiTitle?.setText(name)
        }

        val productType: ProductType? = sensor!!.productType
        // The icon depends on the product type and on whether the sensor has any remote-only
        // sensors. A result of 0 means no matching resource, so the generic sensor drawable is
        // shown instead.
        val hasRemoteSensors = !sensor!!.getRemoteOnlySensors(false).isEmpty()
        val icon = ProductTypeResources.getIcon(productType, hasRemoteSensors)

        if (icon != 0) {
            binding?.sodiIcon?.setImageResource(icon)
        } else {
            binding?.sodiIcon?.setImageResource(R.drawable.ic_sensor_generic)
        }

        val pairedToAny = StdSensorProfileManager.get().isPairedToAny(sensor!!)

        if (pairedToAny) {
            setConnectionState(sensor!!.connectionState)
        } else {
            binding?.sodiLine2?.setText(R.string.Searching_elipsis)
        }

        // Display ANT ID if known
        val antID: Int = sensor!!.antId
        // An ANT ID of zero or below counts as unknown. A value such as 12345 is formatted into
        // the ANT_ID_w_value text.
        if (antID > 0) {
            val antIDTxt: String = context.getString(R.string.ANT_ID_w_value)
            binding?.sodiLine3?.setText(String.format(antIDTxt, antID))
        } else {
            binding?.sodiLine3?.setText(R.string.Unknown_ANT_ID)
        }

        // Display RSSI value if known
        val rssi: Int = sensor!!.rssi

        // An RSSI of 0 means there is no reading. The signal view is then hidden, and the progress
        // view is made visible only for paired sensors, which leaves its visibility as it was for
        // unpaired ones.
        if (rssi != 0) {
            binding?.sodiRssi?.setVisibility(View.VISIBLE)
            binding?.sodiProgress?.setVisibility(View.GONE)
            binding?.sodiRssi?.setRssi(rssi)
        } else {
            binding?.sodiRssi?.setVisibility(View.GONE)
            if (pairedToAny) {
                // Already paired - show in progress
                binding?.sodiProgress?.setVisibility(View.VISIBLE)
            }
        }
    }

    fun setConnectionState(connState: SensorConnectionState) {
        when (connState) {
            SensorConnectionState.DISCONNECTED -> binding?.sodiLine2?.setText(R.string.Disconnected)
            SensorConnectionState.CONNECTING -> binding?.sodiLine2?.setText(R.string.Connecting)
            SensorConnectionState.CONNECTED -> binding?.sodiLine2?.setText(R.string.Connected)
            SensorConnectionState.DISCONNECTING -> binding?.sodiLine2?.setText(R.string.Disconnecting)
            else -> {}
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The row fills the parent's width and wraps its content height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.wf_selector)
        processAttributes(context, attrs, defStyleAttr)
    }
}
