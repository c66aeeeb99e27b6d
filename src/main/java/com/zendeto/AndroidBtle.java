/*
 * Wraps the Android Bluetooth LE stack for a Cordova plugin. It tracks adapter power and location
 * permission, scans for advertisers by service UUID, opens GATT connections and turns each system
 * callback into an event on the AndroidBtleCallback it is given. A device passes through three
 * maps keyed by address: a scan result records it, connect() puts it in the connecting map, and
 * the GATT connected callback moves it to the connected map. Reads, writes and subscriptions are
 * accepted only for connected devices and are queued on that device's GattOperationManager. The
 * matching GATT callback completes each request and starts the next, so one request runs per
 * device at a time.
 */
package com.zendeto;

import static com.zendeto.AndroidBtleCallback.ConnectionState.connected;
import static com.zendeto.AndroidBtleCallback.ConnectionState.disconnected;
import static com.zendeto.AndroidBtleCallback.Origin.updateValue;
import static com.zendeto.AndroidBtleCallback.Origin.writeComplete;
import static com.zendeto.AndroidBtleCallback.Origin.writeFailed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class AndroidBtle {
    private Activity activity;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    /**
     * Passed with Cordova's permission request and compared in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    private static final int FINE_GRAINED_PERMISSIONS_REQUEST_CODE = 1234;
    /**
     * Starts false, so the adapter is reported poweredOff until requestAccess or a granted
     * permission result sets it.
     */
    private boolean hasPermission = false;
    /**
     * Holds every device seen by a scan, keyed by address. connect() ignores any address not in
     * this map, so a device must be scanned before it can be connected; a later result for the
     * same address replaces the entry.
     */
    private HashMap<String, BluetoothDevice> discoveredDevices = new HashMap<>();
    /**
     * Holds the devices whose GATT link is up. Only these accept read, write and subscribe
     * requests, and the GATT callbacks advance only their operation queues.
     */
    private HashMap<String, ConnectedDevice> connectedDevices = new HashMap<>();
    /**
     * Holds the devices with a connectGatt call in flight. An entry moves to connectedDevices on
     * the connected callback and is dropped on any other state or on disconnect().
     */
    private HashMap<String, ConnectedDevice> connectingDevices = new HashMap<>();
    private AndroidBtleCallback emit;

    /**
     * The broadcast receiver is registered here so that a later Bluetooth toggle reports the state
     * again. The adapter comes from the application context's BluetoothManager.
     */
    public AndroidBtle(Activity activity, AndroidBtleCallback emit) {
        this.activity = activity;

        IntentFilter adapterStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Transitional states are ignored. Only the settled on and off states re-run
                    // processAdapterState, which also checks the permission flag.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                        case BluetoothAdapter.STATE_ON:
                            processAdapterState();
                            break;

                    }
                }
            }
        };
        activity.registerReceiver(adapterStateReceiver, adapterStateFilter);

        BluetoothManager bluetoothManager = (BluetoothManager)activity.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        this.emit = emit;
    }

    /**
     * Both the enable prompt and the permission prompt are asynchronous, so the state reported at
     * the end reflects the situation before the user answers. The broadcast receiver and
     * onRequestPermissionsResult report again once either one changes.
     */
    public void requestAccess(CordovaInterface cordova, CordovaPlugin plugin) {
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 0);
        Log.i("SuffBtle - AndroidBTLE","requestAccess: ");
        hasPermission = cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasPermission) {
            cordova.requestPermission(plugin,FINE_GRAINED_PERMISSIONS_REQUEST_CODE,Manifest.permission.ACCESS_FINE_LOCATION);
        }
        processAdapterState();
    }

    /**
     * Reports poweredOn only when an adapter exists, is enabled and location permission is held.
     * If any of these is missing the result is poweredOff, so a missing adapter and a denied
     * permission look the same to the receiver.
     */
    private void processAdapterState(){
        if(adapter != null && adapter.isEnabled() && hasPermission){
            Log.i("SuffBtle - AndroidBtle","processAdapterState enabled" + adapter.isEnabled());
            emit.state(AndroidBtleCallback.AdapterState.poweredOn);
        } else {
            emit.state(AndroidBtleCallback.AdapterState.poweredOff);
        }
    }

    /**
     * The host must forward Cordova permission results here. A grant sets the flag and a denial
     * leaves it unchanged; both paths report the state again so the receiver learns the outcome.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != FINE_GRAINED_PERMISSIONS_REQUEST_CODE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
            processAdapterState();
        } else {
            processAdapterState();
        }
    }

    /**
     * Each UUID becomes its own ScanFilter, and Android reports an advertiser that matches any one
     * of them. Each UUID is passed through UUIDMethods.toUuidString before ParcelUuid parses it.
     */
    public void startScan(String[] serviceUUIDs) {
        Log.i("SuffBtle - AndroidBtle","startScan: ");
        // Stopping first keeps repeated calls from leaving an earlier scan running on the same
        // callback.
        stopScan();

        Vector<ScanFilter> filters = new Vector<>();
        for (String uuid : serviceUUIDs) {
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            filterBuilder.setServiceUuid(ParcelUuid.fromString(UUIDMethods.toUuidString(uuid)));
            filters.add(filterBuilder.build());
        }

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        // A delay of 0 delivers each result at once through onScanResult rather than in batches.
        settingsBuilder.setReportDelay(0);

        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(filters,settingsBuilder.build(), mScanCallback);
    }

    /**
     * startScan and stopScan share this one callback instance, and Android identifies the scan to
     * stop by it, so it must stay the same object.
     */
    private ScanCallback mScanCallback = new ScanCallback(){

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Match-lost reports are skipped. Under all-matches reporting, a device that keeps
            // advertising produces a discovery event for each report, not once per device.
            if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES ||
                    callbackType == ScanSettings.CALLBACK_TYPE_FIRST_MATCH){
                BluetoothDevice device = result.getDevice();

                emit.discovery(device.getAddress(), device.getName(), result.getRssi());
                discoveredDevices.put(device.getAddress(), device);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            System.out.println("BLE// onBatchScanResults");
            // Batched results are only logged. They are neither emitted nor recorded, so connect()
            // cannot use them.
            for (ScanResult sr : results) {
                Log.i("SuffBtle - ScanResult - Results", sr.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            System.out.println("BLE// onScanFailed");
            Log.e( "Scan Failed", "Error Code: " + errorCode);
        }
    };

    /**
     * Does nothing until startScan has stored a scanner.
     */
    public void stopScan() {
        Log.i("SuffBtle - AndroidBtle","stopScan: ");
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    public void connect(String deviceId){
        Log.i("SuffBtle - AndroidBtle","connect: " + deviceId);
        // A second call while a connection is pending is ignored by the connecting-map check. The
        // outcome arrives in onConnectionStateChange.
        if(discoveredDevices.containsKey(deviceId) && !connectingDevices.containsKey(deviceId)){
            Log.i("SuffBtle - AndroidBtle", "connect: was discovered and not connecting" + deviceId);
            // autoConnect false asks for a direct connection attempt. The ConnectedDevice and its
            // operation queue are created now, so the queue already exists when the device is
            // promoted.
            BluetoothGatt gattConnection = discoveredDevices.get(deviceId).connectGatt(activity.getApplicationContext(), false, bluetoothGattCallback);
            connectingDevices.put(deviceId,new ConnectedDevice(deviceId,
                    discoveredDevices.get(deviceId).getName(),
                    gattConnection));

        }
    }

    /**
     * Handles the two stages separately. A pending attempt is torn down without an event, while an
     * established link is torn down and a disconnected event is emitted directly here.
     */
    public void disconnect(String deviceId){
        Log.i("SuffBtle - AndroidBtle","disconnect: " + deviceId);
        if (connectingDevices.containsKey(deviceId)) {
            Log.i("SuffBtle - AndroidBtle", "disconnect: was connecting" + deviceId);
            connectingDevices.get(deviceId).disconnect();
            connectingDevices.remove(deviceId);
        }
        if (connectedDevices.containsKey(deviceId)) {
            Log.i("SuffBtle - AndroidBtle", "disconnect: was connected" + deviceId);
            connectedDevices.get(deviceId).disconnect();
            emit.connection(deviceId, connectedDevices.get(deviceId).getName(), disconnected);
            connectedDevices.remove(deviceId);
        }

    }

    /**
     * One callback object serves every connection. Each method finds its device through the
     * address of gatt.getDevice(), so per-device state lives only in the maps.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Service discovery starts as soon as the link is up, and its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
                emit.connection(device.getAddress(), device.getName(), connected);
                // Only a connection started by connect() is promoted. A connected callback for an
                // address not in connectingDevices is still emitted, but it leaves no queue to
                // accept operations.
                if(connectingDevices.containsKey(device.getAddress())){
                    connectedDevices.put(device.getAddress(),connectingDevices.get(device.getAddress()));
                    connectingDevices.remove(device.getAddress());
                }
            } else {
                // Every state other than connected is treated as a disconnect. The event is
                // emitted, the GATT object is closed and the address is removed from both maps, so
                // a later connect() opens a fresh connection.
                emit.connection(device.getAddress(), device.getName(), disconnected);
                gatt.close();
                connectedDevices.remove(device.getAddress());
                if (connectingDevices.containsKey(device.getAddress())) {
                    connectingDevices.remove(device.getAddress());
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i("SuffBtle - AndroidBtle","onDescriptorWrite " + status);
            String deviceId = gatt.getDevice().getAddress();
            // A finished descriptor write, queued by setNotification, ends the current operation
            // and starts the next one. The status is only logged, so a failed write also advances
            // the queue.
            if(connectedDevices.containsKey(deviceId)){
                connectedDevices.get(deviceId).getOperationManager().completeOp();
                connectedDevices.get(deviceId).getOperationManager().execute();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Maps the UUIDMethods.toShort form of each service UUID to the short forms of its
            // characteristics; for example, service S with characteristics A and B becomes S ->
            // [A, B]. If two services share a short form, the last one wins.
            HashMap<String, String[]> services = new HashMap<>();
            for ( BluetoothGattService s : gatt.getServices()) {
                List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
                Vector<String> charactersticUUIDs = new Vector<>();
                for (BluetoothGattCharacteristic c : chars) {
                    charactersticUUIDs.add(UUIDMethods.toShort(c.getUuid().toString()));
                }
                String[] charactersticsList = new String[charactersticUUIDs.size()];
                charactersticUUIDs.toArray(charactersticsList);
                services.put(UUIDMethods.toShort(s.getUuid().toString()), charactersticsList);
            }

            emit.characteristics(gatt.getDevice().getAddress(), services);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("SuffBtle - AndroidBtle","onCharacteristicRead");
            super.onCharacteristicRead(gatt, characteristic, status);
            // Read results carry the updateValue origin, the same as notifications, and are
            // emitted whatever the status before the queue moves on.
            emit.data(updateValue, gatt.getDevice().getAddress(), UUIDMethods.toShort(characteristic.getService().getUuid().toString()), UUIDMethods.toShort(characteristic.getUuid().toString()), characteristic.getValue());
            String deviceId = gatt.getDevice().getAddress();
            if(connectedDevices.containsKey(deviceId)){
                connectedDevices.get(deviceId).getOperationManager().completeOp();
                connectedDevices.get(deviceId).getOperationManager().execute();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("SuffBtle - AndroidBtle","onCharacteristicWrite: " + status);
            super.onCharacteristicWrite(gatt, characteristic, status);
            // GATT_SUCCESS gives writeComplete and any other status gives writeFailed. The value
            // sent is whatever the characteristic object holds when the callback runs.
            emit.data(status == BluetoothGatt.GATT_SUCCESS ? writeComplete : writeFailed, gatt.getDevice().getAddress(),
                    UUIDMethods.toShort(characteristic.getService().getUuid().toString()), UUIDMethods.toShort(characteristic.getUuid().toString()), characteristic.getValue());
            String deviceId = gatt.getDevice().getAddress();
            if(connectedDevices.containsKey(deviceId)){
                connectedDevices.get(deviceId).getOperationManager().completeOp();
                connectedDevices.get(deviceId).getOperationManager().execute();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications arrive unrequested, so unlike the other callbacks this one does not
            // touch the operation queue.
            emit.data(updateValue, gatt.getDevice().getAddress(), UUIDMethods.toShort(characteristic.getService().getUuid().toString()), UUIDMethods.toShort(characteristic.getUuid().toString()), characteristic.getValue());
        }
    };

    /**
     * setCharacteristicNotification takes effect locally at once, outside the queue, while the
     * descriptor write to the peripheral is queued. Disabling follows the same path, and requests
     * for devices that are not connected are ignored.
     */
    private void setNotification(String deviceId, String serviceId, String characteristicId, boolean enable){
        if(connectedDevices.containsKey(deviceId)){
            try {
                Log.i("SuffBtle - AndroidBtle", "new WriteDescriptorOperation" + deviceId + " " + serviceId + " " + characteristicId);
                // invoke() gets the GATT object from connectedDevices and looks up the service. A
                // missing service throws NullPointerException, which is caught below and ends the
                // call with nothing queued.
                ConnectedCharacteristic connection = new ConnectedCharacteristic(connectedDevices, deviceId, serviceId, characteristicId).invoke();
                BluetoothGattCharacteristic characteristic = connection.getCharacteristic();
                connection.getConnection().setCharacteristicNotification(characteristic, enable);
                // The indication override below applies only when enabling, so disabling those
                // characteristics writes the ordinary disable value.
                byte[] payload = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                // These characteristics use indications instead of notifications
                if(enable && (characteristicId.equals("A026E005-0A7D-4AB3-97FA-F1500F9FEB8B") || characteristicId.equals("2AD9"))){
                    Log.i("AndroidBtle","setNotification: ENABLE_INDICATION_VALUE");
                    payload = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                }
                // This write finishes in onDescriptorWrite, which frees the queue for the next
                // operation.
                connectedDevices.get(deviceId).getOperationManager().enqueue(new WriteDescriptorOperation(serviceId, characteristicId, connection.getConnection(),"00002902-0000-1000-8000-00805f9b34fb", payload));

            }
            catch (NullPointerException e) {

            }

        }
    }

    public void subscribeCharacteristic(String deviceId, String serviceId, String characteristicId) {
        setNotification(deviceId,serviceId,characteristicId,true);
    }

    public void ubsubscribeCharacteristic(String deviceId, String serviceId, String characteristicId) {
        setNotification(deviceId,serviceId,characteristicId,false);
    }

    public void readCharacteristic(String deviceId, String serviceId, String characteristicId) {
        Log.i("SuffBtle - AndroidBtle", "new ReadCharacteristicOperation" + deviceId + " " + serviceId + " " + characteristicId);
        if(connectedDevices.containsKey(deviceId)){
            ConnectedDevice connection = connectedDevices.get(deviceId);
            // The queued read also turns on local notifications for the characteristic before
            // reading. The value arrives through onCharacteristicRead.
            connection.getOperationManager().enqueue(new ReadCharacteristicOperation(deviceId,serviceId,characteristicId, connection.getConnection()));
        }
    }

    public void writeCharacteristic(String deviceId, String serviceId, String characteristicId, byte[] payload) {
        // Writes for a device that is not connected are dropped without an event. The result
        // arrives as a data event from onCharacteristicWrite.
        if(connectedDevices.containsKey(deviceId)){
            // The payload is formatted only for the log. Each byte becomes two uppercase hex
            // digits and a comma, so {1, -85} logs as "[01, AB, ]".
            String s = "[";
            for (int i = 0; i < payload.length;i++) {
                s += String.format("%02X", payload[i]) + ", ";
            }
            s += "]";
            Log.i("SuffBtle - AndroidBtle","writeCharacteristic: " + serviceId + " " + characteristicId + " " + s);
            ConnectedDevice connection = connectedDevices.get(deviceId);
            connection.getOperationManager().enqueue( new WriteCharacteristicOperation(deviceId,serviceId,characteristicId, connection.getConnection(),payload));
        }
    }

}
