/*
 * Shows an onboarding screen that explains power pairing for a sensor. Its button moves on to
 * pairing other devices and passes along the sensor id and product family it received as
 * navigation arguments. The view binding exists only between onCreateView and onDestroyView, so
 * the click and lifecycle code reaches it through safe calls. An options menu offers an exit item
 * that leaves sensor setup for the current sensor. The closing overrides give the base onboarding
 * fragment the sensor id, the product family and directions to the device-ready and
 * registration-success screens, all built from the same arguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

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
import com.ralrevio.wsm.databinding.KickrRollrPowerPairingExplainedFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class KickrRollrPowerPairingExplainedFragment : BaseOnboardingFragment() {
	
	companion object {
		private const val TAG = "KickrRollrPowerPairingExplainedFragment"
	}
	
	private var binding: KickrRollrPowerPairingExplainedFragmentBinding? = null
	
	private val args by navArgs<KickrRollrPowerPairingExplainedFragmentArgs>()
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without this call, the framework never invokes onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true)
	}
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding = KickrRollrPowerPairingExplainedFragmentBinding.inflate(inflater, container, false)
		return binding?.root
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// Both arguments are forwarded unchanged, so an absent sensorId reaches the next screen as
		// the -1 default.
		binding?.krppefButton?.setOnClickListener {
			val action =
				KickrRollrPowerPairingExplainedFragmentDirections.actionKickrRollrPowerPairingExplainedToPairOtherDevicesFragment(
					sensorId = args.sensorId,
					productFamily = args.productFamily
				)
			binding?.root?.findNavController()?.navigate(action)
		}
	}
	
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		// Clearing first drops items added by the activity or other fragments, so only the sensor
		// menu is shown.
		menu.clear()
		inflater.inflate(R.menu.sensor_menu, menu)
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.sm_exit -> {
				// The Boolean from exitSensorSetup becomes the handled result for the exit item.
				exitSensorSetup(args.sensorId)
			}
			else -> {
				super.onOptionsItemSelected(item)
			}
		}
	}
	
	override fun onResume() {
		super.onResume()
		// The title is set in onResume so that it is restored when the user returns here from a
		// later screen on the back stack.
		activity?.setTitle(getString(R.string.POWER_METER))
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// The view is destroyed here while the fragment can stay on the back stack, so keeping the
		// binding would hold on to the old view hierarchy.
		binding = null
	}
	
	override fun getSensorId(): Int? = args.sensorId
	
	override fun getProductFamily(): ProductFamily? = args.productFamily
	
	override fun getDeviceReadyAction(): NavDirections =
		KickrRollrPowerPairingExplainedFragmentDirections.actionKickrRollrPowerPairingExplainedToDeviceReadyFragment(
			sensorId = args.sensorId, productFamily = args.productFamily,
		)
	
	override fun getRegistrationSuccessAction(): NavDirections =
		KickrRollrPowerPairingExplainedFragmentDirections.actionKickrRollrPowerPairingExplainedToRegistrationSuccessFragment(
			sensorId = args.sensorId, productFamily = args.productFamily,
		)
	
	override fun TAG(): String = TAG
}
