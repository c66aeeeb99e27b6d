/*
 * Wraps the Android GATT server: it opens the server with a private callback, publishes one
 * primary service whose characteristics the owner chooses, pushes notifications, and forwards
 * inbound requests to the owner's BluetoothGattServerCallback. Each raw callback first drops null
 * input and maps UUIDs to integer types on the Bluetooth callback thread. It then posts the owner
 * call and any sendResponse onto one handler thread. The characteristic objects built in
 * addCharacteristics are kept by type, so notifyCharacteristicChanged sets values on the same
 * objects the server published. close tears down the server and stops the handler thread.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An instance exists only when the constructor found a GATT server, because the constructor throws
 * otherwise.
 */
class BluetoothGattServerAndroid implements BluetoothGattServer {

    private static final String TAG = "BluetoothGattServerAndroid";

    // ================================================================================
    // Static 
    // ================================================================================

    private static final byte[] EMPTY = new byte[0];

    // ================================================================================
    // Members 
    // ================================================================================

    final Map<android.bluetooth.BluetoothDevice, BluetoothDeviceAndroid> mDevices = new HashMap<>();

    /**
     * Characteristics published by addCharacteristics, keyed by characteristic type.
     * notifyCharacteristicChanged reads from this map and close empties it. Hashtable synchronizes
     * each single get and put.
     */
    private final Map<Integer, android.bluetooth.BluetoothGattCharacteristic> mRawChars = new Hashtable<>();

    /**
     * Runs every owner callback and every sendResponse posted from mRawCallback. The constructor
     * starts it only after the server opens, and close stops it.
     */
    private final HandlerThreadPoster mHandlerThread;

    private final android.bluetooth.BluetoothGattServer mRawServer;

    private final BluetoothGattServerCallback mCallback;

    /**
     * Uptime in ms of the latest accepted characteristic write, or -1 before any write. It is set
     * on the Bluetooth callback thread and read by getTimeSinceLastWriteMs.
     */
    private final AtomicLong mLastWriteTimeMs = new AtomicLong(-1);

    // ================================================================================
    // Ctor, etc..
    // ================================================================================

    public BluetoothGattServerAndroid(Context context, BluetoothGattServerCallback callback) throws Exception {
        mCallback = callback;
        mHandlerThread = new HandlerThreadPoster(TAG);

        android.bluetooth.BluetoothGattServer rawServer = null;

        // getSystemService can return null and openGattServer can throw. Both cases only log here,
        // so every failure path reaches the single null check below.
        try {
            android.bluetooth.BluetoothManager btManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (btManager != null) {
                // mRawCallback is assigned at this point even though it is declared further down,
                // because Java runs field initializers before the constructor body.
                rawServer = btManager.openGattServer(context, mRawCallback);
            } else {
                Log.e(TAG, "BluetoothGattServerAndroid no btManager");
            }
        } catch (Exception e) {
            Log.e(TAG, "BluetoothGattServerAndroid Exception", e);
            e.printStackTrace();
        }

        // A missing BluetoothManager, a null from openGattServer and a caught exception all leave
        // rawServer null. The constructor then throws before the handler thread is started.
        if (rawServer == null) {
            Log.e(TAG, "BluetoothGattServerAndroid no gatt");
            throw new Exception("openGattServer FAILED");
        }

        mHandlerThread.start();

        mRawServer = rawServer;
    }

    // ================================================================================
    // BluetoothGattServer Implementation 
    // ================================================================================

    @Override
    public void close() {
        Log.v(TAG, ">> SVR clearServices");
        // Each teardown step has its own try, so a failing clearServices still lets the map be
        // cleared and close run.
        try {
            mRawServer.clearServices();
        } catch (Exception e) {
            Log.e(TAG, ">> SVR close Exception", e);
            e.printStackTrace();
        }

        // From here on, notifyCharacteristicChanged finds no characteristic and returns false for
        // every type.
        mRawChars.clear();

        try {
            Log.v(TAG, ">> SVR close");
            mRawServer.close();
        } catch (Exception e) {
            Log.e(TAG, ">> SVR close Exception", e);
            e.printStackTrace();
        }

        Log.v(TAG, ">> SVR stop thread");
        mHandlerThread.stop();
    }

