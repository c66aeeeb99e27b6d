/*
 * Test screen whose buttons open the device list and onboarding screens, or change two settings
 * kept in WFCfgManager: user profile and metric or imperial speed. Each settings button opens a
 * BottomSheetOptionsFragment with a check icon on the current choice. Picking an option writes the
 * matching value to WFCfgManager, then rebuilds the button label by reading that value back. The
 * labels are built only when the screen is created and after each pick.
 */
package com.ralrevio.wsm.ui

import android.os.Bundle

import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.WsmTestActivityBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity

class WSMTestActivity : BaseActivity() {
	companion object {
		private const val TAG = "WSMTestActivity"
	}
	
	private lateinit var binding: WsmTestActivityBinding
	
	//region [ Lifecycle ]
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// binding must be set before any listener or option callback runs, since they all write
		// button text through it.
		binding = WsmTestActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)
		
		binding.wsmtaToolbar.initializeToolbar(this)
		binding.wsmtaToolbar.overrideTitle(this, "WSM Test")
		
		//region [ Set Button Listeners ]
		
		binding.wsmtaDeviceListButton.setOnClickListener {
			DeviceListActivity.launch(this)
		}
		
		binding.wsmtaOnboardingButton.setOnClickListener {
			OnboardingActivity.launch(this)
		}
		
		binding.wsmtaUserProfileButton.text = this.getUpdatedProfileString()
		binding.wsmtaUserProfileButton.setOnClickListener {
			this.showProfileOptions()
		}
		
		binding.wsmtaSpeedTypeButton.text = this.getUpdatedSpeedTypeString()
		binding.wsmtaSpeedTypeButton.setOnClickListener {
			this.showSpeedTypeOptions()
		}
		
		//endregion
	}
	
	override fun overridePresentationSize(): Boolean = false
	
	//endregion
	
	//region [ Utilities ]
	
	private fun getUpdatedProfileString(): String = "User Profile - " + CruxAppProfileType.toString(WFCfgManager.get().userProfile)
	
	private fun getUpdatedSpeedTypeString(): String = "Speed Option - " + if (WFCfgManager.get().isUserMetric_SpeedDistance) "Metric" else "Imperial"
	
	//endregion
	
	//region [ Dynamic Options ]
	
	private fun showProfileOptions() {
		//Options
		val options: MutableList<BottomSheetOptionsFragment.BSOption> = ArrayList()
		
		// selectedProfile is true only for the dev profile.
		val selectedProfile = CruxAppProfileType.isDev(WFCfgManager.get().userProfile)
		var alphaPlusProfile = CruxAppProfileType.isAlphaPlus(WFCfgManager.get().userProfile)
		var betaPlusProfile = CruxAppProfileType.isBetaPlus(WFCfgManager.get().userProfile)
		val stdProfile = CruxAppProfileType.isStd(WFCfgManager.get().userProfile)
		
		//Set override if selectedProfile is dev or alpha
		if (selectedProfile) {
			// The Plus checks can match together, so only the first match among DEV, ALPHA and
			// BETA keeps its check: dev clears alpha and beta, and alpha clears beta. STD is not
			// cleared.
			alphaPlusProfile = false
			betaPlusProfile = false
		} else if (alphaPlusProfile) betaPlusProfile = false
		// The last argument is the key handed back to onOptionSelected: DEV 0, ALPHA 1, BETA 2,
		// STD 3.
		options.add(BottomSheetOptionsFragment.BSOption(if (selectedProfile) R.drawable.ic_check_white else 0, R.color.colorPrimary, "DEV", 0))
		options.add(BottomSheetOptionsFragment.BSOption(if (alphaPlusProfile) R.drawable.ic_check_white else 0, R.color.colorPrimary, "ALPHA", 1))
		options.add(BottomSheetOptionsFragment.BSOption(if (betaPlusProfile) R.drawable.ic_check_white else 0, R.color.colorPrimary, "BETA", 2))
		options.add(BottomSheetOptionsFragment.BSOption(if (stdProfile) R.drawable.ic_check_white else 0, R.color.colorPrimary, "STD", 3))
		
		//Create dialog
		BottomSheetOptionsFragment.show(supportFragmentManager, "User Profile", options, object : BottomSheetOptionsFragment.BSListener {
			override fun onOptionSelected(key: Int) {
				when (key) {
					// Keys map to profile values in reverse order: DEV (key 0) stores 3, and STD
					// (key 3) stores 0.
					0 -> WFCfgManager.get().userProfile = 3
					1 -> WFCfgManager.get().userProfile = 2
					2 -> WFCfgManager.get().userProfile = 1
					3 -> WFCfgManager.get().userProfile = 0
				}
				
				//Re-set
				binding.wsmtaUserProfileButton.text = getUpdatedProfileString()
			}
		})
	}
	
	private fun showSpeedTypeOptions() {
		//Options
		val options: MutableList<BottomSheetOptionsFragment.BSOption> = ArrayList()
		
		//Bool
		val isMetric = WFCfgManager.get().isUserMetric_SpeedDistance
		
		//Add options
		options.add(BottomSheetOptionsFragment.BSOption(if (isMetric) R.drawable.ic_check_white else 0, R.color.colorPrimary, "Metric", 0))
		// isMetric decides both icons, so exactly one of the two options is checked.
		options.add(BottomSheetOptionsFragment.BSOption(if (!isMetric) R.drawable.ic_check_white else 0, R.color.colorPrimary, "Imperial", 1))
		
		//Create Dialog
		BottomSheetOptionsFragment.show(supportFragmentManager, "Speed Option", options, object : BottomSheetOptionsFragment.BSListener {
			override fun onOptionSelected(key: Int) {
				when (key) {
					// The value is written through setIsMetricSpeed, and the label below reads it
					// back through isUserMetric_SpeedDistance.
					0 -> WFCfgManager.get().setIsMetricSpeed(true)
					1 -> WFCfgManager.get().setIsMetricSpeed(false)
				}
				
				//Re-set
				binding.wsmtaSpeedTypeButton.text = getUpdatedSpeedTypeString()
			}
		})
	}
	
	//endregion
	
	override fun TAG(): String = TAG
}
