/*
 * Shows the bike assembly steps in order and lets the user go back with Done. The view binding
 * exists from onCreateView to onDestroyView and is nulled there, so each access uses safe calls.
 * Resuming the screen marks assembly completed in the shared bike manager. Inside the onboarding
 * activity, the screen also shows a sensor menu with an exit item.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.kickrbike

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeAssemblyFragmentBinding
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity

class KickrBikeAssemblyFragment : KickrBikeOnboardingFragment() {
    companion object {
        private const val TAG = "KickrBikeAssemblyFragment"
    }

    private var binding: KickrBikeAssemblyFragmentBinding? = null

    /**
     * The order added here is the order shown, and the adapter draws no top divider above the
     * first item.
     */
    private fun getAssemblyItems(): List<KickrBikeAssemblyItem> {
        val result = mutableListOf<KickrBikeAssemblyItem>()
        result.add(KickrBikeAssemblyItemBox)
        result.add(KickrBikeAssemblyItemLegs)
        result.add(KickrBikeAssemblyItemLevel)
        result.add(KickrBikeAssemblyItemPowerCable)
        result.add(KickrBikeAssemblyItemInsertHandlebars)
        result.add(KickrBikeAssemblyItemRotateHandlebars)
        result.add(KickrBikeAssemblyItemInsertCables)
        result.add(KickrBikeAssemblyItemInsertSeatPost)
        result.add(KickrBikeAssemblyItemPedals)
        return result
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KickrBikeAssemblyFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.kbafRecyclerView?.adapter = KickrBikeAssemblyAdapter(getAssemblyItems())

        binding?.kbafDone?.setOnClickListener {
            // Pops one entry off the navigation stack rather than going to a fixed destination.
            binding?.root?.findNavController()?.navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu appears only when hosted by the onboarding activity.
        setHasOptionsMenu(activity is OnboardingActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Removes any items already in the menu before inflating the sensor menu, so only its
        // entries show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            // With a known sensor, the exit result is returned. Without one, the activity finishes
            // and the event still falls through to the superclass.
            val sensor = getBikeStdSensor()
            if (sensor != null) {
                return exitSensorSetup(sensor.sensorId)
            } else {
                activity?.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Assembly is marked done as soon as the screen resumes, not when Done is tapped.
        StdKickrBikeManager.get().setBikeAssembleCompleted(true)

        activity?.title = getString(R.string.bike_onboarding_setup_assembly_instructions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun TAG(): String = TAG
}