    @Override
    public boolean addCharacteristics(int svcType, Set<Integer> charTypes) {
        // A second call only logs. It adds another service, and for a repeated type the put below
        // replaces the stored object, so notifications then go to the newest characteristic.
        if (!mRawChars.isEmpty()) {
            Log.w(TAG, "addCharacteristics rawChars already exist");
        }

        UUID svcUuid = BluetoothServiceType.getUuid(svcType);
        BluetoothGattService rawSvc = new BluetoothGattService(svcUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Each type becomes one characteristic on the single primary service. The object is stored
        // in mRawChars even when addCharacteristic reports failure, which is only logged.
        for (int characteristicType : charTypes) {
            BluetoothGattCharacteristic rawChar = createBluetoothGattSvrCharBoltApp(characteristicType);
            boolean ok = rawSvc.addCharacteristic(rawChar);
            Log.ve(TAG, ok, "addCharacteristic", BluetoothCharacteristicType.toString(characteristicType), ToString.ok(ok));
            mRawChars.put(characteristicType, rawChar);
        }

        // The result reflects only addService; the per-characteristic results above do not change
        // it.
        boolean ok = mRawServer.addService(rawSvc);
        Log.v(TAG, ">> SVR addCharacteristics");
        return ok;
    }

    @Override
    public boolean isCharacteristicEnabled(int ct) {
        return false;
    }

    @Override
    public boolean notifyCharacteristicChanged(com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice device, int characteristicType, boolean confirm, byte[] value) {
        // Make sure we update our characteristic
        BluetoothGattCharacteristic rawChar = mRawChars.get(characteristicType);
        // An unknown type, or any call after close, ends here without touching the server.
        if (rawChar == null) {
            Log.e(TAG, ">> SVR notifyCharacteristicChanged no rawChar", BluetoothCharacteristicType.toString(characteristicType));
            return false;
        }

        // Only BluetoothDeviceAndroid carries the raw device the Android API needs. Any other
        // implementation hits the assert log and returns false.
        if (device instanceof BluetoothDeviceAndroid) {
            final BluetoothDeviceAndroid androidDevice = (BluetoothDeviceAndroid) device;
            android.bluetooth.BluetoothDevice rawDevice = androidDevice.getRawDevice();

            // The value is stored on the shared characteristic object, and the notify call below
            // sends that stored value.
            if (!rawChar.setValue(value)) {
                Log.e(TAG, ">> SVR notifyCharacteristicChanged setValue FAILED", ToString.toSmallString(value));
                return false;
            }

            boolean didNotify = false;

            try {
                // An exception is swallowed and leaves didNotify false, so callers get the same
                // false for a refused notify and a throwing one. The delivery result arrives later
                // through onNotificationSent.
                didNotify = mRawServer.notifyCharacteristicChanged(rawDevice, rawChar, confirm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.ve(TAG, didNotify, ">> SVR notifyCharacteristicChanged", ToString.ok(didNotify));

            return didNotify;
        } else {
            Log.assert_();
            return false;
        }
    }

    @Override
    public long getTimeSinceLastWriteMs() {
        long lastWriteTimeMs = mLastWriteTimeMs.get();

        // -1 means no write has arrived yet. Returning Long.MAX_VALUE makes a "no write for N ms"
        // check pass from the start instead of yielding an elapsed time measured from -1.
        if (lastWriteTimeMs == -1) {
            return Long.MAX_VALUE;
        } else {
            return TimePeriod.upTimeElapsedMs(lastWriteTimeMs);
        }
    }

    // ================================================================================
    // Private 
    // ================================================================================

    private BluetoothGattCharacteristic createBluetoothGattSvrCharBoltApp(int ct) {
        UUID charUuid = BluetoothCharacteristicType.getWahooUuid(ct);

        // Notify lets notifyCharacteristicChanged push values. Write-without-response lets a peer
        // write without an acknowledgement; such a write arrives with responseNeeded false, and
        // the write callback then sends nothing back.
        int properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;

        BluetoothGattCharacteristic rawChar = new BluetoothGattCharacteristic(charUuid, properties, permissions);

        {
            // 0x2902: client characteristic configuration descriptor
            UUID descriptorUUUID = BluetoothDescriptorType.getUuid(10498);
            permissions = BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE;

            // A peer subscribes to notifications by writing this descriptor. Its reads and writes
            // reach onDescriptorReadRequest and onDescriptorWriteRequest, where the owner supplies
            // the value.
            BluetoothGattDescriptor rawDescriptor = new BluetoothGattDescriptor(descriptorUUUID, permissions);
            rawChar.addDescriptor(rawDescriptor);
        }

        return rawChar;
    }

    // ================================================================================
    // Android.BluetoothGattServerCallback 
    // ================================================================================

    private final android.bluetooth.BluetoothGattServerCallback mRawCallback = new android.bluetooth.BluetoothGattServerCallback() {

        @Override
        public void onMtuChanged(android.bluetooth.BluetoothDevice rawDevice, final int mtu) {
            if (rawDevice == null) return;

            final String btAddress = rawDevice.getAddress();
            // The address string is captured here instead of the device, so the posted runnable
            // needs no device lookup.
            if (btAddress == null) return;

            // The MTU covers the whole ATT packet, and a notification spends 3 bytes on its
            // header. For example, an mtu of 23 gives a maxPacketSize of 20 for the owner.
            final int maxPacketSize = mtu - 3;

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onMaxPacketSizeChanged(btAddress, maxPacketSize);
                }
            });
        }

        @Override
        public void onConnectionStateChange(final android.bluetooth.BluetoothDevice rawDevice, int status, final int newState) {
            if (rawDevice == null) return;

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    // getDevice runs on the handler thread here, so the wrapper lookup and
                    // creation happen on that thread. A raw device seen before gets its existing
                    // wrapper back.
                    final BluetoothDeviceAndroid androidDevice = getDevice(rawDevice);
                    // status is not consulted. Only STATE_CONNECTED counts as connected, and every
                    // other state reaches the owner as false.
                    boolean connected = newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;

                    mCallback.onConnectionChange(androidDevice, connected);
                }
            });
        }

        @Override
        public void onCharacteristicReadRequest(final android.bluetooth.BluetoothDevice rawDevice, final int requestId, final int offset, BluetoothGattCharacteristic rawCharacteristic) {
            if (rawDevice == null) return;

            if (rawCharacteristic == null) return;

            UUID charUuid = rawCharacteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            // fromUuid returning 0 marks an unrecognized characteristic. The request is then
            // dropped and no response is sent.
            if (charType == 0) {
                Log.e(TAG, "onCharacteristicReadRequest charType UNKNOWN", charUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    if (rawCharacteristic.getUuid() == null) return;

                    byte[] charValue = mCallback.onCharacteristicReadRequest(charType);
                    // A null from the owner still produces a successful response with zero bytes
                    // rather than no response.
                    if (charValue == null) charValue = EMPTY;

                    // The owner's full value is sent, and the request's offset is only echoed
                    // back, not used to slice it. The status is always GATT_SUCCESS.
                    final boolean result = mRawServer.sendResponse(rawDevice,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            offset,
                            charValue);

                    if (!result) {
                        Log.e(TAG, ">> SVR sendResponse FAILED");
                    }
                }
            });
        }

        @Override
        public void onDescriptorReadRequest(final android.bluetooth.BluetoothDevice rawDevice, final int requestId, final int offset, BluetoothGattDescriptor rawDescriptor) {
            if (rawDevice == null) return;
            if (rawDescriptor == null) return;

            BluetoothGattCharacteristic rawCharacteristic = rawDescriptor.getCharacteristic();
            if (rawCharacteristic == null) return;

            UUID charUuid = rawCharacteristic.getUuid();
            if (charUuid == null) return;

            // Both the parent characteristic type and the descriptor type must map to nonzero
            // types. Any failed step returns without sending a response.
            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onDescriptorReadRequest charType UNKNOWN", charUuid);
                return;
            }

            UUID descriptorUuid = rawDescriptor.getUuid();
            if (descriptorUuid == null) return;

            final int descriptorType = BluetoothDescriptorType.fromUuid(descriptorUuid);
            if (descriptorType == 0) {
                Log.e(TAG, "onDescriptorReadRequest descriptorType UNKNOWN", descriptorUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    byte[] descriptorValue = mCallback.onDescriptorReadRequest(charType, descriptorType);

                    if (descriptorValue == null) {
                        Log.w(TAG, "onDescriptorReadRequest no descriptorValue");
                        descriptorValue = EMPTY;
                    }

                    final boolean result = mRawServer.sendResponse(
                            rawDevice,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            offset,
                            descriptorValue);

                    if (!result) {
                        Log.e(TAG, ">> SVR sendResponse FAILED");
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWriteRequest(final android.bluetooth.BluetoothDevice rawDevice, final int requestId, BluetoothGattCharacteristic rawCharacteristic, boolean preparedWrite, final boolean responseNeeded, final int offset, byte[] value) {
            if (rawDevice == null) return;
            if (rawCharacteristic == null) return;
            if (value == null) return;

            // The platform's array is copied because the runnable reads it later on another
            // thread.
            final byte[] dataClone = value.clone();

            UUID charUuid = rawCharacteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onCharacteristicWriteRequest charType UNKNOWN", charUuid);
                return;
            }

            // The stamp is set before posting, so it records arrival even if the owner callback
            // has not run yet. Descriptor writes never update it.
            mLastWriteTimeMs.set(TimePeriod.upTimeMs());

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    final byte[] charValue = mCallback.onCharacteristicWriteRequest(charType, dataClone);

                    // When responseNeeded is false nothing is sent, and the owner's returned value
                    // is discarded.
                    if (responseNeeded) {
                        byte[] finalValue = charValue == null ? EMPTY : charValue;
                        final boolean result = mRawServer.sendResponse(rawDevice,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                offset,
                                finalValue);

                        if (!result) {
                            Log.e(TAG, ">> SVR sendResponse FAILED");
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWriteRequest(final android.bluetooth.BluetoothDevice rawDevice,
                                             final int requestId,
                                             BluetoothGattDescriptor rawDescriptor,
                                             boolean preparedWrite,
                                             final boolean responseNeeded,
                                             final int offset,
                                             byte[] value) {

            if (rawDevice == null) return;
            if (rawDescriptor == null) return;
            if (value == null) return;

            // Copied for the same reason as characteristic writes: the runnable uses the bytes
            // after this callback returns.
            final byte[] dataClone = value.clone();

            BluetoothGattCharacteristic rawCharacteristic = rawDescriptor.getCharacteristic();
            if (rawCharacteristic == null) return;

            UUID charUuid = rawCharacteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onDescriptorReadRequest charType UNKNOWN", charUuid);
                return;
            }

            UUID descriptorUuid = rawDescriptor.getUuid();
            if (descriptorUuid == null) return;

            final int descriptorType = BluetoothDescriptorType.fromUuid(descriptorUuid);
            if (descriptorType == 0) {
                Log.e(TAG, "onDescriptorWriteRequest descriptorType UNKNOWN", descriptorUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    // The owner receives the written bytes with both types and returns the
                    // response value, which is used only when responseNeeded is set.
                    byte[] descriptorValue = mCallback.onDescriptorWriteRequest(charType, descriptorType, dataClone);

                    if (responseNeeded) {
                        if (descriptorValue == null) {
                            Log.w(TAG, "onDescriptorReadRequest no descriptorValue");
                            descriptorValue = EMPTY;
                        }

                        final boolean result = mRawServer.sendResponse(
                                rawDevice,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                offset,
                                descriptorValue);


                        if (!result) {
                            Log.e(TAG, ">> SVR sendResponse FAILED");
                        }
                    }
                }
            });
        }

        @Override
        public void onNotificationSent(final android.bluetooth.BluetoothDevice rawDevice, final int status) {
            if (rawDevice == null) return;

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    // A failed status is logged but still forwarded as success false. The owner
                    // therefore hears every outcome for a device that has an address.
                    final boolean success = status == BluetoothGatt.GATT_SUCCESS;

                    if (!success) {
                        Log.w(TAG, "<< BluetoothGattServerCallback onNotificationSent", rawDevice, BluetoothGattStrings.getGattStatusStr(status), status);
                    }

                    final String btAddress = rawDevice.getAddress();
                    if (btAddress == null) {
                        Log.e(TAG, "<< BluetoothGattServerCallback onNotificationSent no btAddress", rawDevice);
                        return;
                    }

                    mCallback.onNotificationSent(success, btAddress);
                }
            });
        }
    };

    /**
     * Lazily creates one wrapper per raw device and caches it in mDevices. This method never
     * removes entries, so the same device keeps the same wrapper across reconnects.
     */
    private BluetoothDeviceAndroid getDevice(android.bluetooth.BluetoothDevice rawDevice) {
        BluetoothDeviceAndroid device = mDevices.get(rawDevice);
        if (device == null) {
            device = new BluetoothDeviceAndroid(rawDevice);
            mDevices.put(rawDevice, device);
            Log.v(TAG, "getDevice creating", device, "devices=", mDevices.size());
        }
        return device;
    }

}
