/*
 * Compound view that inflates its diagnostics layout into itself and lets the host attach click
 * handlers to the layout's disable and send controls.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevio.wsm.databinding.RemoteDiagnosticsViewBinding

class RemoteDiagnosticsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: RemoteDiagnosticsViewBinding? = null

    init {
        // The binding is kept so the two setters below can reach the inflated controls.
        binding = RemoteDiagnosticsViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setOnDisableDiagnosticsClickListener(listener: OnClickListener?) {
        binding?.rdvDisableDiagnostics?.setOnClickListener(listener)
    }

    fun setOnSendDiagnosticsClickListener(listener: OnClickListener?) {
        binding?.rdvSendDiagnostics?.setOnClickListener(listener)
    }
}
