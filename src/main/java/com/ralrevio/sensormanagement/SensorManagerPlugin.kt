/*
 * Exposes sensor-management features to a Capacitor web layer: it signs a user in and out, stores
 * unit and profile settings, lists devices, switches the theme and opens native screens for
 * pairing, onboarding and device details. The connecting-allowed flag on StdSensorManager is the
 * shared state: it starts off, each screen-launching path turns it on, and handleActivityResult
 * turns it off when that screen returns. Calls that open a screen must be saved on the bridge
 * before startActivityForResult, because handleActivityResult finds and resolves them by
 * callbackId.
 */
package com.ralrevio.sensormanagement

import android.content.Intent
import android.os.Build
import androidx.activity.result.ActivityResult
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.ActivityCallback
import com.getcapacitor.annotation.CapacitorPlugin
import com.ralrevio.common.log.Log
import com.ralrevio.sensormanagement.wahoosensormanagement.R
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R as WsmR
import com.ralrevio.wsm.manager.WFAuthenticationManager
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.ui.device.add.AddDeviceActivity
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSOption
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.util.DarkModeHelper
import com.ralrevio.wsm.util.DevicesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import java.util.ArrayList

@CapacitorPlugin
class SensorManagerPlugin : Plugin() {

    companion object {
        private const val TAG = "SensorManagerPlugin"
    }

    init {
        // Runs at construction, so sensors cannot connect until a flow below turns connecting on.
        StdSensorManager.get().setConnectingAllowed(false)
    }

    @PluginMethod
    fun loginUser(call: PluginCall) {
        Log.d(TAG, "loginUser", call)
        // Keys missing from the call fall back to -1 for the user ID and server type, an empty
        // token and profile 0, and are passed on unchanged.
        val userId = call.getInt("userId", -1)
        val wahooToken = call.getString("wahooToken", "")
        val cloudServerType = call.getInt("cloudServerType", -1)
        val userProfile = call.getInt("userProfile", 0)
        // The boolean from authenticateSystm is returned to the caller as loggedIn.
        val authenticatedSystm = WFAuthenticationManager.get().authenticateSystm(userId, wahooToken, cloudServerType, userProfile)
        val ret = JSObject()
        ret.put("loggedIn", authenticatedSystm)
        call.resolve(ret)
    }

    @PluginMethod
    fun logoutUser(call: PluginCall) {
        Log.d(TAG,"logoutUser", call)
        // Resolves loggedOut as true whatever deauthorize does.
        WFAuthenticationManager.get().deauthorize()
        val ret = JSObject()
        ret.put("loggedOut", true)
        call.resolve(ret)
    }

    @PluginMethod
    fun setIsMetric(call: PluginCall) {
        Log.d(TAG,"setIsMetric", call)
        // The getter's result is nullable even with a default, so the elvis operator makes a
        // missing or null value mean false.
        val isMetricSpeed = call.getBoolean("isMetricSpeed", false) ?: false
        WFCfgManager.get().setIsMetricSpeed(isMetricSpeed)
        val ret = JSObject()
        ret.put("completed", true)
        call.resolve(ret)
    }

    @PluginMethod
    fun updateUserLevel(call: PluginCall) {
        Log.d(TAG, "updateUserLevel", call)
        // With no default, getInt gives null for a missing key, which becomes profile 0.
        val profile = call.getInt("profile") ?: 0
        WFCfgManager.get().userProfile = profile
        val ret = JSObject()
        ret.put("completed", true)
        call.resolve(ret)
    }

    @PluginMethod
    @Throws(JSONException::class)
    fun getDevices(call: PluginCall) {
        Log.d(TAG, "getDevices", call)
        val ret = JSObject()
        // The devices value is whatever DevicesUtils.getDevicesJson builds, wrapped under the
        // devices key.
        ret.put("devices", DevicesUtils.getDevicesJson())
        call.resolve(ret)
    }

