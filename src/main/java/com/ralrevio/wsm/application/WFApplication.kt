/*
 * Sets up the application process: logging, error-report tags, feature switches, fonts and static
 * connector and session flags, then registers the app's managers with StdApp. onCreate runs these
 * steps in a fixed order. The static flags and the discovery filter are set before setupStdApp
 * builds the managers, so they already hold when each manager is constructed. The StdSensorManager
 * is created in onCreate rather than in the argument list, so the same instance can go to
 * StdApp.init and then be told onAllStarted once registration is done. initializeSentry is open,
 * so a subclass can replace the scope tagging.
 */
package com.ralrevio.wsm.application

import android.app.Application

import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.characteristics.crux.CruxAdvancedTrainerHelper
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.BTLEDevice
import com.ralrevio.connector.util.Features
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.audio.StdTextToSpeechManager
import com.ralrevio.support.autopause.StdAutoPauseManagerV1
import com.ralrevio.support.cloud.StdCloud247SummaryPuller
import com.ralrevio.support.cloud.StdCloudAppSyncManager
import com.ralrevio.support.cloud.StdCloudDevicesSyncManager
import com.ralrevio.support.cloud.StdCloudIdManager
import com.ralrevio.support.cloud.StdCloudKickrBikeProfileEventSyncManager
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp
import com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice
import com.ralrevio.support.cloud.StdCloudSpindownResultSyncManager
import com.ralrevio.support.cloud.StdCloudUserSyncManager
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.headwind.StdHeadwindManager
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.kickr.StdKickrManager
import com.ralrevio.support.location.StdLocationManager
import com.ralrevio.support.managers.HardwareConnectorManager
import com.ralrevio.support.managers.StdApiCfgManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdAppNotifManager
import com.ralrevio.support.managers.StdDefnRequestRouter
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.managers.StdLogcatFileSaverManager
import com.ralrevio.support.plan.StdPlanManager
import com.ralrevio.support.rflkt.RflktDisplayCfgManager
import com.ralrevio.support.stdprocessors.StdPreferredProcessors
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdSensorCfgManager
import com.ralrevio.support.stdsensors.StdSensorFinder
import com.ralrevio.support.stdsensors.StdSensorFwuUserRequest
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.support.stdworkout.StdAutoLapManager
import com.ralrevio.support.stdworkout.StdFEStateManager
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager
import com.ralrevio.support.view.StdTypefaces
import com.ralrevio.support.webserver.StdWebServerManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.manager.WFAppServiceManager
import com.ralrevio.wsm.manager.WFAuthenticationManager
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.manager.WFDatabaseManager
import com.ralrevio.wsm.manager.WFFileManager
import com.ralrevio.wsm.manager.WFFormatterManager
import com.ralrevio.wsm.manager.WFMigrationManager
import com.ralrevio.wsm.manager.WFProfileManager
import com.ralrevio.wsm.manager.WFRouteManager
import com.ralrevio.wsm.manager.WFThemeManager
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity

import io.sentry.Sentry

open class WFApplication : Application() {

	override fun onCreate() {
		// Logging is configured before super.onCreate, so it is in place before any later startup
		// step runs.
		Log.setLogLevel(2)
		Log.setDebugBuild(AppEnv.isDebug(this))
		super.onCreate()
		initializeSentry()
		// Features are enabled before setupStdApp runs, so they are already set when the managers
		// are constructed.
		setupFeatures()

		// Each StdTypeface key is mapped to a font file path. The paths are passed as written,
		// spaces included, so renaming a font file means updating the string here.
		StdTypefaces.register(this, StdTypefaces.StdTypeface.RB21aBold, "fonts/Rene Bieder - RBNo2.1a-Bold.otf")
		StdTypefaces.register(this, StdTypefaces.StdTypeface.RB31Medium, "fonts/Rene Bieder - RBNo3.1-Medium.otf")
		StdTypefaces.register(this, StdTypefaces.StdTypeface.TradeGothicBoldCond, "fonts/TradeGothicLTStd-BdCn20.otf")

		// Each deny call adds a product type to exclude, here the ELEMNT family and several
		// generic sensor kinds. The finished query becomes the discovery filter before
		// StdDiscoveryManager is created in setupStdApp.
		val stdSensorQuery = StdSensorQuery().apply {
			deny(ProductType.WAHOO_ELEMNT)
			deny(ProductType.WAHOO_ELEMNT_BOLT)
			deny(ProductType.WAHOO_ELEMNT_ROAM)
			deny(ProductType.WAHOO_ELEMNT_RIVAL)
			deny(ProductType.WAHOO_ELEMNT_MINI)
			deny(ProductType.GENERIC_BIKE_RADAR)
			deny(ProductType.GENERIC_LEV)
			deny(ProductType.GENERIC_GEAR_SELECTION)
			deny(ProductType.GENERIC_TYRE_PRESSURE)
		}
		StdDiscoveryManager.setDiscoveryFilter(stdSensorQuery)

		// This is set before StdSessionManager is constructed in setupStdApp.
		StdSessionManager.enableForegroundRecovery(false)

		// Firmware-update notifications get the launcher notification icon and target
		// OnboardingActivity.
		StdSensorFwuUserRequest.enableFwuNotif(R.drawable.ic_launcher_notification, OnboardingActivity::class.java)

		// These static connector and BTLE switches are set before HardwareConnectorManager and
		// StdSensorManager exist, so they already apply when those managers start.
		ConnectionParamsSet.setForcePrioritizeTNPWahoo(true)
		ConnectionParamsSet.setForcePrioritizeBluetoothWahoo(true)
		BTLEDevice.setAllowFtmsChars(true)
		// Only the default is changed here; StdAutoPauseManagerV1 is still registered in
		// setupStdApp.
		StdCfgManager.setDefaultAutoPauseEnabled(false)

		// Like the connector switches, this is set before any trainer connection can be made by
		// the managers built below.
		CruxAdvancedTrainerHelper.setRequestAutoSpindownResults(true)

		// This instance is kept in a local so that onAllStarted is later called on the same object
		// that StdApp.init received.
		val libStdSensorManager = StdSensorManager(this)

		setupStdApp(libStdSensorManager)

		// This must follow setupStdApp; calling it earlier would run it before the other managers
		// are registered.
		libStdSensorManager.onAllStarted()
	}

