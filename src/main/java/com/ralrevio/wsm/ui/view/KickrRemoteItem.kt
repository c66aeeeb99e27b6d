package com.ralrevio.wsm.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.TypefaceCompat
import com.ralrevio.wsm.databinding.KickrRemoteItemBinding
import com.ralrevio.wsm.util.WFFontHelper

class KickrRemoteItem : UIItem {

    /**
     * Set only in the three-argument constructor; every access goes through ?., so calls made
     * before then change nothing.
     */
    private var binding : KickrRemoteItemBinding? = null

    interface OnConnectWithBTLEClickListener {
        fun onConnectWithBTLEClicked()
    }

    interface OnConnectToDirconClickListener {
        /**
         * Connect button has been clicked in UI
         */
        fun onConnectToDircon()
    }

    interface OnFirmwareUpdateClickListener {
        /**
         * Firmware button has been clicked in UI
         */
        fun onFirmwareUpdateClicked()
    }

    /**
     * Both shorter constructors chain to the three-argument one, so binding is always inflated
     * whichever is used.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflate and attach before processing attributes, because every view getter reads binding
        // and returns null until it is set.
        binding = KickrRemoteItemBinding.inflate(LayoutInflater.from(context), this, true)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.kriTitle
    }

    override fun getDetailTextView(): TextView? {
        return binding?.kriDetail
    }

    override fun getLine2TextView(): TextView? {
        return binding?.kriLine2
    }

    override fun getIconImageView(): AppCompatImageView? {
        return binding?.kriIcon
    }

    override fun getActionIconImageButton(): AppCompatImageButton? {
        return binding?.kriAction
    }


    /**
     * Set a listener for the connect-to-DIRCON button; null hides the button
     * @param connectToDirconClickListener OnConnectToDirconClickListener
     */
    fun setConnectToDirconClickListener(connectToDirconClickListener: OnConnectToDirconClickListener?) {
        // Passing null also clears the old click listener, so a hidden button keeps no reference
        // to it.
        if(connectToDirconClickListener == null){
            binding?.kriConnectDircon?.setOnClickListener(null)
            binding?.kriConnectDircon?.visibility = View.GONE
        } else {
            binding?.kriConnectDircon?.setOnClickListener { connectToDirconClickListener.onConnectToDircon() }
            binding?.kriConnectDircon?.visibility = View.VISIBLE
        }
    }

    /**
     * Set a listener for the connect-with-BTLE button; null hides the button
     * @param connectWithBtleClickListener OnConnectWithBTLEClickListener
     */
    fun setConnectWithBtleClickListener(connectWithBtleClickListener: OnConnectWithBTLEClickListener?) {
        if(connectWithBtleClickListener == null){
            binding?.kriConnectBtle?.setOnClickListener(null)
            binding?.kriConnectBtle?.visibility = View.GONE
        } else {
            binding?.kriConnectBtle?.setOnClickListener { connectWithBtleClickListener.onConnectWithBTLEClicked() }
            binding?.kriConnectBtle?.visibility = View.VISIBLE
        }
    }

    /**
     * Set a listener for the firmware update button; null hides the button and its icon
     * @param firmwareUpdateClickListener OnFirmwareUpdateClickListener
     */
    fun setFirmwareUpdateClickListener(firmwareUpdateClickListener: OnFirmwareUpdateClickListener?) {
        // The icon's visibility always follows the button's, so neither shows without the other.
        if(firmwareUpdateClickListener == null){
            binding?.kriUpdateFirmware?.setOnClickListener(null)
            binding?.kriUpdateFirmware?.visibility = View.GONE
            binding?.kriUpdateFirmwareIcon?.visibility = View.GONE
        } else {
            binding?.kriUpdateFirmware?.setOnClickListener { firmwareUpdateClickListener.onFirmwareUpdateClicked() }
            binding?.kriUpdateFirmware?.visibility = View.VISIBLE
            binding?.kriUpdateFirmwareIcon?.visibility = View.VISIBLE
        }
    }


    /**
     * Set the Text in the second line of this item; null or empty text hides the line
     * @param line2Text the text to place in line2
     * @param bold should the text be bold
     * @param italic should the text be italic
     */
    fun setLine2Text(line2Text: String?, bold: Boolean, italic: Boolean) {
        // With no context the call returns early and leaves line2's text and visibility unchanged.
        val context = context ?: return

        if (line2Text != null && !line2Text.isEmpty()) {
            binding?.kriLine2?.visibility = View.VISIBLE
            binding?.kriLine2?.text = line2Text

            // font ids understood by WFFontHelper: 201 for bold, 200 otherwise
            val fontId =
                (if (bold)
                    201
                else
                    200)

            // This may return null; the let below then keeps the view's current typeface instead
            // of clearing it.
            val typeFace = TypefaceCompat.createFromResourcesFontFile(
                context,
                resources,
                WFFontHelper.getFontResourceId(fontId),
                WFFontHelper.getFontFilename(fontId),
                Typeface.NORMAL
            )

            typeFace?.let {
                binding?.kriLine2?.typeface = typeFace
            }

            // The style is applied on top of the typeface just set. The NORMAL branch also resets
            // an italic left by an earlier call, since the view is reused.
            if (italic) {
                binding?.kriLine2?.setTypeface(binding?.kriLine2?.typeface, Typeface.ITALIC)
            } else {
                binding?.kriLine2?.setTypeface(binding?.kriLine2?.typeface, Typeface.NORMAL)
            }

            return
        }

        // The old text stays in the view, only hidden.
        binding?.kriLine2?.visibility = View.GONE
    }

    /**
     * Hide or show the indicator
     */
    fun showIndicator(show : Boolean){
        if(show){
            binding?.kriIndicator?.visibility = View.VISIBLE
        } else {
            binding?.kriIndicator?.visibility = View.GONE
        }
    }
}
