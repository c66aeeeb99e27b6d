/*
 * Shows an LED tutorial screen for a product type named in the launching intent, optionally tied
 * to a sensor id. The companion's launch puts the "sensorId" and "productType" extras on the
 * intent and starts the screen with a slide animation. onCreate reads those same keys back and
 * closes at once if the product type is missing. Otherwise it picks a toolbar title and sets the
 * tutorial image and heading from the product type. The screen closes from either the tutorial
 * button or the toolbar's home item.
 */
package com.ralrevio.wsm.ui.device.details.tickr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.Tickr2LedTutorialActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class Tickr2LedTutorialActivity : BaseActivity() {

    companion object {
        private const val TAG = "Tickr2LedTutorialActivity"

        /**
         * Does nothing for a null activity; the extra keys here must match those read in onCreate.
         */
        fun launch(
            activity: Activity?,
            sensorId: Int,
            productType: ProductType
        ) {
            Log.v("Tickr2LedTutorialActivity", "launch", activity, productType)
            if (activity == null) return
            val intent = Intent(activity, Tickr2LedTutorialActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            intent.putExtra("productType", productType)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.slide_right_to_left_in,
                R.anim.slide_left_to_right_out
            )
        }
    }

    private lateinit var binding: Tickr2LedTutorialActivityBinding

    override fun TAG(): String {
        return TAG
    }

    override fun getNavigationDirection(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Tickr2LedTutorialActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.t2ltaToolbar.initializeToolbar(this, true)
        // A missing product type gives null, and the screen finishes before any content is set.
        val productType = intent.getSerializableExtra("productType") as ProductType?
        if (productType == null) {
            Log.e(TAG, "onCreate no product type")
            finish()
            return
        }

        val stdCfgManager = StdCfgManager.get()

        // Prefer the configured display name, then the sensor name, then the product name
        var productName: String? = ProductTypeResources.getName(this, productType)
        // -1 is the default meaning no sensor was passed, in which case the product name from
        // above stays as the title.
        val sensorId = intent.getIntExtra("sensorId", -1)
        if (sensorId != -1) {
            productName = stdCfgManager.getSensorDisplayName(null, sensorId)
            // Fallback order: empty configured name, then the sensor's own name, then the product
            // name if the sensor is unknown or unnamed.
            if (productName.isEmpty()) {
                productName = StdSensorManager.get().getSensor(sensorId)?.name
                if (productName == null) {
                    productName = ProductTypeResources.getName(this, productType)
                }
            }
        }
        binding.t2ltaToolbar.overrideTitle(this, productName)
        // Only TICKR X gets its own image and name; TICKR, TICKR RUN and every other type share
        // the TICKR image and name.
        val name = when (productType) {
            ProductType.WAHOO_TICKR_X -> {
                binding.tickr2LedTutorialLayout.ttltfImage.setImageResource(R.drawable.asset_product_tickr_x2)
                resources.getString(R.string.product_type_tickr_x)
            }
            ProductType.WAHOO_TICKR, ProductType.WAHOO_TICKR_RUN -> {
                binding.tickr2LedTutorialLayout.ttltfImage.setImageResource(R.drawable.asset_product_tickr2_stacked)
                resources.getString(R.string.product_type_tickr)
            }
            else -> {
                binding.tickr2LedTutorialLayout.ttltfImage.setImageResource(R.drawable.asset_product_tickr2_stacked)
                resources.getString(R.string.product_type_tickr)
            }
        }
        // The heading joins the product name and the tutorial title with a space, such as
        // "<product> <tutorial title>".
        binding.tickr2LedTutorialLayout.ttltfTitle.text =
            "${name} ${resources.getString(R.string.onboarding_tickr_tutorial_title)}"
        // The tutorial button simply closes the screen.
        binding.tickr2LedTutorialLayout.ttltfButton.setOnClickListener { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home item closes the screen like the button; other items go to the base
            // class.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