	/**
	 * Each call enables one library feature, keyed by a fixed identifier string; the identifiers
	 * are only passed to Features.enable.
	 */
	private fun setupFeatures() {
		Features.enable("9b4f060f-442d-46ee-bd07-9be79f095d91")
		Features.enable("3432464c-7949-4ebb-8e58-286af7821659")
		Features.enable("17278687-ada0-4c29-91fc-a7d996076361")
		Features.enable("93a5f1b9-203e-42ab-81bd-9ad31a25b451")
		Features.enable("9844a48a-e5f0-4303-adbf-d1b5ec8996e3")
		Features.enable("261116d1-2edb-42a4-94aa-dfcf0326bf62")
		Features.enable("49ca1c12-7cfd-41c6-af6d-09b351218af9")
		Features.enable("f74d571a-ffee-4830-a53d-e0884536b4ec")
		Features.enable("0e9e186b-7016-43b8-8371-61c96f88139a")
	}

	private fun setupStdApp(libStdSensorManager: StdSensorManager) {
		// The analytics id follows the build type: the debug constant when AppEnv.isDebug is true,
		// otherwise the release constant.
		val appCenterId =
			if (AppEnv.isDebug(this)) UBERDROID_APP_CENTER_ID_DEBUG else UBERDROID_APP_CENTER_ID_RELEASE
		// Argument order matters here, as the inline notes show. Add new managers without moving a
		// marked pair out of its order. The logcat file saver and the web server both receive the
		// same "SYSTM" string, and the web server also gets port 8081.
		StdApp.init(this,
				StdDefnRequestRouter(this), // StdValueProvider
				WFThemeManager(this),
				WFAuthenticationManager(this), // Auth before Profile
				WFFormatterManager(this),

				WFCfgManager(this),
				HardwareConnectorManager(this), // Connector before StdSensorManager
				StdSessionManager(this), // Session before StdSensorManager


				libStdSensorManager,
				StdSensorCfgManager(this),
				StdSensorProfileManager(this),
				StdDiscoveryManager(this),
				StdPreferredProcessors(this),

				WFProfileManager(this), // Profile after guarding StdSensorProfileManager

				WFDatabaseManager(this),
				WFFileManager(this),
				StdDeviceIdManager(this, 18),
				StdWorkoutLiveStateManager(this),
				StdWorkoutTransferStateManager(this),
				StdFEStateManager(this), // StdFEStateManager after StdWorkoutTransferStateManager

				StdAutoPauseManagerV1(this),

				StdCloudIdManager(this),
				StdAnalyticsManager(this, appCenterId, null),
				StdApiCfgManager(this),
				WFMigrationManager(this),

				StdTextToSpeechManager(this),
				StdSensorFinder(this),
				RflktDisplayCfgManager(this),

				StdKickrManager(this),

				WFAppServiceManager(this),
				WFRouteManager(this),

				StdCloudLogSyncManagerApp(this),
				StdCloudLogSyncManagerDevice(this),

				StdHeadwindManager(this),
				StdFeatureManager(this, false),

				StdPlanManager(this),
				StdAutoLapManager(this),

				StdCloudWorkoutSyncManager(this),
				StdKickrBikeManager(this),
				StdCloudDevicesSyncManager(this),
				StdCloudAppSyncManager(this),
				StdCloudUserSyncManager(this),

				StdAppNotifManager(this, OnboardingActivity::class.java),

				StdCloudKickrBikeProfileEventSyncManager(this),
				StdCloudSpindownResultSyncManager(this),

				StdLogcatFileSaverManager(this, "SYSTM"),

				StdFwuManager(this),

				StdCloud247SummaryPuller(this),

				StdWebServerManager(this, "SYSTM", 8081),
				StdLocationManager(this)
		)
	}

	/**
	 * This version only tags the current Sentry scope with a plugin name and a fixed version
	 * string; a subclass can override it to change or skip this.
	 */
	protected open fun initializeSentry() {
		Sentry.configureScope { scope ->
			scope.setTag("plugin", "WSM-Android")
			scope.setTag("WSM-Version", "0.86.0")
		}
	}

	/**
	 * setupStdApp reads these constants and passes exactly one of them to StdAnalyticsManager.
	 */
	companion object {
		// Uberdroid AppCenterId a.k.a. AppSecret
		private const val UBERDROID_APP_CENTER_ID_DEBUG =
			"YOUR_APP_CENTER_SECRET_DEBUG"
		private const val UBERDROID_APP_CENTER_ID_RELEASE =
			"YOUR_APP_CENTER_SECRET_RELEASE"
	}

}
