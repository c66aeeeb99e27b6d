package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner

import com.ralrevio.wsm.databinding.BikeProFitCrankLengthItemBinding
import com.ralrevio.wsm.ui.view.UIItem

/**
 * This class extends [UIItem], containing everything a setting item needs
 * as well as an [AppCompatSpinner]
 */
class BikeProFitCrankLengthItem : UIItem {
    /**
     * Nullable because it is only assigned in the constructor body, after the super constructor
     * has run; until then every getter returns null.
     */
    private var binding: BikeProFitCrankLengthItemBinding? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Passing true attaches the inflated layout to this view as its children.
        binding = BikeProFitCrankLengthItemBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        // Must come after inflation, otherwise the getters still return null while attributes are
        // applied.
        processAttributes(context, attrs, defStyle)
    }

    /**
     * Gives access to the [R.id.bpfcli_title] item so it can be modified
     *
     * @return [TextView] or NULL if it hasn't been created yet
     */
    override fun getTitleTextView(): TextView? {
        return binding?.bpfcliTitle
    }

    /**
     * Gives access to the [R.id.bpfcli_image_view] item and allows
     * it to be modified if needed, i.e. make it invisible
     *
     * @return [AppCompatImageView] or NULL if it hasn't been created yet
     */
    override fun getIconImageView(): AppCompatImageView? {
        return binding?.bpfcliImageView
    }

    /**
     * Gives access to the [R.id.bpfcli_dropdown] so it can be modified
     * @return [AppCompatSpinner] or NULL if it hasn't been created yet
     */
    override fun getSpinner(): AppCompatSpinner? {
        return binding?.bpfcliDropdown
    }

    companion object {
        private const val TAG = "BikeProFitCrankLengthItem"
    }
}
