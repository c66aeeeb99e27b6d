/*
 * Shows a rear-cassette picker made of three parts: a radio group of cog counts from 9 to 12, a
 * row of up to 16 chips naming the preset cassettes read from a JSON asset, and a custom panel of
 * up to 12 tooth-count boxes. The public refreshView(Activity, cfg) loads the asset once into
 * cassettes, then rebuilds the chips for the config's cog count. It checks the chip whose gear
 * list equals the config's teeth, or else opens the custom panel. Count buttons, preset chips and
 * custom boxes never edit the config themselves; each choice goes out through listener.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.chip.Chip
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.support.util.StdJSONUtils
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiKickrBikeCassetteLayoutBinding
import com.ralrevio.wsm.util.UINumberPickerDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Provides a UI to let the user pick a cassette
 */
class UIKickrBikeCassetteLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "UIKickrBikeCassetteLayout"
        /**
         * Asset read by StdJSONUtils; the code expects an object keyed by the cog count as a
         * string, each value holding a "cassettes" array of objects with "description" and "gears"
         * fields.
         */
        private const val CASSETTE_GEAR_COMBOS_FILE = "gear-combos.json"
    }

    /**
     * Inflated and attached to this view in init; every access goes through ?. so a null binding
     * turns updates into no-ops.
     */
    private var binding: UiKickrBikeCassetteLayoutBinding? = null

    /**
     * The last visible chip of the latest rebuild, which is the custom one; showCustomView checks
     * it so the chip and the panel agree.
     */
    private var mCustomChip: Chip? = null
    /**
     * Parsed asset, filled only by the public refreshView. Until then the private refreshView logs
     * and returns, including when a count button is tapped first.
     */
    private var cassettes: JSONObject? = null

    /**
     * Cassette layout event listener
     */
    interface OnCassetteLayoutClickListener {
        /**
         * cogCount is 9, 10, 11 or 12, one per radio button.
         */
        fun onCassetteNumberClick(cogCount: Int)
        /**
         * Receives an array sized to the cog count, holding the preset's "gears" values in JSON
         * order.
         */
        fun onCassetteRangeClick(range: IntArray?)
        /**
         * index is the cog position in the config (0 is the first entry); toothCount was picked
         * within the neighbour bounds computed in showCustomView.
         */
        fun onCassetteCustomToothCountChange(index: Int, toothCount: Int)
    }

    /**
     * While null, every event is dropped.
     */
    var listener: OnCassetteLayoutClickListener? = null

    /**
     * The custom panel's visibility doubles as the "custom mode" flag that refreshView reads to
     * keep the panel open across rebuilds.
     */
    private val isShowingCustom: Boolean get() = binding?.uikbclCassetteCustom?.visibility == View.VISIBLE

    private fun hideCustomView() {
        binding?.uikbclCassetteCustom?.visibility = View.GONE
    }

    init {
        binding = UiKickrBikeCassetteLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        /**
         * When in onboarding, the top layout is shown instead of the second title and the cog count label
         */
        var onboarding = false
        // With no XML attributes, as when built from code, the view uses the non-onboarding
        // layout.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.UIKickrBikeCassetteLayout, 0, 0)
            onboarding =
                array.getBoolean(R.styleable.UIKickrBikeChainRingLayout_uikbcrl_isOnboarding, false)
            // The TypedArray must be recycled after reading.
            array.recycle()
        }

        if (onboarding) {
            binding?.uikbclTopLayout?.visibility = View.VISIBLE
            binding?.uikbclCassetteTitle2?.visibility = View.GONE
            binding?.uikbclCassetteTextNumcogs?.visibility = View.GONE
        } else {
            binding?.uikbclTopLayout?.visibility = View.GONE
            binding?.uikbclCassetteTitle2?.visibility = View.VISIBLE
            binding?.uikbclCassetteTextNumcogs?.visibility = View.VISIBLE
        }

        // Picking a count rebuilds the chips with no config, so no preset is selected, then
        // reports the count. Inside that rebuild, a null config with no matching preset makes
        // showCustomView open the panel, and hideCustomView at the end closes it again.
        binding?.uikbclCassetteNumCogsOptions?.setOnCheckedChangeListener { _, checkedID ->
            when (checkedID) {
                R.id.uikbcl_cassette_numCogs_9 -> {
                    refreshViewForCount(9)
                    listener?.onCassetteNumberClick(9)
                }
                R.id.uikbcl_cassette_numCogs_10 -> {
                    refreshViewForCount(10)
                    listener?.onCassetteNumberClick(10)
                }
                R.id.uikbcl_cassette_numCogs_11 -> {
                    refreshViewForCount(11)
                    listener?.onCassetteNumberClick(11)
                }
                R.id.uikbcl_cassette_numCogs_12 -> {
                    refreshViewForCount(12)
                    listener?.onCassetteNumberClick(12)
                }
            }
            hideCustomView()
        }
    }

    /**
     * Scans the presets for this cog count and reports the gears of each whose description equals
     * desc. It reports nothing if none match, and once per match if descriptions repeat.
     */
    private fun notifyRangeClick(cogs: Int, desc: String) {
        try {
            // org.json's getJSONObject throws JSONException for a missing key, which the catch
            // below logs; the null check only covers cassettes being null.
            val cassetteForNumCogs = cassettes?.getJSONObject("" + cogs)
            if (cassetteForNumCogs == null) {
                Log.e(TAG, "notifyRangeClick for $cogs speed json object is null")
                return
            }
            val cassetteOptions = cassetteForNumCogs.getJSONArray("cassettes")
            if (cassetteOptions == null) {
                Log.e(TAG, "notifyRangeClick for $cogs cassettes json array is null")
                return
            }
            for (t in 0 until cassetteOptions.length()) {
                val chainRingOption = cassetteOptions[t] as JSONObject?
                if (chainRingOption != null && chainRingOption.getString("description") == desc) {
                    val gearsArray = chainRingOption.getJSONArray("gears")
                    if (gearsArray != null) {
                        // Sized to the cog count, so a shorter "gears" list leaves trailing zeros.
                        val gears = IntArray(cogs)
                        for (g in 0 until gearsArray.length()) {
                            gears[g] = gearsArray.getInt(g)
                        }
                        listener?.onCassetteRangeClick(gears)
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "notifyRangeClick json exception")
        }
    }

    /**
     * Loads the asset on the first call only. Cog counts outside 9..13 are logged and leave the
     * view unchanged.
     */
    fun refreshView(activity: Activity, rearGearCfg: CruxBikeGearCfg) {
        if (cassettes == null) {
            cassettes = StdJSONUtils.loadJSONFromAsset(activity, CASSETTE_GEAR_COMBOS_FILE)
        }

        val gearCount = rearGearCfg.cogCount
        when (gearCount) {
            in 9..13 -> refreshView(gearCount, rearGearCfg)
            else -> Log.e(TAG, "refreshView rearGearCfg has invalid cog count")
        }
    }

    /**
     * Rebuilds the chips for numCogs: every preset description, then a "Custom" label last. The
     * first preset whose gears equal the config's teeth becomes the selected one. Example: 3
     * presets for 11 cogs gives rangeCount 4, so chips A–C get descriptions, D is Custom and E–P
     * are hidden.
     */
    private fun refreshView(numCogs: Int, gearCfg: CruxBikeGearCfg?) {
        if (cassettes == null) {
            Log.e(TAG, "refreshViewForCount cassettes json is null")
            return
        }

        // Stays null when no config is given, so no preset can match and nothing is preselected.
        var selectedGears: IntArray? = null
        if (gearCfg != null) {
            selectedGears = IntArray(numCogs)
            for (i in 0 until numCogs) {
                selectedGears[i] = gearCfg.getCogToothCount(i)
            }
        }

        try {
            val cassetteForNumCogs = cassettes?.getJSONObject("" + numCogs)
            if (cassetteForNumCogs == null) {
                Log.e(TAG, "refreshView for $numCogs speed json object is null")
                return
            }
            val cassettesJSONArray = cassetteForNumCogs.getJSONArray("cassettes")
            if (cassettesJSONArray == null) {
                Log.e(TAG, "refreshView for $numCogs cassettes json array is null")
                return
            }
            // The extra slot holds the custom label.
            val rangeCount = cassettesJSONArray.length() + 1
            val ranges = arrayOfNulls<String>(rangeCount)
            var selectedRange: String? = null
            for (r in 0 until rangeCount - 1) {
                val chainRingOption = cassettesJSONArray[r] as JSONObject?
                val range = chainRingOption?.getString("description")
                ranges[r] = range

                // The first match wins; later presets with identical gears are not compared.
                if (selectedRange == null) {
                    val cassetteGearsArray = chainRingOption?.getJSONArray("gears")
                    if (cassetteGearsArray != null && selectedGears != null) {
                        // Padding to numCogs makes contentEquals compare equal lengths; a shorter
                        // JSON list keeps zeros and cannot match real tooth counts.
                        val gears = IntArray(numCogs)
                        for (g in 0 until cassetteGearsArray.length()) {
                            gears[g] = cassetteGearsArray.getInt(g)
                        }

                        if (gears.contentEquals(selectedGears)) {
                            selectedRange = range
                        }
                    }
                }
            }
            ranges[rangeCount - 1] = context.getString(R.string.Custom)

            // Any count other than 9–12 (13 can arrive from the public overload) checks the 11
            // button.
            when (numCogs) {
                9 -> binding?.uikbclCassetteNumCogs9?.isChecked = true
                10 -> binding?.uikbclCassetteNumCogs10?.isChecked = true
                11 -> binding?.uikbclCassetteNumCogs11?.isChecked = true
                12 -> binding?.uikbclCassetteNumCogs12?.isChecked = true
                else -> binding?.uikbclCassetteNumCogs11?.isChecked = true
            }

            // Only 16 chips exist, so at most 15 presets plus Custom can be shown.
            for (i in 0..15) {
                val chip = when (i + 1) {
                    1 -> binding?.uikbclCassetteRangeA
                    2 -> binding?.uikbclCassetteRangeB
                    3 -> binding?.uikbclCassetteRangeC
                    4 -> binding?.uikbclCassetteRangeD
                    5 -> binding?.uikbclCassetteRangeE
                    6 -> binding?.uikbclCassetteRangeF
                    7 -> binding?.uikbclCassetteRangeG
                    8 -> binding?.uikbclCassetteRangeH
                    9 -> binding?.uikbclCassetteRangeI
                    10 -> binding?.uikbclCassetteRangeJ
                    11 -> binding?.uikbclCassetteRangeK
                    12 -> binding?.uikbclCassetteRangeL
                    13 -> binding?.uikbclCassetteRangeM
                    14 -> binding?.uikbclCassetteRangeN
                    15 -> binding?.uikbclCassetteRangeO
                    16 -> binding?.uikbclCassetteRangeP
                    else -> null
                }

                if (i < rangeCount) {
                    val range = ranges[i]
                    chip?.visibility = View.VISIBLE
                    chip?.text = range

                    // The same decision runs for every visible chip. An open panel stays open and
                    // is refilled with this config. Otherwise a preset match hides it and checks
                    // the matching chip, and no match opens it.
                    if (isShowingCustom) {
                        showCustomView(gearCfg)
                    } else if (selectedRange != null) {
                        hideCustomView()
                        if (ranges[i] == selectedRange) {
                            chip?.isChecked = true
                        }
                    } else {
                        showCustomView(gearCfg)
                    }

                    // Every chip but the last is a preset. Its listener hides the panel and looks
                    // the gears up again by description.
                    if (i < rangeCount - 1) {
                        chip?.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                hideCustomView()
                                notifyRangeClick(numCogs, range ?: "")
                            }
                        }
                    } else {
                        // The last chip is Custom. Its listener opens the panel with the config
                        // captured in this rebuild, which is null after a count change, so the
                        // boxes are then shown without being filled.
                        chip?.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                showCustomView(gearCfg)
                            }
                        }
                        mCustomChip = chip

                        // A config that matches no preset checks the custom chip; a null config
                        // leaves the chip states as they were.
                        if (selectedRange == null && gearCfg != null) {
                            chip?.isChecked = true
                        }
                    }
                } else {
                    chip?.visibility = View.GONE
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "refreshViewForCount json exception")
        }
    }

    /**
     * Used by the count buttons; the null config means no preset match and no box values.
     */
    private fun refreshViewForCount(numCogs: Int) {
        refreshView(numCogs, null)
    }

    /**
     * Shows the panel, checks the custom chip, then fills and wires the boxes. offset = 12 -
     * cogCount maps config index to box. Example: with 11 cogs offset is 1, so index 0 fills
     * uikbclCassetteEditEleventh and index 10 fills uikbclCassetteEditSmallest; with 9 cogs index
     * 0 fills the Ninth box.
     */
    private fun showCustomView(gearCfg: CruxBikeGearCfg?) {
        binding?.uikbclCassetteCustom?.visibility = View.VISIBLE
        mCustomChip?.isChecked = true

        if (gearCfg == null) {
            Log.e(TAG, "showCustomView gear cfg is null")
            return
        }

        // Set text to the tooth count
        val cogCount = gearCfg.cogCount
        val offset = 12 - cogCount
        for (i in 0 until cogCount) {
            val teeth = gearCfg.getCogToothCount(i).toString()
            when (i + offset) {
                0 -> binding?.uikbclCassetteEditTwelfth?.setText(teeth)
                1 -> binding?.uikbclCassetteEditEleventh?.setText(teeth)
                2 -> binding?.uikbclCassetteEditTenth?.setText(teeth)
                3 -> binding?.uikbclCassetteEditNinth?.setText(teeth)
                4 -> binding?.uikbclCassetteEditEighth?.setText(teeth)
                5 -> binding?.uikbclCassetteEditSeventh?.setText(teeth)
                6 -> binding?.uikbclCassetteEditSixth?.setText(teeth)
                7 -> binding?.uikbclCassetteEditFifth?.setText(teeth)
                8 -> binding?.uikbclCassetteEditFourth?.setText(teeth)
                9 -> binding?.uikbclCassetteEditThird?.setText(teeth)
                10 -> binding?.uikbclCassetteEditSecond?.setText(teeth)
                11 -> binding?.uikbclCassetteEditSmallest?.setText(teeth)
            }
        }

        // Show/hide the larger cog edit boxes as necessary
        when (cogCount) {
            // With 9 cogs the Ninth box holds the largest cog, so the three boxes above it are
            // hidden. Each higher count shows one more box and moves the largest-cog label up by
            // one.
            9 -> {
                binding?.uikbclCassetteTextNinth?.setText(R.string.bike_config_cassette_custom_range_largest_cog)
                binding?.uikbclCassetteEditTenth?.visibility = View.GONE
                binding?.uikbclCassetteEditEleventh?.visibility = View.GONE
                binding?.uikbclCassetteEditTwelfth?.visibility = View.GONE
                binding?.uikbclCassetteTextTenth?.visibility = View.GONE
                binding?.uikbclCassetteTextEleventh?.visibility = View.GONE
                binding?.uikbclCassetteTextTwelfth?.visibility = View.GONE
            }
            10 -> {
                binding?.uikbclCassetteTextNinth?.setText(R.string.bike_config_cassette_custom_range_ninth_cog)

                binding?.uikbclCassetteEditTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTenth?.setText(R.string.bike_config_cassette_custom_range_largest_cog)
                binding?.uikbclCassetteEditEleventh?.visibility = View.GONE
                binding?.uikbclCassetteEditTwelfth?.visibility = View.GONE
                binding?.uikbclCassetteTextTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextEleventh?.visibility = View.GONE
                binding?.uikbclCassetteTextTwelfth?.visibility = View.GONE
            }
            11 -> {
                binding?.uikbclCassetteTextNinth?.setText(R.string.bike_config_cassette_custom_range_ninth_cog)

                binding?.uikbclCassetteEditTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTenth?.setText(R.string.bike_config_cassette_custom_range_tenth_cog)
                binding?.uikbclCassetteEditEleventh?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextEleventh?.setText(R.string.bike_config_cassette_custom_range_largest_cog)
                binding?.uikbclCassetteEditTwelfth?.visibility = View.GONE
                binding?.uikbclCassetteTextTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextEleventh?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTwelfth?.visibility = View.GONE
            }
            12 -> {
                binding?.uikbclCassetteTextNinth?.setText(R.string.bike_config_cassette_custom_range_ninth_cog)

                binding?.uikbclCassetteEditTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTenth?.setText(R.string.bike_config_cassette_custom_range_tenth_cog)
                binding?.uikbclCassetteEditEleventh?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextEleventh?.setText(R.string.bike_config_cassette_custom_range_eleventh_cog)
                binding?.uikbclCassetteEditTwelfth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTenth?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextEleventh?.visibility = View.VISIBLE
                binding?.uikbclCassetteTextTwelfth?.visibility = View.VISIBLE
            }
        }

        // Add click handlers
        for (i in 0 until cogCount) {
            // Same index-to-box mapping as the filling loop above, so each box's click knows its
            // config index.
            val editText = when (i + offset) {
                0 -> binding?.uikbclCassetteEditTwelfth
                1 -> binding?.uikbclCassetteEditEleventh
                2 -> binding?.uikbclCassetteEditTenth
                3 -> binding?.uikbclCassetteEditNinth
                4 -> binding?.uikbclCassetteEditEighth
                5 -> binding?.uikbclCassetteEditSeventh
                6 -> binding?.uikbclCassetteEditSixth
                7 -> binding?.uikbclCassetteEditFifth
                8 -> binding?.uikbclCassetteEditFourth
                9 -> binding?.uikbclCassetteEditThird
                10 -> binding?.uikbclCassetteEditSecond
                11 -> binding?.uikbclCassetteEditSmallest
                else -> null
            }
            if (editText != null) {
                val cogIndex = i
                // Bounds keep entries strictly decreasing by index: one above the next entry, one
                // below the previous, with 10 and 70 at the ends. Example: teeth [36, 32, 28] at
                // index 1 gives min 29 and max 35. The values are captured now, so they update
                // only when showCustomView runs again.
                val minumum = if (cogIndex == cogCount - 1) 10 else gearCfg.getCogToothCount(i + 1) + 1
                val maximum = if (cogIndex == 0) 70 else gearCfg.getCogToothCount(i - 1) - 1
                val value = gearCfg.getCogToothCount(i)
                editText.setOnClickListener { showNumberPickerDialog(cogIndex, minumum, maximum, value) }
            }
        }
    }

    private fun showNumberPickerDialog(index: Int, min: Int, max: Int, value: Int) {
        val context = context
        if (context == null) {
            Log.e(TAG, "showNumberPickerDialog context is null")
            return
        }

        // The picked number is only reported with its cog index; the box text is not changed here,
        // so it updates only after a refreshView with the new config.
        UINumberPickerDialog.show(
            context,
            R.string.bike_settings_Number_of_teeth,
            min,
            max,
            value,
            object : UINumberPickerDialog.Listener {
                override fun onNumberSelected(number: Int) {
                    listener?.onCassetteCustomToothCountChange(index, number)
                }
            })
    }
}
