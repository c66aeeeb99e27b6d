/*
 * Shows the onboarding screen that describes one product family, which comes from the navigation
 * arguments, and sends the user on from there. When the view is created it starts an automatic
 * horizontal pan of the device images. It then fills in the title, instruction text, family list
 * and images using a chain of family checks that stops at the first match. The continue button
 * routes ELEMNT and RIVAL to the companion app or its store listing. Every other family goes to
 * setupDevice, which opens device search unless the family is a KICKR bike. The view binding
 * exists only between onCreateView and onDestroyView, so every view access uses a null-safe call.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.ProductFamilyDescriptionFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

/**
 * The class is open, and getDeviceSearchAction and setTitle are open, so a subclass can change
 * where device search leads and what title is shown while keeping the same layout logic.
 */
open class ProductFamilyDescriptionFragment : BaseOnboardingFragment() {
    companion object {
        private const val TAG = "ProductFamilyDescriptionFragment"
    }
    override fun TAG(): String = TAG

    /**
     * The navigation component fills this from the destination's arguments. getProductFamily reads
     * productFamily from it, and that value may be null.
     */
    private val args: ProductFamilyDescriptionFragmentArgs by navArgs()
    /**
     * This is non-null only between onCreateView and onDestroyView. Clearing it in onDestroyView
     * stops the fragment from holding views after they are torn down.
     */
    private var binding: ProductFamilyDescriptionFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        binding = ProductFamilyDescriptionFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This animates the scroll view's scrollX property from 0 to 3000 over 8000 ms, so the
        // image strip pans without user input.
        val animator = ObjectAnimator.ofInt(binding?.pfdfScrollview, "scrollX", 0, 3000)
        animator.duration = 8000
        animator.start()
        // A tap on the image row stops the pan where it is. The listener captures the local
        // animator, so no field is needed to reach it.
        binding?.pfdfHorizontalLayout?.setOnClickListener {
            animator.cancel()
        }


