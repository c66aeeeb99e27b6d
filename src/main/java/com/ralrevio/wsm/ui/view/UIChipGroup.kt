/*
 * A chip group that does not let the user clear the selection once a chip has been checked. It
 * installs its own listener on the base group and forwards only real selection changes to the
 * listener given through setOnCheckedChangeListener.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.google.android.material.chip.ChipGroup
import com.ralrevio.wsm.R

class UIChipGroup: ChipGroup {

    /**
     * The outside listener, which is called only from the internal guard listener.
     */
    private var listener: OnCheckedChangeListener? = null

    /**
     * -1 equals View.NO_ID, so a clear that happens before any chip was checked is passed through.
     */
    private var lastCheckedId = -1

    constructor(context: Context?) : this(context, null, R.attr.borderlessButtonStyle)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        @AttrRes defStyleAttrs: Int
    ) : super(context, attrs, defStyleAttrs) {

        // Keep a chip selected: when the checked chip is cleared, re-check the previous one
        super.setOnCheckedChangeListener { group, clickedId ->
            if (clickedId == View.NO_ID && lastCheckedId != View.NO_ID) {
                check(lastCheckedId)

                // Returning early means the outside listener never sees NO_ID while a previous
                // chip exists.
                return@setOnCheckedChangeListener
            }

            lastCheckedId = clickedId

            listener?.onCheckedChanged(group, clickedId)
        }

    }

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ): this(context, attrs, R.attr.borderlessButtonStyle)

    /**
     * This only stores the listener; calling super would replace the guard installed in the
     * constructor.
     */
    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

}
