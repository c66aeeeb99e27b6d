/*
 * A user menu row that shows the stored first name and its initial when a session exists, and
 * forwards taps on its container to the listener.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.wsm.databinding.UiUserMenuItemBinding
import com.ralrevio.wsm.manager.WFCfgManager

class UIUserMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: UiUserMenuItemBinding? = null

    /**
     * Assigned by the owner; taps are ignored while it is null.
     */
    var listener: OnClickListener? = null

    init {
        binding = UiUserMenuItemBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

        binding?.uisumiContainer?.setOnClickListener {
            listener?.onClick()
        }
    }

    interface OnClickListener {
        fun onClick()
    }

    /**
     * Not called by this class itself, so the owner must call it to show current data. With an
     * active session, a stored name Sam shows S and Sam; an empty name or no session shows U and
     * Unknown.
     */
    fun refreshView() {
        val userName = StdCfgManager.get().userFirstName
        if (userName.isNotEmpty() && WFCfgManager.get().hasSession()) {
            // The non-empty check above guarantees index 0 exists; the initial is the first
            // character as stored, with its case unchanged.
            binding?.uisumiLetter?.text = userName.substring(0, 1)
            binding?.uisumiName?.text = userName
        } else {
            binding?.uisumiLetter?.text = "U"
            binding?.uisumiName?.text = "Unknown"
        }
    }
}
