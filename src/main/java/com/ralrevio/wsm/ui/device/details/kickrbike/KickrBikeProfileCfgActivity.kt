package com.ralrevio.wsm.ui.device.details.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.ralrevio.common.log.Log
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeProfileCfgActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.view.UIItem

/**
 * - Configure a KICKR BIKE profile
 */
class KickrBikeProfileCfgActivity : BaseActivity() {

    /**
     * Null until refreshKickrBike registers a new profile for this screen; once set, later
     * refreshes and the delete button reuse the same id.
     */
    private var profileId: String? = null
    /**
     * Holds the latest edited name. It is taken from the stored profile only while still null, so
     * a refresh does not overwrite text the user typed. It is written back when the name field
     * loses focus and in onPause.
     */
    private var pendingName: String? = null
    private lateinit var stdSensor: StdSensor
    private lateinit var binding: KickrBikeProfileCfgActivityBinding

    override fun TAG() = TAG

    companion object {

        private const val TAG = "KickrBikeProfileCfgActivity"

        /**
         * A null profileId makes the opened screen create a new profile on its first refresh.
         * animateUD picks a vertical or a horizontal transition, and the opened activity also
         * reads it for its toolbar and navigation direction.
         */
        fun launch(activity: Activity?, profileId: String?, sensorId: Int, animateUD: Boolean) {
            activity?.startActivity(Intent(activity, KickrBikeProfileCfgActivity::class.java).apply {
                putExtra("profileId", profileId)
                putExtra("sensorId", sensorId)
                putExtra("animateUD", animateUD)
            })
            if (animateUD) {
                activity?.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = KickrBikeProfileCfgActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.kbpcaToolbar.initializeToolbar(this, true, intent.getBooleanExtra("animateUD", false))

        profileId = intent.getStringExtra("profileId")

        // A missing sensorId extra falls back to -1. When no sensor is found, the activity
        // finishes before stdSensor is assigned.
        val sensor = StdSensorManager.get().getSensor(intent.getIntExtra("sensorId", -1))
        if (sensor == null) {
            Log.e(TAG, "onCreate std sensor is null")
            finish()
            return
        } else {
            stdSensor = sensor
        }

        refreshKickrBike()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The properties are copied into locals so they can be smart-cast to non-null before
        // calling setName.
        val profileId = profileId
        val pendingName = pendingName
        if (profileId != null && pendingName != null) StdKickrBikeManager.get().setName(profileId, true, pendingName)
    }

    override fun onResume() {
        super.onResume()
        refreshKickrBike()
    }

    override fun onStart() {
        super.onStart()
        // The listener and the sensor request are paired with the stop and release calls in
        // onStop, both keyed by TAG, so they stay active only while the screen is started.
        mStdKickrBikeManagerListener.start(this)
        stdSensor.request(TAG)
    }

    override fun onStop() {
        super.onStop()
        mStdKickrBikeManagerListener.stop()
        stdSensor.release(TAG)
    }

    /**
     * Returns 0 for the bottom-to-top launch and 1 for the right-to-left launch.
     */
    override fun getNavigationDirection() = if (intent.getBooleanExtra("animateUD", false))
        0 else 1

    //    ---------------------------------------------------------------------------------------------
    //    Listeners
    //    ---------------------------------------------------------------------------------------------

    private val mStdKickrBikeManagerListener = object : StdKickrBikeManager.Listener() {
        override fun onBikeProfileChanged(profileId: String, isSelected: Boolean) {
            Log.v(TAG, "<< StdKickrBikeManager onBikeProfileChanged")
            // We don't care about selection
            if (this@KickrBikeProfileCfgActivity.profileId != null && this@KickrBikeProfileCfgActivity.profileId == profileId) {
                refreshKickrBike()
            }
        }
    }

    //    ---------------------------------------------------------------------------------------------
    //    Internal
    //    ---------------------------------------------------------------------------------------------

    private fun refreshKickrBike() {
        // Registration happens lazily on the first refresh. If it fails, profileId stays null, so
        // the next refresh (for example in onResume) tries again.
        if (profileId == null) {
            val newProfileCfg = StdKickrBikeManager.get().registerNewProfileCfg()
            if (newProfileCfg == null) {
                Log.e(TAG, "new registered profile is null")
                return
            }

            profileId = newProfileCfg.id
        }

        // Non-null here, because the branch above either assigned an id or returned.
        val profileId = profileId!!

        binding.kbpcaName.showMiddlePadding(false)

        val stdKickrBikeManager = StdKickrBikeManager.get()
        val profileCfg = stdKickrBikeManager.getProfileCfg(profileId)
        if (profileCfg == null) {
            Log.e(TAG, "refreshKickrBike no profileCfg")
            return
        }

        val name = profileCfg.getName(true)
        binding.kbpcaName.setLine2(name)
        if (pendingName == null) {
            pendingName = name
        }

        // A new listener replaces the old one on every refresh. It captures the manager and this
        // refresh's profileId.
        binding.kbpcaName.onEditTextChangedListener = object : UIItem.OnEditTextChangedListener() {
            override fun onTextChanged(text: String) {
                Log.v(TAG, "onTextChanged", text)
                pendingName = text
            }

            override fun onFocusChange(hasFocus: Boolean) {
                Log.v(TAG, "onFocusChange", hasFocus)
                // Saving on focus loss covers edits made without leaving the screen; onPause saves
                // the same value again.
                if (!hasFocus && null != pendingName) stdKickrBikeManager.setName(profileId, true, pendingName!!)
            }
        }

        if (!name.isNullOrEmpty()) binding.kbpcaToolbar.overrideTitle(this, name)

        KickrBikeProfileUIHelper.refreshKickrBikeProfileViews(
                activity,
                binding.kbpcaKickrBikeProfileCfgLayout,
                stdSensor,
                this.profileId
        )

        // The delete button shows only when more than one profile exists. With a single profile,
        // the bottom spacer shows instead, so the last profile cannot be removed here.
        if (stdKickrBikeManager.profileCfgs.size > 1) {
            binding.kbpcaDelete.visibility = View.VISIBLE
            binding.kbpcaFitBottomSpacer.visibility = View.GONE
        } else {
            binding.kbpcaDelete.visibility = View.GONE
            binding.kbpcaFitBottomSpacer.visibility = View.VISIBLE
        }

        // The field is read when the button is clicked. The profile is removed and the screen
        // closes, and nothing happens while the id is null.
        binding.kbpcaDelete.setOnClickListener {
            this@KickrBikeProfileCfgActivity.profileId?.let {
                stdKickrBikeManager.removeProfileCfg(it)
                finish()
            }
        }
    }
}
