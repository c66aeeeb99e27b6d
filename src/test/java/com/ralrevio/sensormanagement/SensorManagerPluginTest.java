package com.ralrevio.sensormanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.wsm.manager.WFCfgManager;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in's settings calls from the web app, on the app started as the manifest starts it:
 * they land in WFCfgManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerPluginTest {

    private static PluginCall call(String name, Object value) throws JSONException {
        JSObject data = new JSObject();
        data.put(name, value);
        return new PluginCall("1", data);
    }

    @Test
    public void userLevelAndMetricCallsSetTheCfg() throws JSONException {
        SensorManagerPlugin plugin = new SensorManagerPlugin();
        WFCfgManager cfg = WFCfgManager.Companion.get();

        plugin.updateUserLevel(call("profile", CruxAppProfileType.ALPHA));
        assertEquals(CruxAppProfileType.ALPHA, cfg.getUserProfile());

        // The app's own flag and the shared speed/distance setting are written together
        plugin.setIsMetric(call("isMetricSpeed", true));
        assertTrue(cfg.isMetricSpeed());
        assertTrue(cfg.isUserMetric_SpeedDistance());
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
        plugin.loginUser(new PluginCall("2", data));

        WFCfgManager cfg = WFCfgManager.Companion.get();
        assertTrue(cfg.hasSession());
        assertEquals(42, cfg.getUserId());
    }
}
