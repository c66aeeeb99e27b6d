package com.zendeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.ParcelUuid;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystmBtleTest {

    private BluetoothAdapter adapter;
    private SystmBtle plugin;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        // Cordova joins a plug-in to its activity this way before any action runs.
        plugin = new SystmBtle();
        plugin.privateInitialize("SystmBtle", new CordovaInterfaceImpl(activity), null, null);
    }

    @Test
    public void startScanAndStopScanReachTheScanner() throws Exception {
        assertTrue(plugin.execute("startScan", new JSONArray("[[\"180D\"]]"), new CallbackContext("1", null)));

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        // The short service code is expanded on the Bluetooth base UUID.
        assertEquals(ParcelUuid.fromString("0000180D-0000-1000-8000-00805F9B34FB"),
                scanner.getActiveScans().get(0).scanFilters().get(0).getServiceUuid());

        assertTrue(plugin.execute("stopScan", new JSONArray(), new CallbackContext("2", null)));
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        assertFalse(plugin.execute("pair", new JSONArray(), new CallbackContext("3", null)));
    }
}
