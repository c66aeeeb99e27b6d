/*
 * Hosts the onboarding navigation graph in a NavHostFragment and keeps the toolbar's back arrow in
 * step with the current destination. It also tracks the ids of sensors that onboarding screens
 * request. requestSensor and releaseSensor add or remove an id while requesting or releasing the
 * sensor under this activity's tag. onStop releases every listed sensor but keeps the list, and
 * onStart requests the same ids again, so the requests survive a stop and start. The companion
 * launch methods start the activity with a slide-up transition.
 */
package com.ralrevio.wsm.ui.onboarding.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.ralrevio.common.log.Log
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.OnboardingActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class OnboardingActivity : BaseActivity() {

    private lateinit var binding: OnboardingActivityBinding
    /**
     * Ids of sensors this activity holds a request on; an id is added only after a duplicate check
     * and only when the sensor manager returns a sensor for it.
     */
    private val _pairedSensors: MutableList<Int> = mutableListOf()

    /**
     * Returns the backing list itself rather than a copy, so readers such as
     * BaseOnboardingFragment see every later add and remove.
     */
    val pairedSensors: MutableList<Int>
        get() = _pairedSensors

    /**
     * Set by any requestSensor call that passes the duplicate check, even when no sensor is found
     * for the id; nothing here resets it.
     */
    private var _hasLaunchedDeviceFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnboardingActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.oaToolbar.initializeToolbar(this)
        // Blanks the title so the toolbar shows nothing until setTitle supplies one.
        binding.oaToolbar.overrideTitle(this, "")

        (supportFragmentManager
                .findFragmentById(binding.oaFragmentContainerView.id) as NavHostFragment)
                .navController.apply {
                    // Refreshes the up arrow on each navigation change so its visibility always
                    // matches the destination now shown.
                    addOnDestinationChangedListener { _, destination, _ ->
                        updateSupportActionBar(destination)
                    }
                }
    }

    override fun onStart() {
        super.onStart()
        // Requests again each tracked sensor that onStop released, so the ids kept in the list
        // stay requested when the activity returns.
        for (sensorId in _pairedSensors) {
            StdSensorManager.get().getSensor(sensorId)?.request(TAG)
        }
    }

    override fun onStop() {
        super.onStop()
        // Releases the sensors but keeps their ids, which onStart uses to request them again.
        releaseSensors()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // At the graph's start destination, up closes the activity; anywhere else it pops one
            // destination and returns navigateUp's result.
            android.R.id.home -> {
                val navHostFragment = supportFragmentManager
                        .findFragmentById(binding.oaFragmentContainerView.id)
                                as NavHostFragment
                navHostFragment.navController.apply {
                    currentDestination?.let {
                        if (it.id == graph.startDestination) {
                            finish()
                            // This returns from onOptionsItemSelected itself, so navigateUp is
                            // skipped after finish.
                            return true
                        }
                    }
                }
                navHostFragment.navController.navigateUp()
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Mirrors the title into the custom toolbar, which otherwise keeps the blank title set in
        // onCreate.
        binding.oaToolbar.overrideTitle(this, title.toString())
    }

    fun hasLaunchedDeviceFound(): Boolean = _hasLaunchedDeviceFound

    fun requestSensor(sensorId: Int) {
        // A repeated id returns here, so the sensor is not requested twice and the flag is left as
        // it was.
        if (_pairedSensors.contains(sensorId)) {
            return
        }
        val sensor = StdSensorManager.get().getSensor(sensorId)
        sensor?.apply {
            request(TAG)
            _pairedSensors.add(this.sensorId)
        }
        _hasLaunchedDeviceFound = true
    }

    fun releaseSensor(sensorId: Int) {
        // Ids that are not listed are ignored; if the manager returns no sensor, the id stays in
        // the list.
        if (!_pairedSensors.contains(sensorId)) {
            return
        }
        val sensor = StdSensorManager.get().getSensor(sensorId)
        sensor?.apply {
            release(TAG)
            _pairedSensors.remove(this.sensorId)
        }
    }

    /**
     * Releases each listed sensor that still resolves and skips the rest, leaving the list
     * unchanged.
     */
    private fun releaseSensors() {
        for (sensorId in _pairedSensors) {
            val sensor = StdSensorManager.get().getSensor(sensorId) ?: continue
            sensor.release(TAG)
        }
    }

    private fun updateSupportActionBar(destination: NavDestination) {
        // The first matching branch wins, so the assembly and bike-fit results screens hide the up
        // arrow.
        when (destination.id) {
            R.id.kickrBikeAssemblyFragment,
            R.id.bikeFitResultsFragment -> supportActionBar?.setDisplayHomeAsUpEnabled(false)
            // These screens show the back indicator, the same as the else branch.
            R.id.kickrBikeHomeFragment,
            R.id.kickrBikeAssemblyFragment,
            R.id.bikeFitResultsFragment,
            R.id.locationPermissionsFragment,
            R.id.productFamilyFragment,
            R.id.deviceSearchFragment,
            R.id.kickrAssemblyInstructionsFragment,
            R.id.kickrBikeHomeFragment -> {
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(true)
                    setHomeAsUpIndicator(R.drawable.ic_detail_disclosure_indicator_back)
                }
            }
            // During a firmware upgrade the arrow appears only if the manager allows cancelling;
            // this is checked once, when the screen is reached.
            R.id.onboardingFwuFragment -> {
                val isVisible = StdFwuManager.get().canCancelFwu()
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(isVisible)
                    setHomeAsUpIndicator(R.drawable.ic_detail_disclosure_indicator_back)
                }
            }
            else -> {
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(true)
                    setHomeAsUpIndicator(R.drawable.ic_detail_disclosure_indicator_back)
                }
            }
        }
    }

    override fun TAG(): String = TAG

    companion object {
        private const val TAG = "OnboardingActivity"

        /**
         * Starts for a result under requestCode (default 0); a null activity skips both the start
         * and the transition.
         */
        fun launch(activity: Activity?, requestCode: Int = 0) {
            Log.i(TAG, "launch")
            activity?.run {
                val intent = Intent(activity, OnboardingActivity::class.java)
                activity.startActivityForResult(intent, requestCode)
            }
            activity?.overridePendingTransition(
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
            )
        }

        @Suppress("unused")
        fun launch(activity: Activity) {
            Log.i(TAG, "launch")
            activity.apply {
                startActivity(Intent(activity, OnboardingActivity::class.java))
                overridePendingTransition(
                        R.anim.slide_bottom_to_top_in,
                        R.anim.slide_bottom_to_top_out
                )
            }
        }
    }
}
