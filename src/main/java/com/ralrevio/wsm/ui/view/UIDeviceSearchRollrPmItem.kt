/*
 * Builds one sensor row in a device search list, inflating its own layout and exposing its title,
 * line, detail, action and icon views to the base class through getter overrides. refreshView
 * fills the whole row from one snapshot of a device: icon by product type, connection text, ANT
 * id, signal strength or a progress view, and the controls that paired and unpaired devices show.
 * A separate tap counter on the icon calls a listener on every tenth tap once one is set.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiDeviceSearchItemRollrPmItemBinding

class UIDeviceSearchRollrPmItem : UIItem {

    interface OnIconSecretClickListener {
        fun onSecretClick()
    }

    /**
     * Null until inflation in the constructor, so each getter returns null before then.
     */
    private var binding: UiDeviceSearchItemRollrPmItemBinding? = null


    private var mSecretClickListener: OnIconSecretClickListener? = null
    /**
     * Counts icon taps since the listener last fired; it is not reset when the listener is removed
     * or replaced.
     */
    private var mSecretClicks = 0


    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttrs: Int) : super(context, attrs, defStyleAttrs) {

        this.binding = UiDeviceSearchItemRollrPmItemBinding.inflate(LayoutInflater.from(context), this, true)

        // Inflation runs first, so any getter used while attributes are processed already returns
        // real views.
        processAttributes(context, attrs, defStyleAttrs)

        setBackgroundResource(R.drawable.wf_selector)
    }

    override fun getTitleTextView(): AppCompatTextView? = this.binding?.uiDsrpiTitle

    override fun getLine2TextView(): AppCompatTextView? = this.binding?.uiDsrpiLine2

    override fun getLine3TextView(): AppCompatTextView? = this.binding?.uiDsrpiLine3

    override fun getDetailTextView(): AppCompatTextView? = this.binding?.uiDsrpiDetail

    override fun getActionIconImageButton(): AppCompatImageButton? = this.binding?.uiDsrpiAction

    override fun getIconImageView(): AppCompatImageView? = this.binding?.uiDsrpiIcon

    fun refreshView(
        name: String,
        productType: ProductType?,
        isPaired: Boolean,
        antId: Int,
        rssi: Int,
        fwuRequired: Boolean?,
        connState: SensorConnectionState?,
        multiSensor: Boolean
    ) {
        setTitle(name)

        if (productType != null) {
            // multiSensor is passed through only to choose the product-type icon.
            setIcon(ProductTypeResources.getIcon(productType, multiSensor))
        } else {
            setIcon(R.drawable.ic_sensor_generic)
        }

        if (connState != null) {
            when (connState) {
                SensorConnectionState.DISCONNECTED -> binding?.uiDsrpiLine2?.setText(R.string.Disconnected)
                SensorConnectionState.CONNECTING -> binding?.uiDsrpiLine2?.setText(R.string.Connecting)
                SensorConnectionState.CONNECTED -> binding?.uiDsrpiLine2?.setText(R.string.Connected)
                SensorConnectionState.DISCONNECTING -> binding?.uiDsrpiLine2?.setText(R.string.Disconnecting)
                else -> {}
            }
        }


        // An id of zero or below shows the unknown text; for example, 12345 is formatted into the
        // ANT_ID_w_value string.
        if (antId > 0) {
            binding?.uiDsrpiLine3?.text = String.format(context.getString(R.string.ANT_ID_w_value), antId)
        } else {
            binding?.uiDsrpiLine3?.setText(R.string.Unknown_ANT_ID)
        }


        // An rssi of 0 is treated as no reading and hides the signal view; for unpaired devices
        // the progress view then keeps whatever visibility it had before.
        if (rssi != 0) {
            binding?.uiDsrpiRssi?.visibility = View.VISIBLE
            binding?.uiDsrpiProgress?.visibility = View.GONE
            binding?.uiDsrpiRssi?.setRssi(rssi)
        } else {
            binding?.uiDsrpiRssi?.visibility = View.GONE
            if (isPaired) {
                binding?.uiDsrpiProgress?.visibility = View.VISIBLE
            }
        }

        // Paired rows show the action button and connection line, while unpaired rows show the
        // detail text instead.
        if (isPaired) {
            binding?.uiDsrpiAction?.visibility = View.VISIBLE
            binding?.uiDsrpiDetail?.visibility = View.GONE
            binding?.uiDsrpiLine2?.visibility = View.VISIBLE
        } else {
            binding?.uiDsrpiAction?.visibility = View.GONE
            binding?.uiDsrpiDetail?.visibility = View.VISIBLE
            binding?.uiDsrpiLine2?.visibility = View.GONE
        }

        // The update icon shows only when the device is connected and fwuRequired is true; null
        // counts as false.
        if (connState == SensorConnectionState.CONNECTED && (fwuRequired != null) && fwuRequired) {
            binding?.uiDsrpiFwuIcon?.visibility = View.VISIBLE
        } else {
            binding?.uiDsrpiFwuIcon?.visibility = View.GONE
        }
    }

    /**
     * Passing null drops the listener and makes the icon non-clickable, but the tap count is kept.
     */
    fun setOnIconSecretClickListener(listener: OnIconSecretClickListener?) {
        if (listener != null) {
            mSecretClickListener = listener
            binding?.uiDsrpiIcon?.isFocusable = true
            binding?.uiDsrpiIcon?.isClickable = true
            // Every tenth tap on the icon fires the secret listener
            binding?.uiDsrpiIcon?.setOnClickListener {
                mSecretClicks += 1
                // Because the count resets at 10, taps 10, 20, 30 and so on fire the listener.
                if (mSecretClicks >= 10) {
                    mSecretClicks = 0
                    mSecretClickListener?.onSecretClick()
                }
            }
        } else {
            mSecretClickListener = null
            binding?.uiDsrpiIcon?.isFocusable = false
            binding?.uiDsrpiIcon?.isClickable = false
        }
    }

}
