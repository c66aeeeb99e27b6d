/*
 * Wraps the Android BLE scanner behind BluetoothLeScanner and turns each advertisement into a
 * discovery result for one shared BluetoothLeScannerCallback. create picks one of three nested
 * variants by the running SDK level, and each variant starts and stops platform scans through a
 * ScanCallback field that it keeps for its whole life. A result whose service UUIDs map to a
 * sensor type is reported with parsed advertising data. Otherwise it falls back to
 * onScanResultNameOnly, which reports the device only if its name maps to a known product.
 * startDiscovery should be paired with stopDiscovery, because stopping finds the platform scan by
 * that same callback instance.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BTLE devices using ScanCallback, with variants for SDK21, SDK23 and SDK26+.
 * <p>
 * Calls back with advData if present.
 * <p>
 * Also calls back with just the device name if we see any device with a name that references a known product type.
 */
abstract class BluetoothLeScannerAndroid implements BluetoothLeScanner {

    /**
     * Used only by the static helpers in this class; each nested variant declares its own TAG,
     * which hides this one inside its body.
     */
    private static final String TAG = "BluetoothLeScannerAndroid";

    /**
     * Receives every result from all three variants, both the name-only reports and those carrying
     * advertising data.
     */
    private final BluetoothLeScannerCallback mCallback;
    /**
     * Read by Sdk23 and Sdk26 for the permission and location-service checks before scanning.
     */
    private final Context mContext;

    @NonNull
    protected BluetoothLeScannerCallback getCallback() {return mCallback;}

    @NonNull
    protected Context getContext() {return mContext;}

    //=============================================================================================
    // Constructor

    private BluetoothLeScannerAndroid(
            @NonNull Context context,
            @NonNull BluetoothLeScannerCallback callback) {
        // The constructor is private, so only the nested variants can extend this class, and
        // create is the only way to get an instance from outside.
        mContext = context;
        mCallback = callback;
    }

    /**
     * Compares Build.VERSION.SDK_INT at run time from the highest level down, so exactly one
     * branch applies. For example, API 24 is below O (26) but at least M (23), so it gets Sdk23,
     * and API 22 falls through to Sdk21.
     */
    @NonNull
    public static BluetoothLeScannerAndroid create(
            @NonNull Context context,
            @NonNull BluetoothLeScannerCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new BluetoothLeScannerAndroid.Sdk26(context, callback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new BluetoothLeScannerAndroid.Sdk23(context, callback);
        } else {
            return new BluetoothLeScannerAndroid.Sdk21(context, callback);
        }
    }

    //=============================================================================================

    @Override
    public void close() {
        // Nothing needs to be closed on Android
    }

    //=============================================================================================

    @Nullable
    private static android.bluetooth.BluetoothAdapter getBluetoothAdapter() {
        // Any exception from getDefaultAdapter is logged and turned into null. startDiscovery maps
        // null to HARDWARE_NOT_ENABLED, and stopDiscovery just returns.
        try {
            return android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            Log.e(TAG, "getBluetoothAdapter Exception", e);
            return null;
        }
    }

    @NonNull
    private static String getScanCallbackErrorCodeStr(int errorCode) {
        // Codes 1 to 4 are the ScanCallback failure constants, mapped to readable text that is
        // only used in log lines. Any other value, for example 5, becomes "UNKNOWN_5" rather than
        // throwing.
        switch (errorCode) {
            case 1: return "ALREADY_STARTED"; // SCAN_FAILED_ALREADY_STARTED;
            case 2: return "APPLICATION_REGISTRATION_FAILED"; // SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
            case 3: return "INTERNAL_ERROR"; // SCAN_FAILED_INTERNAL_ERROR;
            case 4: return "FEATURE_UNSUPPORTED"; // SCAN_FAILED_FEATURE_UNSUPPORTED;
            default: return "UNKNOWN_" + errorCode;
        }
    }

