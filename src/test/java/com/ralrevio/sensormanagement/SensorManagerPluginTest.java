/*
 * Drives SensorManagerPlugin the way the web app calls it, with Robolectric activities as the
 * host. The settings and login calls are checked through the values WFCfgManager returns
 * afterwards. The screen tests set up a bridge on the main screen that the splash screen starts,
 * run the main looper, and play the part of Android for the screen or dialog that opens. They then
 * check that the plug-in call's text reads as resolved.
 */
package com.ralrevio.sensormanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.wsm.manager.WFCfgManager;
import com.ralrevio.wsm.ui.SplashActivity;
import com.ralrevio.wsm.ui.WSMTestActivity;
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The plug-in's calls from the web app, on the app started as the manifest starts it: settings
 * and login land in WFCfgManager; a sensor screen it opens ends the call when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerPluginTest {

    /**
     * Builds a call with the callback id "1" and a single named value, the shape each setting
     * method reads.
     */
    private static PluginCall call(String name, Object value) throws JSONException {
        JSObject data = new JSObject();
        data.put(name, value);
        return new PluginCall("1", data);
    }

    /** The splash screen, as the launcher starts it, then the main screen that it opens. */
    private static WSMTestActivity startHost() {
        // getNextStartedActivity gives the intent the splash screen started, and the main screen
        // is built from that intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void userLevelAndMetricCallsSetTheCfg() throws JSONException {
        SensorManagerPlugin plugin = new SensorManagerPlugin();
        WFCfgManager cfg = WFCfgManager.Companion.get();

        // The profile goes in as a CruxAppProfileType value and comes back from getUserProfile
        // unchanged.
        plugin.updateUserLevel(call("profile", CruxAppProfileType.ALPHA));
        assertEquals(CruxAppProfileType.ALPHA, cfg.getUserProfile());

        // The app's own flag and the shared speed/distance setting are written together
        plugin.setIsMetric(call("isMetricSpeed", true));
        assertTrue(cfg.isMetricSpeed());
        assertTrue(cfg.isUserMetric_SpeedDistance());
        // Setting false afterwards checks that both values follow the call and are not just set
        // once.
        plugin.setIsMetric(call("isMetricSpeed", false));
        assertFalse(cfg.isMetricSpeed());
        assertFalse(cfg.isUserMetric_SpeedDistance());
    }

    @Test
    public void firstLoginStoresTheUserAndSession() throws JSONException {
        SensorManagerPlugin plugin = new SensorManagerPlugin();
        JSObject data = new JSObject();
        data.put("userId", 42);
        data.put("wahooToken", "token-1");
        data.put("cloudServerType", 1);
        // The call carries a user id, a token and a cloud server type in one object.
        plugin.loginUser(new PluginCall("2", data));

        WFCfgManager cfg = WFCfgManager.Companion.get();
        assertTrue(cfg.hasSession());
        assertEquals(42, cfg.getUserId());
    }

    @Test
    public void deviceDetailsOfAnUnknownSensorClosesAndEndsTheCall() throws JSONException {
        WSMTestActivity host = startHost();
        SensorManagerPlugin plugin = new SensorManagerPlugin();
        // The bridge ties the plug-in to the host, whose started activities are read below.
        plugin.setBridge(new Bridge(host, null));
        // Sensor id 999 is taken as an unknown sensor.
        PluginCall call = call("sensorId", 999);
        plugin.startDeviceDetails(call);
        // Runs the work the call posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();

        // the host, as Android does: a screen that finishes in onCreate is destroyed, not started,
        // and its result goes back to the screen that started it
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Only create runs, because the screen is already finishing at that point.
        ActivityController<DeviceDetailsActivity> details =
                Robolectric.buildActivity(DeviceDetailsActivity.class, intent).create();
        assertTrue(details.get().isFinishing());
        details.destroy();
        // The result goes back to the host with the started intent, the way Android delivers a
        // result to the screen that started the finished one.
        shadowOf(host).receiveResult(intent, shadowOf(details.get()).getResultCode(),
                shadowOf(details.get()).getResultIntent());

        // The check reads the call's text, so the call appears in the failure message.
        assertTrue(call.toString(), call.toString().contains("resolved"));
    }

    @Test
    public void addDeviceOptionsLeftByBackEndTheCall() throws JSONException {
        WSMTestActivity host = startHost();
        SensorManagerPlugin plugin = new SensorManagerPlugin();
        plugin.setBridge(new Bridge(host, null));
        PluginCall call = new PluginCall("3", new JSObject());
        plugin.addDevice(call);
        ShadowLooper.idleMainLooper();

        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("BottomSheetOptionsFragment"))
                .requireDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(call.toString(), call.toString().contains("resolved"));
    }
}
