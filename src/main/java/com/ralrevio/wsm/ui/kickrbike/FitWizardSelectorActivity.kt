/*
 * Hosts a navigation graph in an activity opened with a profile id. launch puts the id in the
 * intent extras, and onCreate copies it into the arguments given to setGraph. A destination
 * listener then switches the toolbar's up icon, and the up button finishes the activity at the
 * start destination or navigates up within the graph.
 */
package com.ralrevio.wsm.ui.kickrbike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.FitWizardSelectorActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class FitWizardSelectorActivity : BaseActivity() {

    companion object {
        private const val TAG: String = "FitWizardSelectorActivity"

        /**
         * A null activity returns before anything starts, while a null profile id is still put in
         * the extras.
         */
        fun launch(activity: Activity?, profileId: String?){
            Log.i(TAG, "launch")
            activity ?: return

            val intent = Intent(activity, FitWizardSelectorActivity::class.java)
            intent.putExtra("profileId", profileId)
            activity?.startActivity(intent)
            // Called after startActivity so the slide-from-bottom animations apply to this launch.
            activity?.overridePendingTransition(
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out)
        }
    }

    override fun TAG(): String {
        return TAG
    }

    override fun getNavigationDirection(): Int {
        return 0
    }

    private lateinit var binding: FitWizardSelectorActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FitWizardSelectorActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val appCompatActivity = this as AppCompatActivity
        binding.fwsaToolbar.initializeToolbar(appCompatActivity)
        // Starts with an empty toolbar title; later titles reach the toolbar through the setTitle
        // override.
        binding.fwsaToolbar.overrideTitle(appCompatActivity, "")

        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.fwsaFragmentContainerView.id) as NavHostFragment
        val navController = navHostFragment.navController

        val args = Bundle()
        args.putString("profileId", intent.extras?.getString("profileId"))
        // Re-sets the already inflated graph only to attach arguments, making profileId available
        // to the start destination.
        navController.setGraph(navController.graph, args)

        // Update the support action bar as the destination changes
        navController.addOnDestinationChangedListener { _, destination, _ ->
            updateSupportActionBar(destination)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                val navHostFragment =
                    supportFragmentManager.findFragmentById(binding.fwsaFragmentContainerView.id) as NavHostFragment
                val navController = navHostFragment.navController

                // The start destination has nothing to navigate up to, so the up button closes the
                // activity there instead.
                if (navController.currentDestination?.id == navController.graph.startDestination) {
                    // Close the activity if we are on start destination
                    finish()
                    true
                } else {
                    // Returns whether navigateUp moved back, which becomes the result of handling
                    // the menu item.
                    navController.navigateUp()
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Mirrors each title set on the activity into the custom toolbar.
        binding.fwsaToolbar.overrideTitle(this, title.toString())
    }

    private fun updateSupportActionBar(destination: NavDestination) {
        // Only the up icon differs: fitWizardSelectorFragment and bikeFitImageMeasureFragment show
        // a cancel icon, and every other destination shows a left arrow, with up enabled in all
        // cases.
        when (destination.id) {
            R.id.fitWizardSelectorFragment -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_cancel)
            }
            R.id.bikeFitImageMeasureFragment -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_cancel)
            }
            else -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_arrow_left)
            }
        }
    }
}