    @PluginMethod
    fun addDevice(call: PluginCall) {
        Log.d(TAG, "addDevice", call)
        // The sheet, fragment manager and activity launch are run on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            val items = ArrayList<BSOption>()
            // The last argument is the key handed back to onOptionSelected: 0 picks quick pairing,
            // 1 picks the setup wizard.
            items.add(BSOption(
                R.drawable.ic_bluetooth,
                0,
                activity.getString(R.string.Workout_Quickly_pair_a_new_sensor),
                0
            ))
            items.add(BSOption(
                R.drawable.ic_setup,
                0,
                activity.getString(R.string.Workout_Setup_wizard),
                1
            ))

            BottomSheetOptionsFragment.show(
                activity.supportFragmentManager,
                activity.getString(R.string.Workout_Add_new_sensor_options),
                items,
                object : BottomSheetOptionsFragment.BSListener {
                    override fun onOptionSelected(key: Int) {
                        // This is set only after an option is picked, so dismissing the sheet
                        // leaves connecting off.
                        StdSensorManager.get().setConnectingAllowed(true)
                        // Saving the call keeps it open after this method returns, so
                        // handleActivityResult can resolve it.
                        bridge.saveCall(call)

                        // Only key 0 opens AddDeviceActivity; any other key falls through to
                        // onboarding.
                        if (key == 0) {
                            val intent = Intent(activity, AddDeviceActivity::class.java)
                            // The animateUD extra goes with the bottom-to-top transition set just
                            // after launch.
                            intent.putExtra("animateUD", true)
                            startActivityForResult(call, intent, "handleActivityResult")
                            activity.overridePendingTransition(
                                WsmR.anim.slide_bottom_to_top_in,
                                WsmR.anim.slide_bottom_to_top_out
                            )
                        }
                        else {
                            val intent = Intent(activity, OnboardingActivity::class.java)
                            startActivityForResult(call, intent, "handleActivityResult")
                            activity.overridePendingTransition(
                                WsmR.anim.slide_bottom_to_top_in,
                                WsmR.anim.slide_bottom_to_top_out
                            )
                        }
                    }

                    // Picking dismisses the sheet without cancelling it, so this never follows a
                    // pick. The call ends as a flow's cancelled result ends it.
                    override fun onCancelled() {
                        // This result has the same shape as the one from handleActivityResult, so
                        // the caller cannot tell a dismissed sheet from a finished flow.
                        val ret = JSObject()
                        ret.put("completed", true)
                        call.resolve(ret)
                    }
                }
            )
        }
    }

    @PluginMethod
    fun startOnboarding(call: PluginCall) {
        Log.d(TAG, "startOnboarding", call)
        GlobalScope.launch(Dispatchers.Main) {
            // Unlike addDevice there is no sheet, so connecting is allowed at once before
            // onboarding opens.
            StdSensorManager.get().setConnectingAllowed(true)
            bridge.saveCall(call)
            val intent = Intent(activity, OnboardingActivity::class.java)
            startActivityForResult(call, intent, "handleActivityResult")
            activity.overridePendingTransition(
                WsmR.anim.slide_bottom_to_top_in,
                WsmR.anim.slide_bottom_to_top_out
            )
        }
    }

    @PluginMethod
    fun startDeviceDetails(call: PluginCall) {
        Log.d(TAG, "startDeviceDetails", call)
        GlobalScope.launch(Dispatchers.Main) {
            StdSensorManager.get().setConnectingAllowed(true)
            bridge.saveCall(call)
            val sensorId = call.getInt("sensorId", -1)

            // getInt returns a nullable value, so both null and the -1 default are rejected.
            if (sensorId == null || sensorId == -1) {
                call.reject("Sensor ID cannot be -1")
                return@launch
            }

            val sensor = StdSensorManager.get().getSensor(sensorId)
            val i = Intent(activity, DeviceDetailsActivity::class.java)
            // If no sensor has this ID, or it has no connection parameter set, cpSetId is null and
            // the extra is stored as null.
            val cpSetId = sensor?.connectionParamsSet?.id
            i.putExtra("cpSetId", cpSetId)
            i.putExtra("animateUD", true)
            startActivityForResult(call, i, "handleActivityResult")
            activity.overridePendingTransition(
                WsmR.anim.slide_bottom_to_top_in,
                WsmR.anim.slide_bottom_to_top_out
            )
        }
    }

    @PluginMethod
    fun setCurrentTheme(call: PluginCall) {
        Log.d(TAG, "setCurrentTheme", call)
        val theme = call.getString("theme")
        // The call resolves before the preference is read or written, so completed means the
        // request was accepted, not applied.
        val ret = JSObject()
        ret.put("completed", true)
        call.resolve(ret)
        GlobalScope.launch(Dispatchers.Main) {
            val darkModePrefs = DarkModeHelper.getDarkModePrefs(activity)
            // A stored value is compared with the requested one, defaulting to system; for
            // example, stored system and requested dark gives true, and requested system gives
            // false, so nothing is written.
            val shouldUpdate = darkModePrefs.getString("darkModePreference", "system") != theme
            if (shouldUpdate) {
                darkModePrefs.edit().putString("darkModePreference", theme).apply ()
                activity.runOnUiThread {
                    val darkMode = DarkModeHelper.updateDarkModeBasedOnUserPreference(activity)
                    // forceDark is set only on API 29 or later and only when the helper returns a
                    // mode.
                    if (darkMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bridge.webView.settings.forceDark = darkMode
                    }
                }
            }
        }
    }

    @ActivityCallback
    private fun handleActivityResult(call: PluginCall, result: ActivityResult) {
        // Connecting is turned off for every returning screen, whatever its result code.
        StdSensorManager.get().setConnectingAllowed(false)
        val ret = JSObject()
        ret.put("completed", true)

        // If no saved call matches the callbackId, nothing is resolved.
        val intentResultCall = bridge.getSavedCall(call.callbackId)
        intentResultCall?.resolve(ret)
    }

}