    @NonNull
    private static List<ScanFilter> getScanFilter() {
        // Builds one ScanFilter per entry of BluetoothServiceType.VALUES, in that order, for the
        // filtered scan in Sdk26.
        List<ScanFilter> scanFilterList = new ArrayList<>();

        // One mask is shared by every filter. With a masked service UUID filter, only the bits set
        // in the mask have to match the advertised UUID.
        final ParcelUuid uuidMask = ParcelUuid.fromString("00001111-0000-0000-0000-000000000000");

        for (int serviceType : BluetoothServiceType.VALUES) {
            String advertisingUuidString = BluetoothServiceType.getUuidStr(serviceType);
            ScanFilter.Builder builder = new ScanFilter.Builder();

            // getUuidStr must return a string that ParcelUuid.fromString can parse, or the
            // exception escapes to startDiscovery, which catches it and returns FAILED.
            builder.setServiceUuid(ParcelUuid.fromString(advertisingUuidString), uuidMask);
            ScanFilter scanFilter = builder.build();
            scanFilterList.add(scanFilter);
        }

        return scanFilterList;
    }

    /**
     * Fallback for advertisements that have a name but no service UUIDs, or whose UUIDs map to no
     * sensor type. The device is reported with its sensor type taken from the product and with
     * null advertising data.
     */
    private static void onScanResultNameOnly(
            @NonNull BluetoothLeScannerCallback callback,
            @NonNull android.bluetooth.BluetoothDevice btDevice,
            @NonNull String deviceName,
            int rssi) {

        // A name that ProductType does not recognise returns null, and the result is dropped
        // without logging.
        ProductType productType = ProductType.fromName(deviceName);
        if (productType == null) return;

        SensorType sensorType = productType.getSensorType();

        // Logged only after the product match, so verbose logs show only the devices that are
        // actually reported.
        Log.v(TAG, "onScanResultNameOnly", deviceName, rssi);

        callback.onDiscoveryResult(
                new BluetoothDeviceAndroid(btDevice),
                sensorType,
                deviceName,
                rssi,
                null);
    }

    //=============================================================================================

    @TargetApi(Build.VERSION_CODES.O)
    private static class Sdk26 extends BluetoothLeScannerAndroid {

        /**
         * Hides the outer TAG so that log lines from this variant, including those from its
         * callbacks, carry the Sdk26 label.
         */
        private static final String TAG = "BluetoothLeScannerAndroid.Sdk26";

