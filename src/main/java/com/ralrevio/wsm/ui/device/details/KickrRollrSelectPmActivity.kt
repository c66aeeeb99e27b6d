/*
 * Hosts KickrRollrSelectPmFragment for the sensor id given to launch; a missing intent or extra
 * passes -1 to the fragment.
 */
package com.ralrevio.wsm.ui.device.details

import android.content.Context
import android.content.Intent

import com.ralrevio.wsm.ui.BaseFragmentActivity

class KickrRollrSelectPmActivity : BaseFragmentActivity() {

    override fun createFragment(): KickrRollrSelectPmFragment {
        return KickrRollrSelectPmFragment.create(intent?.getIntExtra("sensorId", -1) ?: -1)
    }

    override fun TAG(): String = TAG

    companion object {
        /**
         * Only the sensor id is passed, and no transition is overridden.
         */
        fun launch(context: Context, sensorId: Int) {
            val intent = Intent(context, KickrRollrSelectPmActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            context.startActivity(intent)
        }
        private const val TAG = "KickrRollrPmSelectAct"
    }

}
