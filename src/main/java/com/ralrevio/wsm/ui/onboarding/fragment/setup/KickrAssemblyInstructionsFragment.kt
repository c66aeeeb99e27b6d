/*
 * Shows one step of a multi-page assembly guide in a WebView, and moves between steps by
 * navigating to a fresh instance of itself with the page argument raised by one, so Previous only
 * has to pop the back stack. The page number, sensor id and product family all come from
 * navigation arguments, and the view binding exists only between onCreateView and onDestroyView.
 * Each view creation loads the page's URL and lays out the buttons. Next leaves for the onboarding
 * Fwu destination after page seven, or after page six when the sensor has no linked remote-only
 * sensor of the matching product type.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.databinding.KickrAssemblyInstructionsFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrAssemblyInstructionsFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "KickrAssemblyInstructionsFragment"

        /**
         * Each step page is picked by the PAGE_ constants below, and initWebView maps each page
         * number to one of these addresses.
         */
        private const val PAGE_ONE_LINK = "https://mobile.assembly.example/v20/kickr/step_1"
        private const val PAGE_TWO_LINK = "https://mobile.assembly.example/v20/kickr/step_2"
        private const val PAGE_THREE_LINK = "https://mobile.assembly.example/v20/kickr/step_3"
        private const val PAGE_FOUR_LINK = "https://mobile.assembly.example/v20/kickr/step_4"
        private const val PAGE_FIVE_LINK = "https://mobile.assembly.example/v20/kickr/step_5"
        private const val PAGE_SIX_LINK = "https://mobile.assembly.example/v20/kickr/step_6"
        private const val PAGE_SEVEN_LINK = "https://mobile.assembly.example/v20/kickr/step_7"

        private const val PAGE_DIRCON_LINK = "https://mobile.assembly.example/dircon/overview"


        /**
         * The valid range of the assemblyPage argument is 1 to 7; any other value matches no
         * branch in initWebView, so nothing is loaded and the progress bar stays visible.
         */
        private const val PAGE_ONE = 1
        private const val PAGE_TWO = 2
        private const val PAGE_THREE = 3
        private const val PAGE_FOUR = 4
        private const val PAGE_FIVE = 5
        private const val PAGE_SIX = 6
        private const val PAGE_SEVEN = 7
    }

    // Arguments

    private val args: KickrAssemblyInstructionsFragmentArgs by navArgs()
    /**
     * Hands the navigation argument values to the base onboarding fragment; sensorId is -1 when
     * the caller did not pass one.
     */
    override fun getSensorId(): Int? {
        return args.sensorId
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    // Setup

    private var binding: KickrAssemblyInstructionsFragmentBinding? = null
    
    override fun TAG(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = KickrAssemblyInstructionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustViewOptions()
    }

    override fun onResume() {
        super.onResume()

        // Sets the activity title on every resume from the sensor looked up by id; a missing
        // sensor and a null name both give an empty title.
        activity?.let { activity ->
            StdSensorManager.get().getSensor(args.sensorId)?.let { sensor ->
                activity.title = sensor.name ?: ""
            } ?: run {
                activity.title = ""
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding keeps the fragment from holding a destroyed view while it sits on
        // the back stack; the safe calls in the click and page-load callbacks then do nothing.
        binding = null
    }

    private fun adjustViewOptions() {
        initWebView()

        // Page 1 has no earlier step, so Previous is removed and Next is stretched to full width.
        // On later pages both buttons share the row, with Next wrapping its content. Previous pops
        // back to the earlier instance rather than navigating to a new one.
        if (args.assemblyPage > PAGE_ONE) {
            // Previous Button
            binding?.kaifOptionsPrevious?.visibility = View.VISIBLE
            // Next Button
            val layoutParams = binding?.kaifOptionsNext?.layoutParams
            layoutParams!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
            binding?.kaifOptionsNext?.layoutParams = layoutParams
            // Listener
            binding?.kaifOptionsPrevious?.setOnClickListener { activity?.onBackPressed() }
        }
        else {
            // Previous Button
            binding?.kaifOptionsPrevious?.visibility = View.GONE
            // Next Button
            val layoutParams = binding?.kaifOptionsNext?.layoutParams
            layoutParams!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding?.kaifOptionsNext?.layoutParams = layoutParams
            // Listener
            binding?.kaifOptionsPrevious?.setOnClickListener(null)
        }
        // The empty listener makes the options container clickable, so taps on it are consumed
        // here instead of reaching the views beneath it.
        binding?.kaifOptions?.setOnClickListener {}
        binding?.kaifOptionsNext?.setOnClickListener { onNextButtonClicked() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The bar is shown before the load starts and hidden by the client's onPageFinished
        // callback.
        binding?.kaifWebviewProgressBar?.visibility = View.VISIBLE
        binding?.kaifWebview?.settings?.javaScriptEnabled = true
        binding?.kaifWebview?.settings?.javaScriptCanOpenWindowsAutomatically = true
        binding?.kaifWebview?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding?.kaifWebviewProgressBar?.visibility = View.GONE
            }
        }
        // For example, an assemblyPage of 3 loads PAGE_THREE_LINK.
        when (args.assemblyPage) {
            PAGE_ONE -> binding?.kaifWebview?.loadUrl(PAGE_ONE_LINK)
            PAGE_TWO -> binding?.kaifWebview?.loadUrl(PAGE_TWO_LINK)
            PAGE_THREE -> binding?.kaifWebview?.loadUrl(PAGE_THREE_LINK)
            PAGE_FOUR -> binding?.kaifWebview?.loadUrl(PAGE_FOUR_LINK)
            PAGE_FIVE -> binding?.kaifWebview?.loadUrl(PAGE_FIVE_LINK)
            PAGE_SIX -> binding?.kaifWebview?.loadUrl(PAGE_SIX_LINK)
            PAGE_SEVEN -> binding?.kaifWebview?.loadUrl(PAGE_SEVEN_LINK)
        }
    }

    // Navigation

    private fun onNextButtonClicked() {
        // Example traces: page 3 goes to page 4. Page 6 goes to page 7 only when the sensor has a
        // linked remote-only sensor of the matching ProductType; otherwise it goes straight to the
        // Fwu destination. Page 7 always goes to the Fwu destination.
        if (args.assemblyPage == PAGE_SEVEN) {
            binding?.root?.findNavController()?.navigate(
                KickrAssemblyInstructionsFragmentDirections.actionKickrAssemblyInstructionsToOnboardingFwuFragment(
                    sensorId = args.sensorId,
                    productFamily = args.productFamily
                )
            )
        }
        else {
            // The last page is only shown when a KICKR CLIMB is linked to the sensor
            val climbConnected: Boolean = (args.assemblyPage == PAGE_SIX && StdSensorManager.get().getSensor(args.sensorId)?.getRemoteOnlySensors(false)?.any { it.productType == ProductType.WAHOO_KICKR_CLIMB } == true)

            if (args.assemblyPage < PAGE_SIX || (args.assemblyPage == PAGE_SIX && climbConnected)) {
                goToNextPage()
            }
            else {
                binding?.root?.findNavController()?.navigate(
                    KickrAssemblyInstructionsFragmentDirections.actionKickrAssemblyInstructionsToOnboardingFwuFragment(
                        sensorId = args.sensorId,
                        productFamily = args.productFamily
                    )
                )
            }
        }
    }

    /**
     * Pushes a new instance with the same sensor and family and the page incremented, so each step
     * becomes its own back stack entry.
     */
    private fun goToNextPage() {
        binding?.root?.findNavController()?.navigate(
            KickrAssemblyInstructionsFragmentDirections.actionKickrAssemblyInstructionsToKickrAssemblyInstructionsFragment(
                sensorId = args.sensorId,
                productFamily = args.productFamily,
                assemblyPage = args.assemblyPage + 1
            )
        )
    }
}
