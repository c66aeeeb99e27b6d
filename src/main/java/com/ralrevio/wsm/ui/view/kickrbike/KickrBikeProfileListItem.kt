/*
 * A list row that describes one stored bike profile, looked up by id in the StdKickrBikeManager
 * singleton. refreshView writes a title from the profile's two names and a description of the
 * front chainrings, the rear cassette and the shifting type. It then marks the row with a check
 * and bold fonts when the id equals the manager's selected profile. A null id or a missing config
 * logs an error and returns early, leaving whatever the views showed before.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.ralrevio.common.log.Log
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeProfileListItemBinding

class KickrBikeProfileListItem : ConstraintLayout {
    private var binding: KickrBikeProfileListItemBinding? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = KickrBikeProfileListItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * The title, description and highlight are filled in only here.
     */
    fun refreshView(profileId: String?) {
        if (profileId == null) {
            Log.e(TAG, "refreshView profileId is null")
            return
        }

        val manager = StdKickrBikeManager.get()
        val profileCfg = manager.getProfileCfg(profileId)
        if (profileCfg == null) {
            Log.e(TAG, "refreshView cfg for profile id is null")
            return
        }

        // getName(true) is the base title, and a non-empty getName(false) is appended in
        // parentheses, e.g. "A" and "B" give "A (B)".
        var title = profileCfg.getName(true)
        val userName = profileCfg.getName(false)
        if (userName != null && userName.isNotEmpty()) {
            title += " ($userName)"
        }
        binding?.wfKbpliTitle?.text = title

        val desc = StringBuilder()

        // Create the string representation for the gear and cog configuration
        val frontGearCfg = profileCfg.getGearCfg(true)
        val cogCount = frontGearCfg.cogCount
        // Front tooth counts are joined by slashes in index order, e.g. counts 50 and 34 give
        // "50/34"; a cog count of zero adds nothing before the comma.
        for (i in 0 until cogCount) {
            desc.append(frontGearCfg.getCogToothCount(i))
            if (i != cogCount - 1) {
                desc.append("/")
            }
        }
        desc.append(", ")

        val backGearCfg = profileCfg.getGearCfg(false)
        val backGearCogCount = backGearCfg.cogCount
        // The speed count comes first, then the tooth count at the last index followed by the one
        // at index 0, e.g. 11 cogs with last entry 32 and first entry 11 give "11spd, 32-11T".
        val backGearRatio = String.format("%dspd, %d-%dT", backGearCogCount, backGearCfg.getCogToothCount(backGearCogCount - 1), backGearCfg.getCogToothCount(0))
        desc.append(backGearRatio)
        desc.append(", ")

        // Create the shifting type string
        desc.append("\n")
        // Each known type yields a string resource that is appended below; type 0 instead appends
        // its own brand-and-type string and yields null so nothing more is added. Type 255 logs
        // and falls back to the synchro text, and any other value adds no shifting text, so the
        // description then ends with ", " and a newline.
        val shiftingOptionId = when (profileCfg.shiftingCfgType) {
            0 -> { // mechanical
                val shiftingBrandMechType =
                String.format(
                    context.getString(R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX),
                    context.getString(R.string.bike_config_shifting_option_shimano_mechanical_type)
                )
                desc.append(shiftingBrandMechType)
                (null)
            }
            1 -> {
                R.string.bike_config_shifting_option_shimano_synchro
            }
            4 -> {
                R.string.bike_config_shifting_option_campagnolo
            }
            2 -> {
                R.string.bike_config_shifting_option_sram_etap
            }
            3 -> {
                R.string.bike_config_shifting_option_sram_mechanical
            }
            255 -> { // unknown
                Log.e(TAG, "refresh view unknown shifting cfg type")
                R.string.bike_config_shifting_option_shimano_synchro
            }
            else -> null
        }
        shiftingOptionId?.let { desc.append(context.getString(it)) }
        binding?.wfKbpliDesc?.text = desc.toString()

        // Highlight the selected profile
        val selectedProfileId = manager.selectedProfileId
        // Both branches set the check and both fonts, so calling refreshView again after the
        // selection changes fully resets the row; INVISIBLE keeps the check's space so unselected
        // rows stay aligned with selected ones.
        if (selectedProfileId != null && selectedProfileId == profileId) {
            binding?.wfKbpliCheck?.visibility = View.VISIBLE
            binding?.wfKbpliTitle?.setTypeface(ResourcesCompat.getFont(context, R.font.inter_bold), Typeface.NORMAL)
            binding?.wfKbpliDesc?.setTypeface(ResourcesCompat.getFont(context, R.font.inter_bold), Typeface.NORMAL)
        } else {
            binding?.wfKbpliCheck?.visibility = View.INVISIBLE
            binding?.wfKbpliTitle?.setTypeface(ResourcesCompat.getFont(context, R.font.inter_regular), Typeface.NORMAL)
            binding?.wfKbpliDesc?.setTypeface(ResourcesCompat.getFont(context, R.font.inter_regular), Typeface.NORMAL)
        }
    }

    companion object {
        private const val TAG = "KickrBikeProfileListItem"
    }
}
