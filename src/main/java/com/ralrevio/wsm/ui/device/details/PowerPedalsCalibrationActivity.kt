/*
 * Opens pedal calibration for one sensor. launch stores the sensor id as an intent extra.
 * createFragment passes it, under the same key, into the nested fragment's arguments, where
 * getSensorId reads it. When calibration closes, or the user presses the up button, the activity
 * finishes.
 */
package com.ralrevio.wsm.ui.device.details

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.BaseFragmentActivity
import com.ralrevio.wsm.ui.onboarding.fragment.setup.PowerPedalsCalibrationFragment

class PowerPedalsCalibrationActivity : BaseFragmentActivity() {
    companion object {
        private const val KEY_SENSOR_ID = "sensorId"
        fun launch(
            activity: android.app.Activity?,
            sensorId: Int
        ) {
            // With a null activity, the method returns without starting anything.
            val intent = Intent(activity ?: return, PowerPedalsCalibrationActivity::class.java)
            intent.putExtra(KEY_SENSOR_ID, sensorId)
            activity?.startActivity(intent)
        }
    }

    override fun TAG(): String {
        return "PowerPedalsCalibrationA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun createFragment(): Fragment {
        // If the extra is missing, -1 is passed through as the sensor id.
        return PowrlinkCalibrationFragment.create(
            intent?.getIntExtra(KEY_SENSOR_ID, -1) ?: -1
        )
    }

    class PowrlinkCalibrationFragment : PowerPedalsCalibrationFragment() {
        companion object {
            fun create(sensorId: Int): PowrlinkCalibrationFragment {
                val args = Bundle()
                args.putInt(KEY_SENSOR_ID, sensorId)
                val fragment = PowrlinkCalibrationFragment()
                fragment.arguments = args
                return fragment
            }
        }

        override fun getSensorId(): Int? {
            // A missing argument gives -1, not null, even though the return type allows null.
            return arguments?.getInt(KEY_SENSOR_ID, -1) ?: -1
        }

        override fun onClosePedalsCalibration() {
            activity?.finish()
        }

        /**
         * This fragment always reports a null product family to the base fragment.
         */
        override fun getProductFamily(): ProductFamily? {
            return null
        }
    }
}