        private Sdk26(
                @NonNull Context context,
                @NonNull BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @NonNull
        @Override
        public DiscoveryResultCode startDiscovery() {
            // Checks run in this order: adapter present, adapter enabled, location permission,
            // location services, scanner present, then the scans start. The first check that fails
            // decides the returned code.
            Log.i(TAG, "startDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            // create only builds this variant at O or later, so the else branch only logs an
            // assertion and reports FAILED instead of scanning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Context context = getContext();

                // Either fine or coarse location permission is enough to pass;
                // INSUFFICIENT_PERMISSIONS is returned only when both are missing.
                if (!PermissionChecker.hasAny(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Log.e(TAG, "startDiscovery insufficient permissions");
                    return DiscoveryResultCode.INSUFFICIENT_PERMISSIONS;
                }

                // This uses the project's own adapter factory, not the platform adapter fetched
                // above, to decide whether location services allow BLE scanning.
                if (!BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(context)) {
                    Log.e(TAG, "startDiscovery location services disabled");
                    return DiscoveryResultCode.LOCATION_SERVICES_DISABLED;
                }

                ScanSettings.Builder builder = new ScanSettings.Builder();
                // Balanced mode is used, and the callback type is left at its default of all
                // matches, which the result handler relies on.
                builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                ScanSettings settings = builder.build();

                final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

                // A missing LE scanner is reported as FAILED, not as HARDWARE_NOT_ENABLED, even
                // though the adapter passed its enabled check above.
                if (btLeScanner == null) {
                    Log.e(TAG, "startDiscovery no scanner");
                    return DiscoveryResultCode.FAILED;
                }

                // Two scans run at once, each with its own callback, and both feed the same
                // handler. If the second startScan throws, FAILED is returned, but the first scan
                // stays registered until stopDiscovery stops it.
                try {
                    // Look for all
                    List<ScanFilter> scanFilterNoFilter = new ArrayList<>();
                    // An empty filter list puts no restriction on the scan, so every nearby
                    // advertiser reaches the handler.
                    btLeScanner.startScan(scanFilterNoFilter, settings, mScanCallbackNoFilter);

                    // Look for devices advertising the known service types
                    List<ScanFilter> scanFilterWithFilter = getScanFilter();
                    // The filtered scan matches devices that advertise one of the known service
                    // types under the shared mask.
                    btLeScanner.startScan(scanFilterWithFilter, settings, mScanCallbackWithFilter);

                    return DiscoveryResultCode.SUCCESS;

                } catch (Exception e) {
                    Log.e(TAG, "startDiscovery Exception", e);
                    e.printStackTrace();
                    return DiscoveryResultCode.FAILED;
                }
            } else {
                Log.assert_("SDK=" + Build.VERSION.SDK_INT);
                return DiscoveryResultCode.FAILED;
            }
        }

        @Override
        public void stopDiscovery() {
            // Unlike startDiscovery, this skips the enabled and permission checks, and it returns
            // quietly if the adapter or scanner is missing.
            Log.i(TAG, "stopDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "stopDiscovery no btAdapter");
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

                if (btLeScanner == null) {
                    Log.e(TAG, "stopDiscovery no scanner");
                    return;
                }

                // Each stopScan has its own try block, so an exception while stopping the
                // unfiltered scan does not prevent the filtered one from being stopped.
                try {
                    btLeScanner.stopScan(mScanCallbackNoFilter);
                } catch (Exception e) {
                    Log.e(TAG, "stopDiscovery Exception", e);
                    e.printStackTrace();
                }
                try {
                    btLeScanner.stopScan(mScanCallbackWithFilter);
                } catch (Exception e) {
                    Log.e(TAG, "stopDiscovery Exception", e);
                    e.printStackTrace();
                }

            } else {
                Log.assert_("SDK=" + Build.VERSION.SDK_INT);
            }
        }

        //=========================================================================================

        private void onScanResult(int callbackType, @Nullable ScanResult result, @NonNull String filter) {
            // Shared by both Sdk26 callbacks. The filter argument is only a label ("NoFilter" or
            // "WithFilter") added to log lines, so a device matching both scans is handled once
            // per scan.
            if (result == null) {
                Log.e(TAG, "onScanResult no result", filter);
                return;
            }

            final ScanRecord scanRecord = result.getScanRecord();

            if (scanRecord == null) {
                Log.e(TAG, "onScanResult no scanRecord", result, filter);
                return;
            }

            // Advertisements without a device name are dropped silently, so a device is only
            // reported if it is named, even when its service UUIDs are known.
            final String deviceName = scanRecord.getDeviceName();

            if (deviceName == null) {
                return;
            }

            final android.bluetooth.BluetoothDevice btdevice = result.getDevice();

            if (btdevice == null) {
                Log.e(TAG, "onScanResult no device", result, filter);
                return;
            }

            int rssi = result.getRssi();

            // The name-only fallback below needs a name, which is why the name check above runs
            // before the service UUIDs are looked at.
            final List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();


            // With no service UUIDs, the only remaining way to identify the device is its name,
            // through onScanResultNameOnly.
            if (serviceUuids == null) {
                Log.v(TAG, "onScanResult no serviceUuids", result, filter);
                onScanResultNameOnly(getCallback(), btdevice, deviceName, rssi);
                return;
            }

            // BluetoothLeScanRecord maps the advertised UUIDs to a sensor type; null means none is
            // known, and the result falls back to name matching.
            final SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

            if (sensorType == null) {
                onScanResultNameOnly(getCallback(), btdevice, deviceName, rssi);
                return;
            }

            // The raw record bytes are parsed for that sensor type. If the record has no bytes,
            // the device is still reported, with null advertising data.
            final byte[] rawScanRecord = scanRecord.getBytes();

            final BluetoothLeAdvData advData;

            if (rawScanRecord != null) {
                advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, rawScanRecord);
            } else {
                advData = null;
            }

            // With the default settings every result arrives as CALLBACK_TYPE_ALL_MATCHES. Any
            // other type is logged as unexpected and not reported.
            switch (callbackType) {
            case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                Log.v(TAG, "onScanResult ALL_MATCHES", deviceName, rssi, filter);
                getCallback().onDiscoveryResult(new BluetoothDeviceAndroid(btdevice), sensorType, deviceName, rssi, advData);
                break;
            default:
                Log.e(TAG, "onScanResult unexpected callbackType", callbackType, filter);
                break;
            }
        }

        //=========================================================================================

        private final ScanCallback mScanCallbackNoFilter = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Sdk26.this.onScanResult(callbackType, result, "NoFilter");
            }

