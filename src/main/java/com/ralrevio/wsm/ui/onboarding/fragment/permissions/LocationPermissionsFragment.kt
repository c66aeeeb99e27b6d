/*
 * Shows an onboarding screen that asks for fine location permission and, when the navigation
 * argument asks for it, then asks the user to turn on Bluetooth. The grant button either requests
 * the permission through the fragment's own request flow or, when PermissionHelper says it can't
 * be requested, opens the app's system details screen. The answer arrives in
 * onRequestPermissionsResult, which either switches the same views to the Bluetooth prompt or
 * navigates up. A denial, the skip button and the exit menu item all finish the host activity. The
 * binding lives only between onCreateView and onDestroyView, so every later use goes through a
 * null-safe call.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.permissions

import android.Manifest
import android.content.Intent
import android.content.Intent.CATEGORY_DEFAULT
import android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.content.pm.PackageManager
import android.net.Uri.parse
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.LocationPermissionsFragmentBinding
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.PermissionHelper

class LocationPermissionsFragment : BaseOnboardingFragment() {

    companion object {
        const val TAG = "LocationPermissionsF"
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the request made in
         * requestLocationPermission.
         */
        const val REQUEST_CODE_LOCATION_PERMISSION = 101
    }

    /**
     * Cleared in onDestroyView so the fragment drops its reference to a destroyed view hierarchy.
     */
    private var binding: LocationPermissionsFragmentBinding? = null
    /**
     * Comes from the navigation bundle; showBluetoothRequest is true when the caller leaves it
     * out.
     */
    private val args: LocationPermissionsFragmentArgs by navArgs()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = LocationPermissionsFragmentBinding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            lpfGrant.setOnClickListener {
                requestLocationPermission()
            }
            lpfSkip.setOnClickListener {
                Log.v(TAG, "onPermissionsRejected")
                activity?.finish()
            }
            // With no Bluetooth step to follow, the reject button reads Skip; otherwise it keeps
            // the label from the layout.
            if (!args.showBluetoothRequest) {
                lpfSkip.setText(R.string.Skip)
            }
            lpfWhy.setOnClickListener {
                lpfWhy.visibility = View.GONE
                lpfWhyDesc.visibility = View.VISIBLE
            }
        }

        // Offer the settings screen when the permission can't be requested directly
        activity?.let {
            // If there is no host activity, the elvis branch below also falls back to the settings
            // label.
            if (PermissionHelper.canRequestPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)) {
                binding?.lpfGrant?.setText(R.string.GRANT_LOCATION_PERMISSIONS)
            } else {
                binding?.lpfGrant?.setText(R.string.LAUNCH_TO_SETTINGS)
            }
        } ?: binding?.lpfGrant?.setText(R.string.LAUNCH_TO_SETTINGS)

        // If the permission is already held, the Bluetooth prompt is shown right away, whatever
        // showBluetoothRequest says.
        if (PermissionHelper.hasAccessFineLocation(context)) {
            refreshViewForBluetooth()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items added by others, so only sensor_menu's items show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.sm_exit) {
            activity?.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume so the title comes back whenever this screen returns to the
        // foreground.
        activity?.setTitle(getString(R.string.ENABLE_LOCATION_PERMISSIONS))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_LOCATION_PERMISSION -> {
                // An empty result array, as from a cancelled request, is handled like a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For example, with showBluetoothRequest true and the adapter off, the
                    // Bluetooth prompt appears; with the adapter on or the flag false, the
                    // fragment navigates up.
                    if (args.showBluetoothRequest && !BluetoothAdapterFactory.getDefaultAdapter().isEnabled) {
                        refreshViewForBluetooth()
                    } else {
                        continueOn()
                    }
                } else {
                    activity?.finish()
                }
            }
        }
    }

    private fun requestLocationPermission() {
        Log.v(TAG, "requestLocationPermission:" + args.showBluetoothRequest)
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "requestLocationPermission activity is null")
            return
        }

        // The settings intent opens this app's details page through the package URI, and its flags
        // keep that screen out of history and the recents list.
        if (PermissionHelper.canRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
        } else {
            Log.v(TAG, "requestLocationPermissions launch 'app info' screen in Android settings")
            val intent = Intent()
            intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(CATEGORY_DEFAULT)
            intent.data = parse("package:" + activity.packageName)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            activity.startActivity(intent)
        }
    }

    /**
     * Reuses the permission layout for the Bluetooth step and replaces the grant listener, so
     * later taps enable the adapter instead of requesting permission.
     */
    private fun refreshViewForBluetooth() {
        binding?.apply {
            lpfTitle.setText(R.string.Bluetooth_Required)
            lpfDescription.setText(R.string.Bluetooth_Required_desc_setup_wizard)
            lpfGrant.setText(R.string.ENABLE_BLUETOOTH)
            lpfGrant.setOnClickListener { v ->
                v.isEnabled = false
                val adapter = BluetoothAdapterFactory.getDefaultAdapter()
                if (adapter.enable()) {
                    Thread.sleep(1000)
                    continueOn()
                } else {
                    v.isEnabled = true
                }
            }
            lpfWhy.visibility = View.INVISIBLE
            lpfWhyDesc.visibility = View.GONE
        }
    }

    private fun continueOn() {
        // Does nothing if the view is already gone.
        binding?.root?.let {
            it.findNavController().navigateUp()
        }
    }

    /**
     * Overrides the base fragment's TAG() with the companion constant.
     */
    override fun TAG(): String = TAG
}
