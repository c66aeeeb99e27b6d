/*
 * Shows a fixed reference list of how the left and right shift paddles behave for five shifting
 * setups: Shimano mechanical, Shimano Synchro, SRAM mechanical, SRAM eTap and Campagnolo. launch
 * opens the screen with a slide-up transition. onCreate binds the layout and sets up the toolbar.
 * Every onResume calls refreshView, which rebuilds the whole row list from string and drawable
 * resources. On the first pass refreshView creates the adapter, and on later passes it passes the
 * new list to the existing adapter. Pressing the toolbar's home button behaves exactly like
 * pressing back.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeShiftingExplainedActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class KickrBikeShiftingExplainedActivity : BaseActivity() {
    /**
     * Returned by the TAG() override below.
     */
    private val TAG = "KickrBikeShiftingExplainedActivity"
    private lateinit var binding: KickrBikeShiftingExplainedActivityBinding

    companion object {
        /**
         * Does nothing for a null activity. overridePendingTransition is called right after
         * startActivity so that the slide animation applies to this transition.
         */
        fun launch(activity: Activity?) {
            activity ?: return
            val intent = Intent(activity, KickrBikeShiftingExplainedActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned here before any refreshView call, because refreshView reads the
        // RecyclerView from it. Android always runs onResume after onCreate, so the lateinit field
        // is set by then.
        binding = KickrBikeShiftingExplainedActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.kbseaToolbar.initializeToolbar(this, true, true)
        // Replaces the toolbar title with this screen's own string.
        binding.kbseaToolbar.overrideTitle(this, getString(R.string.bike_settings_Shifting_Explained_title))
    }

    override fun onResume() {
        super.onResume()
        // The list is built here rather than in onCreate, so each return to the screen re-reads
        // the resources and hands a fresh list to the adapter.
        refreshView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home button is routed through onBackPressed so that it closes the
            // screen by the same path as the back key. Returning true marks the event as consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun TAG(): String? {
        return TAG
    }

    /**
     * Every section follows the same order: HeaderItem, DividerItem, its ShiftingItem rows, an
     * optional TextItem and a closing SpacerItem. ShiftingItem arguments are left image, right
     * image, top text, mid text and low text.
     */
    private fun refreshView() {
        val items: MutableList<Item> = ArrayList()
        // The header string is a format that takes the mechanical type string as its argument.
        items.add(HeaderItem(resources.getString(R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX,
            resources.getString(R.string.bike_config_shifting_option_shimano_mechanical_type))))
        items.add(DividerItem())
        items.add(ShiftingItem(
            R.drawable.shifting_left_1_blue, null,
            R.string.bike_config_shifting_type_left_paddle_1_title, null,
            R.string.bike_config_shifting_type_left_paddle_1_description))
        items.add(ShiftingItem(
            R.drawable.shifting_left_2_blue, null,
            R.string.bike_config_shifting_type_left_paddle_2_title, null,
            R.string.bike_config_shifting_type_left_paddle_2_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_1_blue,
            R.string.bike_config_shifting_type_right_paddle_1_title, null,
            R.string.bike_config_shifting_type_right_paddle_1_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_2_blue,
            R.string.bike_config_shifting_type_right_paddle_2_title, null,
            R.string.bike_config_shifting_type_right_paddle_2_description))
        items.add(SpacerItem())
        items.add(HeaderItem(resources.getString(R.string.bike_config_shifting_option_shimano_synchro)))
        items.add(DividerItem())
        items.add(ShiftingItem(
            R.drawable.shifting_left_1_blue, null,
            R.string.bike_config_shifting_type_left_paddle_1_title, null,
            R.string.bike_config_shifting_type_either_right_paddle_shimano_description))
        items.add(ShiftingItem(
            R.drawable.shifting_left_2_blue, null,
            R.string.bike_config_shifting_type_left_paddle_2_title, null,
            R.string.bike_config_shifting_type_either_left_paddle_shimano_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_1_blue,
            R.string.bike_config_shifting_type_right_paddle_1_title, null,
            R.string.bike_config_shifting_type_either_right_paddle_shimano_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_2_blue,
            R.string.bike_config_shifting_type_right_paddle_2_title, null,
            R.string.bike_config_shifting_type_either_left_paddle_shimano_description))
        // The Synchro note is a format string filled with the product name.
        items.add(TextItem(resources.getString(
            R.string.bike_config_shifting_type_shimano_synchro_descriptionX_android,
            resources.getString(R.string.product_type_kickr_bike))))
        items.add(SpacerItem())
        items.add(HeaderItem(resources.getString(R.string.bike_config_shifting_option_sram_mechanical)))
        items.add(DividerItem())
        // The SRAM mechanical rows are the only ones here that pass a mid text, so each of them
        // shows three text lines.
        items.add(ShiftingItem(
            R.drawable.shifting_left_12_blue, null,
            R.string.bike_config_shifting_type_either_left_paddle_title,
            R.string.bike_config_shifting_type_either_left_paddle_sram_description1,
            R.string.bike_config_shifting_type_either_left_paddle_sram_description2))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_12_blue,
            R.string.bike_config_shifting_type_either_right_paddle_title,
            R.string.bike_config_shifting_type_either_right_paddle_sram_description1,
            R.string.bike_config_shifting_type_either_right_paddle_sram_description2))
        items.add(SpacerItem())
        items.add(HeaderItem(resources.getString(R.string.bike_config_shifting_option_sram_etap)))
        items.add(DividerItem())
        items.add(ShiftingItem(
            R.drawable.shifting_left_12_blue, null,
            R.string.bike_config_shifting_type_either_left_paddle_title, null,
            R.string.bike_config_shifting_type_right_paddle_1_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_12_blue,
            R.string.bike_config_shifting_type_either_right_paddle_title, null,
            R.string.bike_config_shifting_type_right_paddle_2_description))
        // This row passes both a left and a right image, for shifting with either paddle.
        items.add(ShiftingItem(
            R.drawable.shifting_left_12_blue, R.drawable.shifting_right_12_blue,
            R.string.bike_config_shifting_type_either_left_or_right_paddle_title, null,
            R.string.bike_config_shifting_type_either_left_or_right_paddle_description))
        items.add(SpacerItem())
        items.add(HeaderItem(resources.getString(R.string.bike_config_shifting_option_campagnolo)))
        items.add(DividerItem())
        items.add(ShiftingItem(
            R.drawable.shifting_left_12_blue, null,
            R.string.bike_config_shifting_type_either_left_paddle_title, null,
            R.string.bike_config_shifting_type_left_paddle_1_description))
        items.add(ShiftingItem(
            R.drawable.shifting_left_campy_blue, null,
            R.string.bike_config_shifting_type_campagnolo_left_thumb_title, null,
            R.string.bike_config_shifting_type_left_paddle_2_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_12_blue,
            R.string.bike_config_shifting_type_either_right_paddle_title, null,
            R.string.bike_config_shifting_type_right_paddle_1_description))
        items.add(ShiftingItem(
            null, R.drawable.shifting_right_campy_blue,
            R.string.bike_config_shifting_type_campagnolo_right_thumb_title, null,
            R.string.bike_config_shifting_type_right_paddle_2_description))
        // The Campagnolo note is a format string filled with the Zwift string.
        items.add(TextItem(resources.getString(
            R.string.bike_config_shifting_type_campagnolo_descriptionX_android,
            resources.getString(R.string.Zwift))))
        items.add(SpacerItem())

        // Create the adapter on first show, otherwise refresh its items
        if (binding.kbseaRecyclerView.adapter == null) {
            binding.kbseaRecyclerView.setAdapter(KickrBikeShiftingExplainedAdapter(items))
        } else {
            val adapter = binding.kbseaRecyclerView.adapter as KickrBikeShiftingExplainedAdapter
            adapter.refreshItems(items)
        }
    }
}