        // The branches are tested in order and only the first true one runs. A null family, or one
        // that matches no branch, leaves the layout's default texts and images unchanged.
        val productFamily = getProductFamily()
        if (productFamily?.isElemnt() == true) {
            binding?.pfdfFamilyList?.setText(R.string.ELEMNT_family_list)
            binding?.pfdfTitle?.setText(R.string.ELEMNT_COMPANION_APP)
            binding?.pfdfInstr?.setText(R.string.Onboarding_ELEMNT_app_desc)
            // The label is chosen once, when the view is created. launchElemntApp checks the
            // installed state again at click time, so the action taken can differ from the label
            // if the app was installed or removed in between.
            binding?.pfdfContinue?.setText(
                if (isCompanionAppInstalled()) R.string.LAUNCH_COMPANION_APP else R.string.VIEW_ON_PLAY_STORE
            )
            // Families with several models use the four-image strip and hide the single large
            // image. Unused slots such as image 5 are set to GONE so they take no space.
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.GONE
                pfdfDeviceImage1.setImageResource(R.drawable.asset_product_elemnt_roam)
                pfdfDeviceImage2.setImageResource(R.drawable.asset_product_elemnt_bolt)
                pfdfDeviceImage3.setImageResource(R.drawable.asset_product_elemnt)
                pfdfDeviceImage4.setImageResource(R.drawable.asset_product_elemnt_mini)
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.VISIBLE
            }
        } else if (productFamily?.isRival() == true) {
            binding?.pfdfFamilyList?.setText(R.string.product_type_rival)
            binding?.pfdfTitle?.setText(R.string.ELEMNT_COMPANION_APP)
            binding?.pfdfInstr?.setText(R.string.Onboarding_ELEMNT_app_desc)
            binding?.pfdfContinue?.setText(
                if (isCompanionAppInstalled()) R.string.LAUNCH_COMPANION_APP else R.string.VIEW_ON_PLAY_STORE
            )
            binding?.apply {
                // RIVAL shows one large image and hides every strip slot. The texts and the
                // continue label are the same as for ELEMNT.
                pfdfDeviceImageSingle.visibility = View.VISIBLE
                pfdfDeviceImageSingle.setImageResource(R.drawable.asset_product_elemnt_rival)
                pfdfDeviceImage1.visibility = View.GONE
                pfdfDeviceImage2.visibility = View.GONE
                pfdfDeviceImage3.visibility = View.GONE
                pfdfDeviceImage4.visibility = View.GONE
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.VISIBLE
            }
        } else if (productFamily?.isKickr() == true) {
            binding?.pfdfFamilyList?.setText(R.string.KICKR_family_list)
            binding?.pfdfTitle?.setText(R.string.POWER_ON_KICKR)
            binding?.pfdfInstr?.setText(R.string.Onboarding_KICKR_power_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.GONE
                pfdfDeviceImage1.setImageResource(R.drawable.asset_product_kickr_20_left_iso)
                pfdfDeviceImage2.setImageResource(R.drawable.asset_product_kickr_front)
                pfdfDeviceImage3.setImageResource(R.drawable.asset_product_kickr_snap_front)
                pfdfDeviceImage4.setImageResource(R.drawable.asset_product_kickr_core_front)
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.VISIBLE

                // The DIRCON setup link is made visible only in the KICKR and KICKR ROLLR
                // branches, where it opens onDirconSetupClicked.
                pfdfDirconSetup.visibility = View.VISIBLE
                pfdfDirconSetup.setOnClickListener { onDirconSetupClicked() }
            }
        } else if (productFamily?.isKickrRollr() == true) {
            binding?.pfdfFamilyList?.setText(R.string.KICKR_family_list)
            binding?.pfdfTitle?.setText(R.string.POWER_ON_KICKR_ROLLR)
            binding?.pfdfInstr?.setText(R.string.Onboarding_KICKR_power_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.VISIBLE
                pfdfDeviceImageSingle.setImageResource(R.drawable.asset_product_kickr_rollr)
                pfdfDeviceImage1.visibility = View.GONE
                pfdfDeviceImage2.visibility = View.GONE
                pfdfDeviceImage3.visibility = View.GONE
                pfdfDeviceImage4.visibility = View.GONE
                pfdfDeviceImage5.visibility = View.GONE
                // The family list text is set but then hidden for KICKR ROLLR, and the same
                // happens for Headwind and POWRLINK below.
                pfdfFamilyList.visibility = View.GONE
            }
            binding?.apply {
                pfdfDirconSetup.visibility = View.VISIBLE
                pfdfDirconSetup.setOnClickListener { onDirconSetupClicked() }
            }
        } else if (productFamily?.isHeadwind() == true) {
            binding?.pfdfFamilyList?.setText(R.string.KICKR_family_list)
            binding?.pfdfTitle?.setText(R.string.POWER_ON_HEADWIND)
            binding?.pfdfInstr?.setText(R.string.Onboarding_KICKR_power_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.VISIBLE
                pfdfDeviceImageSingle.setImageResource(R.drawable.asset_product_kickr_headwind)
                pfdfDeviceImage1.visibility = View.GONE
                pfdfDeviceImage2.visibility = View.GONE
                pfdfDeviceImage3.visibility = View.GONE
                pfdfDeviceImage4.visibility = View.GONE
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.GONE
            }
        } else if (productFamily?.isOther() == true) {
            binding?.pfdfFamilyList?.setText(R.string.OTHER_SENSORS_family_list)
            binding?.pfdfTitle?.setText(R.string.ACTIVATE_SENSOR)
            binding?.pfdfInstr?.setText(R.string.Onboarding_OTHER_SENSORS_power_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.GONE
                pfdfDeviceImage1.setImageResource(R.drawable.asset_product_rpm_cadence)
                pfdfDeviceImage2.setImageResource(R.drawable.asset_product_rpm_speed)
                pfdfDeviceImage3.setImageResource(R.drawable.asset_product_blue_sc)
                pfdfDeviceImage4.visibility = View.GONE
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.VISIBLE
            }
        } else if (productFamily?.isTickr() == true) {
            binding?.pfdfFamilyList?.setText(R.string.TICKR_family_list)
            binding?.pfdfTitle?.setText(R.string.WAKE_UP_TICKR)
            binding?.pfdfInstr?.setText(R.string.Onboarding_TICKR_power_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.GONE
                pfdfDeviceImage1.setImageResource(R.drawable.asset_product_tickr2)
                pfdfDeviceImage2.setImageResource(R.drawable.asset_product_tickr2_stealth)
                pfdfDeviceImage3.setImageResource(R.drawable.asset_product_tickr_x2)
                pfdfDeviceImage4.setImageResource(R.drawable.asset_product_tickr_fit)
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.VISIBLE
            }
        } else if (productFamily?.isPowrLink() == true) {
            binding?.pfdfFamilyList?.setText(R.string.product_type_power_pedals)
            binding?.pfdfTitle?.setText(R.string.WAKE_UP_PEDALS)
            binding?.pfdfInstr?.setText(R.string.Onboarding_PowerPedals_Wake_up_instr)
            binding?.apply {
                pfdfDeviceImageSingle.visibility = View.VISIBLE
                pfdfDeviceImageSingle.setImageResource(R.drawable.asset_product_powrlink_dual)
                pfdfDeviceImage1.visibility = View.GONE
                pfdfDeviceImage2.visibility = View.GONE
                pfdfDeviceImage3.visibility = View.GONE
                pfdfDeviceImage4.visibility = View.GONE
                pfdfDeviceImage5.visibility = View.GONE
                pfdfFamilyList.visibility = View.GONE
            }
        }

        // The family is read again at click time. ELEMNT or RIVAL opens the companion app path,
        // and every other family, including null, goes to setupDevice.
        binding?.pfdfContinue?.setOnClickListener {
            val prodFamily = getProductFamily()
            if (prodFamily?.isElemnt() == true || prodFamily?.isRival() == true) {
                launchElemntApp()
            } else {
                setupDevice()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the title in onResume rather than onCreate restores it when the user comes back
        // to this screen from a later one.
        setTitle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This opts the fragment into the options menu callbacks below.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes items that the activity or other fragments added, so only the
        // sensor_menu items are shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sm_exit) {
            // The exit item finishes the host activity, which leaves onboarding entirely rather
            // than going back one step.
            activity?.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * By default this passes the current family to the device search destination. A subclass can
     * override it to send the user somewhere else.
     */
    open fun getDeviceSearchAction(): NavDirections =
        ProductFamilyDescriptionFragmentDirections.actionProductFamilyDescriptionToDeviceSearchFragment(
            getProductFamily()
        )

    private fun launchElemntApp() {
        if (isCompanionAppInstalled()) {
            val packageManager = activity?.packageManager
            val intent = packageManager?.getLaunchIntentForPackage("com.ralrevio.boltcompanion")
            intent?.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.ralrevio.boltcompanion")
            startActivity(intent)
        }
        // This runs after either startActivity call, so onboarding closes once the other app or
        // the store has been opened.
        activity?.finish()
    }

    /**
     * This can be called from outside the class as well as from the continue button. The check
     * compares each result with != true, so a null family passes all three tests. For example,
     * null?.isKickrBike() gives null, null != true is true, and the user is sent to device search.
     */
    fun setupDevice() {
        val productFamily = this.getProductFamily()
        // only navigate to device search if not kickr bike & not elemnt/rival (those open the companion app)
        if (productFamily?.isKickrBike() != true && productFamily?.isElemnt() != true && productFamily?.isRival() != true) {
            val action = this.getDeviceSearchAction()
            // The NavController is found from the binding root. If the view is already destroyed,
            // binding is null and no navigation happens.
            binding?.root?.findNavController()?.navigate(action)
        }
    }

    open fun setTitle() {
        // The family's title resource becomes the host activity's title.
        activity?.title = getString(getProductFamily()?.title ?: 0)
    }

    private fun onDirconSetupClicked() {
        // The DIRCON setup destination takes no arguments, so the product family is not passed
        // along.
        val action = ProductFamilyDescriptionFragmentDirections.actionProductFamilyDescriptionToDirconSetupFragment()
        binding?.root?.findNavController()?.navigate(action)
    }

    private fun isCompanionAppInstalled(): Boolean {
        return try {
            // getPackageInfo with flags 0 is used only to check that the package exists, and its
            // return value is thrown away. A NameNotFoundException means the companion package is
            // not installed.
            activity?.packageManager?.getPackageInfo("com.ralrevio.boltcompanion", 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }
}
