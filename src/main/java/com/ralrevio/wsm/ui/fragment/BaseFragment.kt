/*
 * Gives subclasses one shared Poller whose onPoll forwards to the fragment's onPoll. When
 * usePoller returns true, the poller is started in onStart and stopped in onStop.
 */
package com.ralrevio.wsm.ui.fragment

import androidx.fragment.app.Fragment

import com.ralrevio.common.threading.Poller

abstract class BaseFragment : Fragment() {

    abstract fun TAG(): String

    private val _poller = object : Poller(1000, "BaseFragment") {
        override fun onPoll() = this@BaseFragment.onPoll()
    }

    open fun onPoll() {}

    open fun usePoller(): Boolean = false

    val poller: Poller
        get() = _poller

    override fun onStart() {
        super.onStart()
        if (usePoller())
            _poller.start()
    }

    override fun onStop() {
        super.onStop()
        if (usePoller())
            _poller.stop()
    }
}
