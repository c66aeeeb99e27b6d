/*
 * Tests the SystmBtle Cordova plug-in against Robolectric's Bluetooth shadows. Each test builds an
 * AppCompat activity, enables the shadow adapter and initialises the plug-in the way Cordova
 * would, then calls execute with JSON arguments the way a page script would. The connect helper
 * queues a scan result for one trainer, scans, connects and reports the connection with the given
 * services. The service and characteristic helpers build those services with their 0x2902
 * descriptors, so the tests can read the values the plug-in writes. The tests cover scan filters,
 * action names that are not recognised, subscribe and unsubscribe, the queue going on after a
 * refused write, and the GATT closing on disconnect.
 */
package com.zendeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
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

import java.util.UUID;

/**
 * A plain Application is configured, so none of the app's own application class runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystmBtleTest {

    private BluetoothAdapter adapter;
    private SystmBtle plugin;

    @Before
    public void setUp() {
        // The theme is set before setup because AppCompatActivity fails in onCreate without an
        // AppCompat theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Scans and connections need the adapter to report itself as enabled.
        shadowOf(adapter).setEnabled(true);

        // Cordova joins a plug-in to its activity this way before any action runs.
        plugin = new SystmBtle();
        // The web view and preferences are null, so the tests only cover actions that do not need
        // them.
        plugin.privateInitialize("SystmBtle", new CordovaInterfaceImpl(activity), null, null);
    }

    @Test
    public void startScanAndStopScanReachTheScanner() throws Exception {
        // The argument is an array that holds the array of service codes to filter on. execute
        // returns true for an action it handles.
        assertTrue(plugin.execute("startScan", new JSONArray("[[\"180D\"]]"), new CallbackContext("1", null)));

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        // The short service code is expanded on the Bluetooth base UUID.
        assertEquals(ParcelUuid.fromString("0000180D-0000-1000-8000-00805F9B34FB"),
                scanner.getActiveScans().get(0).scanFilters().get(0).getServiceUuid());

        // No arguments are needed to stop a scan.
        assertTrue(plugin.execute("stopScan", new JSONArray(), new CallbackContext("2", null)));
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        // Returning false is how a Cordova plug-in reports an action it does not know.
        assertFalse(plugin.execute("pair", new JSONArray(), new CallbackContext("3", null)));
    }

    @Test
    public void unsubscribeWritesTheDisableValue() throws Exception {
        // A trainer seen by the scan: its power measurement notifies, its FTMS control point indicates
        BluetoothGattService power = service("1818");
        BluetoothGattDescriptor powerCcc = characteristic(power, "2A63");
        BluetoothGattService ftms = service("1826");
        BluetoothGattDescriptor controlCcc = characteristic(ftms, "2AD9");
        connect(power, ftms);

        // Arguments are the device address, the service code and the characteristic code, as short
        // codes.
        JSONArray powerIds = new JSONArray("[\"00:11:22:33:44:55\", \"1818\", \"2A63\"]");
        JSONArray controlIds = new JSONArray("[\"00:11:22:33:44:55\", \"1826\", \"2AD9\"]");
        plugin.execute("subscribeCharacteristic", powerIds, new CallbackContext("6", null));
        plugin.execute("subscribeCharacteristic", controlIds, new CallbackContext("7", null));
        // The same action writes the notify value to one descriptor and the indicate value to the
        // other.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, powerCcc.getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, controlCcc.getValue());
        // The action string is used exactly as the plug-in matches it.
        plugin.execute("ubsubscribeCharacteristic", powerIds, new CallbackContext("8", null));
        plugin.execute("ubsubscribeCharacteristic", controlIds, new CallbackContext("9", null));
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, powerCcc.getValue());
        // Both descriptors end up with the same disable value, including the control point that
        // was indicating.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, controlCcc.getValue());
    }

    @Test
    public void aRefusedWriteLetsTheNextOperationRun() throws Exception {
        // The stack refuses the write to the control point, which is not writable here, so no
        // write callback follows; the subscription queued after it must still run.
        BluetoothGattService power = service("1818");
        BluetoothGattDescriptor powerCcc = characteristic(power, "2A63");
        BluetoothGattService ftms = service("1826");
        characteristic(ftms, "2AD9");
        connect(power, ftms);

        // The written payload is the single byte 0.
        plugin.execute("writeCharacteristic", new JSONArray("[\"00:11:22:33:44:55\", \"1826\", \"2AD9\", [0]]"),
                new CallbackContext("10", null));
        plugin.execute("subscribeCharacteristic", new JSONArray("[\"00:11:22:33:44:55\", \"1818\", \"2A63\"]"),
                new CallbackContext("11", null));
        // The subscription queued after the refused write still reaches its descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, powerCcc.getValue());
    }

    @Test
    public void aLostConnectionClosesItsGatt() throws Exception {
        // Only the power service is needed, since the test watches the connection and not any
        // characteristic.
        BluetoothGatt gatt = connect(service("1818"));

        // The trainer goes out of range.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        // The disconnect must close the GATT, not just record the state.
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** Scans, connects and reports connected a trainer at 00:11:22:33:44:55 with these services. */
    private BluetoothGatt connect(BluetoothGattService... services) throws Exception {
        // The same address the tests pass to execute.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // its advertisement: flags, then the fitness machine service 0x1826
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x26, 0x18});
        // The result is queued before startScan, so the scan reports this trainer: a signal of -60
        // dBm with timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -60, 0));
        plugin.execute("startScan", new JSONArray("[[\"1826\"]]"), new CallbackContext("4", null));
        plugin.execute("connect", new JSONArray("[\"00:11:22:33:44:55\"]"), new CallbackContext("5", null));
        // The connect call made exactly one GATT; this is it.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services) {
            // Services are added before the connection change so that discovery, if the plug-in
            // starts it, finds them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        return gatt;
    }

    /**
     * Builds a primary service from a short code with UUIDMethods.toUuidString, whose result
     * UUID.fromString must accept.
     */
    private static BluetoothGattService service(String shortId) {
        return new BluetoothGattService(UUID.fromString(UUIDMethods.toUuidString(shortId)),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Adds the characteristic to the service and returns its 0x2902 descriptor. */
    private static BluetoothGattDescriptor characteristic(BluetoothGattService service, String shortId) {
        // Properties and permissions are both 0. In the refused-write test, the control point is
        // therefore not writable.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(UUIDMethods.toUuidString(shortId)), 0, 0);
        BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        characteristic.addDescriptor(ccc);
        service.addCharacteristic(characteristic);
        return ccc;
    }
}