            @Override
            public void onScanFailed(int errorCode) {
                // ALREADY_STARTED means a scan with this callback is still registered.
                // stopDiscovery stops both scans, then startDiscovery registers both again; the
                // restart's result code is only reflected in its own log lines.
                if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                    Log.i(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");

                    stopDiscovery();
                    startDiscovery();

                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }
        };

        /**
         * Results here go through the same handler as the unfiltered scan, tagged "WithFilter" for
         * logging.
         */
        private final ScanCallback mScanCallbackWithFilter = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Sdk26.this.onScanResult(callbackType, result, "WithFilter");
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Failures are handled by mScanCallbackNoFilter
            }
        };
    }

    //=============================================================================================


    @TargetApi(Build.VERSION_CODES.M)
    private static class Sdk23 extends BluetoothLeScannerAndroid {

        /**
         * Hides the outer TAG, so that this variant's start, stop and callback logs carry the
         * Sdk23 label.
         */
        private static final String TAG = "BluetoothLeScannerAndroid.Sdk23";

        private Sdk23(
                @NonNull Context context,
                @NonNull BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @NonNull
        @Override
        public DiscoveryResultCode startDiscovery() {
            // Runs the same checks in the same order as Sdk26, but starts only one scan, with no
            // filters.
            Log.i(TAG, "startDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            // create builds this variant only for M up to N_MR1, so the else branch only asserts
            // and returns FAILED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Context context = getContext();

                if (!PermissionChecker.hasAny(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Log.e(TAG, "startDiscovery insufficient permissions");
                    return DiscoveryResultCode.INSUFFICIENT_PERMISSIONS;
                }

                if (!BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(context)) {
                    Log.e(TAG, "startDiscovery location services disabled");
                    return DiscoveryResultCode.LOCATION_SERVICES_DISABLED;
                }

                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                ScanSettings settings = builder.build();

                // Left empty so that the single scan receives every advertiser, and all matching
                // is done in the callback.
                List<ScanFilter> scanFilter = new ArrayList<>();

                final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

                if (btLeScanner == null) {
                    Log.e(TAG, "startDiscovery no scanner");
                    return DiscoveryResultCode.FAILED;
                }

                try {
                    // The scan registered here is the one stopDiscovery ends by passing the same
                    // mScanCallback.
                    btLeScanner.startScan(scanFilter, settings, mScanCallback);
                    return DiscoveryResultCode.SUCCESS;

                } catch (Exception e) {
                    Log.e(TAG, "startDiscovery Exception", e);
                    e.printStackTrace();
                    return DiscoveryResultCode.FAILED;
                }
            } else {
                Log.assert_("SDK=" + Build.VERSION.SDK_INT);
                return DiscoveryResultCode.FAILED;
            }
        }

        @Override
        public void stopDiscovery() {
            Log.i(TAG, "stopDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "stopDiscovery no btAdapter");
                return;
            }

            // This guard mirrors the one in startDiscovery; below M it only asserts, and no scan
            // is stopped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

                if (btLeScanner == null) {
                    Log.e(TAG, "stopDiscovery no scanner");
                    return;
                }

                try {
                    // Exceptions are logged and swallowed, so stopDiscovery never throws to its
                    // caller.
                    btLeScanner.stopScan(mScanCallback);
                } catch (Exception e) {
                    Log.e(TAG, "stopDiscovery Exception", e);
                    e.printStackTrace();
                }

            } else {
                Log.assert_("SDK=" + Build.VERSION.SDK_INT);
            }
        }

        //=========================================================================================

        private final ScanCallback mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result == null) {
                    Log.e(TAG, "onScanResult result null");
                    return;
                }

                final ScanRecord scanRecord = result.getScanRecord();

                if (scanRecord == null) {
                    Log.e(TAG, "onScanResult scanRecord null", result);
                    return;
                }

                final String deviceName = scanRecord.getDeviceName();

                // A nameless advertisement ends here without logging, before the device or the
                // UUIDs are looked at.
                if (deviceName == null) {
                    return;
                }

                final android.bluetooth.BluetoothDevice btdevice = result.getDevice();

                if (btdevice == null) {
                    Log.e(TAG, "onScanResult Device null", result);
                    return;
                }

                int rssi = result.getRssi();

                final List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

                // Missing service UUIDs send the device to the name-only path, which reports it
                // only if its name matches a known product.
                if (serviceUuids == null) {
                    Log.v(TAG, "onScanResult ServiceUuids null", result);
                    onScanResultNameOnly(Sdk23.this.getCallback(), btdevice, deviceName, rssi);
                    return;
                }

                // A null sensor type also falls back to name matching instead of dropping the
                // result.
                final SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

                if (sensorType == null) {
                    onScanResultNameOnly(Sdk23.this.getCallback(), btdevice, deviceName, rssi);
                    return;
                }

                // Missing raw bytes leave advData null, but the device is still reported with its
                // sensor type.
                final byte[] rawScanRecord = scanRecord.getBytes();

                final BluetoothLeAdvData advData;

                if (rawScanRecord != null) {
                    advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, rawScanRecord);
                } else {
                    advData = null;
                }

                // Only all-matches results are forwarded; any other callback type is just logged.
                switch (callbackType) {
                case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                    Log.v(TAG, "onScanResult ALL_MATCHES", deviceName, rssi);
                    Sdk23.this.getCallback().onDiscoveryResult(new BluetoothDeviceAndroid(btdevice), sensorType, deviceName, rssi, advData);
                    break;
                default:
                    Log.e(TAG, "onScanResult unexpected callbackType", callbackType);
                    break;
                }
            }


            @Override
            public void onScanFailed(int errorCode) {
                // Handles an already-started scan by stopping and starting again through this
                // instance's own methods; other codes are only logged.
                if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                    Log.i(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");

                    stopDiscovery();
                    startDiscovery();

                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }
        };
    }

    //=============================================================================================

    private static class Sdk21 extends BluetoothLeScannerAndroid {

        /**
         * Hides the outer TAG so that logs from this variant carry the Sdk21 label.
         */
        private static final String TAG = "BluetoothLeScannerAndroid.Sdk21";

        private Sdk21(
                @NonNull Context context,
                @NonNull BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @NonNull
        @Override
        public DiscoveryResultCode startDiscovery() {
            // It checks only the adapter and the enabled state before scanning. This variant makes
            // no location-permission or location-service check, so it never returns those two
            // codes.
            Log.i(TAG, "startDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            ScanSettings settings = builder.build();

            // An empty list, so this single scan is unfiltered, just as in Sdk23.
            List<ScanFilter> scanFilter = new ArrayList<>();

            final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

            if (btLeScanner == null) {
                Log.e(TAG, "startDiscovery no scanner");
                return DiscoveryResultCode.FAILED;
            }

            try {
                // Any exception from startScan is caught and reported as FAILED instead of
                // escaping.
                btLeScanner.startScan(scanFilter, settings, mScanCallback);
                return DiscoveryResultCode.SUCCESS;

            } catch (Exception e) {
                Log.e(TAG, "startDiscovery Exception", e);
                e.printStackTrace();
                return DiscoveryResultCode.FAILED;
            }
        }

        @Override
        public void stopDiscovery() {
            Log.i(TAG, "stopDiscovery");

            final android.bluetooth.BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter == null) {
                Log.e(TAG, "stopDiscovery no btAdapter");
                return;
            }

            // This variant has no SDK guard, because create picks it for every level below M.
            final android.bluetooth.le.BluetoothLeScanner btLeScanner = btAdapter.getBluetoothLeScanner();

            if (btLeScanner == null) {
                Log.e(TAG, "stopDiscovery no scanner");
                return;
            }

            try {
                // Stops the scan registered with the same callback instance; errors are only
                // logged.
                btLeScanner.stopScan(mScanCallback);
            } catch (Exception e) {
                Log.e(TAG, "stopDiscovery Exception", e);
                e.printStackTrace();
            }
        }

        //=========================================================================================

        private final ScanCallback mScanCallback = new ScanCallback() {

            // Follows the same steps as the other variants, but fetches the callback once into a
            // local that both reporting paths use.
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result == null) {
                    Log.e(TAG, "onScanResult result null");
                    return;
                }

                final ScanRecord scanRecord = result.getScanRecord();

                if (scanRecord == null) {
                    Log.e(TAG, "onScanResult no scanRecord", result);
                    return;
                }

                final String deviceName = scanRecord.getDeviceName();

                // Nameless devices are ignored here too, before any UUID matching.
                if (deviceName == null) {
                    return;
                }

                final android.bluetooth.BluetoothDevice btdevice = result.getDevice();

                if (btdevice == null) {
                    Log.e(TAG, "onScanResult no device", result);
                    return;
                }

                int rssi = result.getRssi();
                BluetoothLeScannerCallback callback = Sdk21.this.getCallback();

                final List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

                // Without service UUIDs, only the name can identify the device.
                if (serviceUuids == null) {
                    Log.v(TAG, "onScanResult no serviceUuids", result);
                    onScanResultNameOnly(callback, btdevice, deviceName, rssi);
                    return;
                }

                // A null sensor type means the UUIDs matched no known service, so the name
                // decides.
                final SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

                if (sensorType == null) {
                    onScanResultNameOnly(callback, btdevice, deviceName, rssi);
                    return;
                }

                final byte[] rawScanRecord = scanRecord.getBytes();

                // Starts as null and stays null when the record has no raw bytes, so the device is
                // then reported without advertising data.
                BluetoothLeAdvData advData = null;

                if (rawScanRecord != null) {
                    advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, rawScanRecord);
                }

                // Only the default all-matches type leads to onDiscoveryResult.
                switch (callbackType) {
                case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                    Log.v(TAG, "onScanResult ALL_MATCHES", deviceName, rssi);
                    callback.onDiscoveryResult(new BluetoothDeviceAndroid(btdevice), sensorType, deviceName, rssi, advData);
                    break;
                default:
                    Log.e(TAG, "onScanResult unexpected callbackType", callbackType);
                    break;
                }
            }


            @Override
            public void onScanFailed(int errorCode) {
                // ALREADY_STARTED triggers a stop and a fresh start on this same instance; any
                // other failure code is only logged.
                if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                    Log.i(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");

                    stopDiscovery();
                    startDiscovery();

                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }
        };
    }
}
