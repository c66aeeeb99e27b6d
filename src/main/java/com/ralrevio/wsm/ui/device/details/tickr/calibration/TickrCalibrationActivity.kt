/*
 * Runs the Tickr calibration screens for one sensor inside a navigation host. `launch` starts the
 * activity with the sensor id as an intent extra. `onCreate` looks that id up in
 * `StdSensorManager` and finishes at once if no sensor is found. Otherwise it re-sets the
 * navigation graph so its start destination receives the same id as an argument. A destination
 * listener switches the toolbar's home icon between a cancel mark on the selection screen and a
 * back arrow elsewhere. `onOptionsItemSelected` makes that home button either finish the activity
 * or navigate up.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.ralrevio.common.log.Log
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrCalibrationActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class TickrCalibrationActivity : BaseActivity() {
    private lateinit var binding: TickrCalibrationActivityBinding
    private lateinit var stdSensor: StdSensor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TickrCalibrationActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tcaToolbar.initializeToolbar(this, true)

        // A missing extra defaults to 0 and goes through the same lookup; if no sensor has id 0,
        // the activity finishes.
        val sensorId = intent.getIntExtra("sensorId", 0)

        val stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onCreate no std sensor")
            finish()
            return
        }
        // The local `val` shadows the lateinit field, so the field is assigned only on the path
        // where a sensor was found.
        this.stdSensor = stdSensor

        val navHostFragment = supportFragmentManager.findFragmentById(binding.tcaFragmentContainerView.id) as NavHostFragment
        val navController = navHostFragment.navController

        val arg = Bundle()
        arg.putInt("sensorId", stdSensor.sensorId)
        // This sets the same graph again, this time with a bundle, so the start destination gets
        // `sensorId` as its arguments; without this step it would get none.
        navController.setGraph(navController.graph, arg)

        // The listener keeps the home icon in step with whichever screen is current.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            updateSupportActionBar(destination)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val navHostFragment = supportFragmentManager.findFragmentById(binding.tcaFragmentContainerView.id) as NavHostFragment
            val navController = navHostFragment.navController
            // At the start destination there is nothing in this graph to go up to, so the activity
            // itself is finished.
            if (navController.currentDestination?.id == navController.graph.startDestination) {
                finish()
                return true
            } else {
                return navController.navigateUp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //region Helpers

    private fun updateSupportActionBar(dest: NavDestination) {
        // Both branches show the home button; only the drawable differs.
        if (dest.id == R.id.tickrCalibrationSelectionFragment) {
            // Set Cancel
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_cancel)
        } else {
            // Set Back
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_arrow_left)
        }

    }

    //endregion

    override fun TAG(): String = TAG

    override fun getNavigationDirection(): Int = 1

    companion object {
        private const val TAG = "TickrCalibrationActivity"

        /**
         * A null activity is ignored without error; `onCreate` reads the id back under the same
         * "sensorId" key.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            val intent = Intent(activity, TickrCalibrationActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            activity?.startActivity(intent)

            // The slide transition is applied right after `startActivity` so it animates this
            // launch.
            activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }
}
