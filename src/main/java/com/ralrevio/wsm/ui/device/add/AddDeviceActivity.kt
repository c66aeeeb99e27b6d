/*
 * Hosts the Add Device navigation flow in a NavHostFragment and adapts the toolbar to each
 * destination. Callers start it through a companion launch helper, which stores whether the screen
 * should slide up from the bottom. onCreate, the up-indicator choice and getNavigationDirection
 * all read that extra back from the intent, with a missing extra counting as false. A home press
 * finishes the activity at the graph's start destination and otherwise navigates up, while any
 * activity result received closes the flow.
 */
package com.ralrevio.wsm.ui.device.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.AddDeviceActivityBinding
import com.ralrevio.wsm.ui.BaseActivity

class AddDeviceActivity : BaseActivity() {

    companion object {
        private const val TAG = "AddDeviceActivity"
        private const val ARG_ANIMATE_UD = "animateUD"

        /**
         * A helper to launch the Add Device flow using the specified activity.
         *
         * @param activity An Activity instance
         * @param requestCode Request code for the activity.
         * @param animateUD true to animate the activity from bottom to top
         */
        fun launch(activity: Activity?, requestCode: Int = 0, animateUD: Boolean = true) {
            // A null activity makes the call return at once, so no intent is built and no
            // transition is applied.
            activity ?: return
            val intent = Intent(activity, AddDeviceActivity::class.java)
            intent.putExtra(ARG_ANIMATE_UD, animateUD)
            activity?.startActivityForResult(intent, requestCode)
            // The transition override follows the start call so the new activity enters with the
            // chosen slide: true pairs the bottom-to-top animations, false the right-to-left ones.
            if (animateUD) {
                activity?.let { a -> a.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out) }
            } else {
                activity?.let { a -> a.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out) }
            }
        }

        /**
         * A helper to launch the Add Device flow using the specified activity.
         *
         * @param activity An Activity instance
         * @param animateUD true to animate the activity from bottom to top
         */
        fun launch(activity: Activity, animateUD: Boolean = true) {
            // This overload starts the activity without a request code, so no result comes back to
            // the caller.
            val intent = Intent(activity, AddDeviceActivity::class.java)
            intent.putExtra(ARG_ANIMATE_UD, animateUD)
            activity.startActivity(intent)
            if (animateUD) {
                activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
            }
        }
    }

    /**
     * Assigned in onCreate before the toolbar and nav host are looked up; the other members read
     * it after that.
     */
    private lateinit var binding: AddDeviceActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AddDeviceActivityBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // The third argument is the animateUD flag read back from the launch intent; a missing
        // extra counts as false.
        binding.adaToolbar.initializeToolbar(this, true, intent.getBooleanExtra(ARG_ANIMATE_UD, false))
        val navHostFragment  = supportFragmentManager.findFragmentById(binding.adaFragmentContainerView.id) as NavHostFragment
        // Every destination change refreshes the up button and its icon through
        // updateSupportActionBar.
        navHostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            updateSupportActionBar(destination)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finish the flow at the start destination, otherwise navigate up
            val navHostFragment  = supportFragmentManager.findFragmentById(binding.adaFragmentContainerView.id) as NavHostFragment
            val navController = navHostFragment.navController
            val currentDestination = navController.currentDestination
            // On the start destination the home press ends the whole activity and reports the item
            // as handled. Anywhere else the result of navigateUp is returned.
            if (currentDestination != null && currentDestination.id == navController.graph.startDestination) {
                finish()
                return true
            } else {
                return navController.navigateUp()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result from an activity launched here simply closes the Add Device flow
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    /**
     * Mirrors each title change into the toolbar; a null title reaches it as the text "null"
     * through toString.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        binding.adaToolbar.overrideTitle(this, title.toString())
    }

    /**
     * Returns 0 when launched with animateUD true, and 1 otherwise, including when the extra is
     * absent.
     */
    override fun getNavigationDirection(): Int {
        return if (intent.getBooleanExtra(ARG_ANIMATE_UD, false)) {
            0
        } else {
            1
        }
    }

    override fun TAG(): String = TAG

    private fun updateSupportActionBar(destination: NavDestination) {
        // Update ActionBar with Add Device specific things
        when (destination.id) {
            // The permissions screen hides the up button entirely.
            R.id.locationPermissionsFragment -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
            }
            R.id.addDeviceFragment -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                val animateUD = intent.getBooleanExtra(ARG_ANIMATE_UD, false)
                // On the search screen the icon reflects how the flow was opened: a cancel icon
                // for the bottom-to-top launch, a left arrow otherwise.
                supportActionBar?.setHomeAsUpIndicator(if (animateUD) R.drawable.ic_action_bar_cancel else R.drawable.ic_action_bar_arrow_left)
            }
            else -> {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_arrow_left)
            }
        }
    }
}
