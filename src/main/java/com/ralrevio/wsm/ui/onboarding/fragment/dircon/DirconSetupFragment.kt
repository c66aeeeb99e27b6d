/*
 * Shows a setup screen whose only action, the dsfGotIt button, pops the navigation back stack. It
 * also replaces the options menu with sensor_menu so that its sm_exit item can close the hosting
 * activity. The view binding exists only between onCreateView and onDestroyView, so every use of
 * it goes through a null-safe call.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.dircon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DirconSetupFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

open class DirconSetupFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "DirconSetupFragment"
    }

    override fun TAG() = TAG

    private var binding: DirconSetupFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the framework never calls onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DirconSetupFragmentBinding.inflate(layoutInflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.dsfGotIt?.setOnClickListener { onGotItClicked() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items already added by the activity or by earlier fragments, so
        // only the items from sensor_menu show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.sm_exit) {
            activity?.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume rather than once, so it is restored whenever this
        // fragment becomes active again.
        activity?.title = getString(R.string.DIRECT_CONNECT_SETUP)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, and dropping the binding stops it from holding on to
        // the destroyed view hierarchy.
        binding = null
    }

    /**
     * Does nothing if the view is already gone, because binding is then null.
     */
    protected fun onGotItClicked() {
        binding?.root?.let { view ->
            view.findNavController().navigateUp()
        }
    }
}
