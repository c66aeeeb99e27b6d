/*
 * Displays a health-check entry made of a title, an optional description, an optional icon and an
 * optional button, all inflated from its binding into this ConstraintLayout. Callers fill it only
 * through refreshView. In that method each null argument hides the matching child and each
 * non-null one shows and fills it, so the same view can be refreshed again with different data.
 * The description appears either in the information child's detail line or in a separate long-text
 * view, never both.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevio.wsm.databinding.UiHealthcheckDetailViewBinding

class UIHealthCheckDetailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: UiHealthcheckDetailViewBinding? = null

    init {
        binding = UiHealthcheckDetailViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Short-text form: forwards with uselongText set to false, so a non-null description lands in
     * the information child's detail line.
     */
    fun refreshView(
            title: String,
            desc: String?,
            iconRes: Int?,
            iconColor: Int?,
            button: String?,
            buttonClick: View.OnClickListener?
    ) {
        refreshView(title, desc, iconRes, iconColor, button, buttonClick, false)
    }

    fun refreshView(
            title: String,
            desc: String?,
            iconRes: Int?,
            iconColor: Int?,
            button: String?,
            buttonClick: View.OnClickListener?,
            uselongText: Boolean
    ) {
        // A null iconRes hides the icon slot. Otherwise the slot is shown, and its tint changes
        // only when iconColor is non-null; a null iconColor leaves the earlier tint in place.
        if (iconRes == null) {
            binding?.uiHcdvInformation?.setIconVisibility(View.GONE)
        } else {
            binding?.uiHcdvInformation?.setIconVisibility(View.VISIBLE)
            binding?.uiHcdvInformation?.setIcon(iconRes)
            iconColor?.let { binding?.uiHcdvInformation?.setIconTint(it) }
        }
        binding?.uiHcdvInformation?.setTitle(title)
        // Every branch sets the visibility of both description targets, so switching uselongText
        // between calls cannot leave an old description showing.
        if (desc == null) {
            binding?.uiHcdvInformation?.setDetailVisibility(View.GONE)
            binding?.uiHcdvLongtext?.visibility = View.GONE
        } else {
            if (uselongText) {
                binding?.uiHcdvLongtext?.visibility = View.VISIBLE
                binding?.uiHcdvLongtext?.text = desc
                binding?.uiHcdvInformation?.setDetailVisibility(View.GONE)
            } else {
                binding?.uiHcdvLongtext?.visibility = View.GONE
                binding?.uiHcdvInformation?.setDetailVisibility(View.VISIBLE)
                binding?.uiHcdvInformation?.setDetail(desc)
            }
        }

        // The listener is replaced only when a label is given, and a null buttonClick with a label
        // clears it. A null button only hides the button and keeps whatever listener it had.
        if (button == null) {
            binding?.uiHcdvButton?.visibility = View.GONE
        } else {
            binding?.uiHcdvButton?.visibility = View.VISIBLE
            binding?.uiHcdvButton?.text = button
            binding?.uiHcdvButton?.setOnClickListener(buttonClick)
        }
    }
}
