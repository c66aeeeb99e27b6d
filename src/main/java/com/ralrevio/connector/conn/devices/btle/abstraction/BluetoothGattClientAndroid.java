/*
 * Wraps one Android BluetoothGatt connection behind the BluetoothGattClient interface. The
 * constructor opens the connection. Client calls go straight to the raw GATT, or to
 * per-characteristic wrappers looked up by integer type. Platform callbacks are turned into
 * integer types, success flags and cloned byte arrays, then passed to the supplied callback. A
 * lazily rebuilt map from characteristic type to wrapper is shared by all lookups and is marked
 * stale whenever service discovery completes. On API 27 and later, the same handler that receives
 * connection callbacks also runs the writes.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.util.CmdQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is an implementation of {@link BluetoothGattClient} which is just a wrapper for
 * {@link BluetoothGatt}.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
class BluetoothGattClientAndroid implements BluetoothGattClient {

    // Log tag with the unique name appended, so logs from several clients can be told apart.
    private final String TAG;


    @NonNull
    private final BluetoothGatt mRawGatt;

    // Null below API 27. That null also selects the direct write path and sets the isSdk16 flag
    // passed to each characteristic wrapper.
    @Nullable
    private final Handler mSetValueThreadSdk27;

    @NonNull
    private final BluetoothGattClientCallback mCallback;

    // Starts at 20, the payload left in the default 23-byte ATT MTU after the 3-byte header. Only
    // onMtuChanged changes it, and only to values of 20 or more.
    private final AtomicInteger mMaxPacketSize = new AtomicInteger(20);

    // Read only through getChars, which rebuilds it when it is stale or empty. Hashtable
    // synchronizes each single call, but a rebuild is several calls, not one atomic step.
    @NonNull
    private final Map<Integer, BluetoothGattCharacteristicAndroid> mCharacteristic_DoNotUseDirectly = new Hashtable<>();

    // Starts true so the first getChars builds the map. onServicesDiscovered sets it again after
    // every discovery.
    private final AtomicBoolean mCharacteristicsStale = new AtomicBoolean(true);


    // Any exception from connectGatt, or a null result, ends in a thrown Exception, so a
    // constructed object always holds a non-null gatt. mRawCallback is already set here: field
    // initializers run before the constructor body, even though it is declared further down.
    // autoConnect is false, so the platform makes a direct connection attempt.
    public BluetoothGattClientAndroid(@NonNull Context context,
                                      @NonNull Handler setValueThreadSdk27,
                                      @NonNull android.bluetooth.BluetoothDevice rawAndroidDevice,
                                      @NonNull BluetoothGattClientCallback callback,
                                      @NonNull String uniqueName) throws Exception {
        this.TAG = "BluetoothGattClientAndroid" + "-" + uniqueName;
        mCallback = callback;
        BluetoothGatt c;

        // API 27 and later connect over LE transport with the 1M PHY and deliver callbacks on the
        // handler. Older versions use the three-argument overload and keep no handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mSetValueThreadSdk27 = setValueThreadSdk27;
            try {
                c = rawAndroidDevice.connectGatt(context, false, mRawCallback, android.bluetooth.BluetoothDevice.TRANSPORT_LE, android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK, setValueThreadSdk27);
            } catch (Exception e) {
                Log.e(TAG, "BluetoothGattClientAndroid Exception", e);
                e.printStackTrace();
                c = null;
            }
        } else {
            mSetValueThreadSdk27 = null;
            try {
                c = rawAndroidDevice.connectGatt(context, false, mRawCallback);
            } catch (Exception e) {
                Log.e(TAG, "BluetoothGattClientAndroid Exception", e);
                e.printStackTrace();
                c = null;
            }
        }

        if (c == null) {
            Log.e(TAG, "BluetoothGattClientAndroid no gatt");
            throw new Exception("connectGatt FAILED");
        }

        mRawGatt = c;
    }

    // Errors are logged and swallowed, so close never throws to the caller.
    @Override
    public void close() {
        try {
            Log.v(TAG, ">> GATT close");
            mRawGatt.close();
        } catch (Exception e) {
            Log.e(TAG, ">> GATT close Exception", e);
            e.printStackTrace();
        }
    }

    // The platform reports the outcome later through onConnectionStateChange. Errors here are
    // logged and swallowed.
    @Override
    public void disconnect() {
        try {
            Log.v(TAG, ">> GATT disconnect");
            mRawGatt.disconnect();
        } catch (Exception e) {
            Log.e(TAG, ">> GATT disconnect Exception", e);
            e.printStackTrace();
        }
    }

    // With force, a refresh that succeeds returns true without calling discoverServices. Only a
    // failed refresh falls through to a normal discovery. True means the request started; the
    // result arrives in onServicesDiscovered.
    @Override
    public boolean discoverServices(boolean force) {
        Log.v(TAG, "discoverServices refresh=" + force);
        if (force) {
            if (refresh()) {
                return true;
            } else {
                Log.e(TAG, "discoverServices refresh FAILED, revert to discoverServices");
            }
        }

        try {
            boolean ok = mRawGatt.discoverServices();
            Log.ve(TAG, ok, ">> GATT discoverServices", ToString.ok(ok));
            return ok;
        } catch (Exception e) {
            Log.e(TAG, ">> GATT discoverServices Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    // Usually returns the cache's live key view, so a later rebuild changes what the caller sees.
    // It is empty before services are known.
    @NonNull
    @Override
    public Set<Integer> getCharTypes() {
        return getChars().keySet();
    }

    @Override
    public int getMaxPacketSize() {
        return mMaxPacketSize.get();
    }

    // False when no wrapper exists for the type, for example before services are discovered or
    // when the device lacks that characteristic.
    @Override
    public boolean readCharacteristic(int charType) {
        BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);
        if (rawChar == null) {
            Log.e(TAG, ">> GATT readCharacteristic no char", BluetoothCharacteristicType.toString(charType));
            return false;
        }

        return rawChar.readCharacteristic();
    }

    // The RSSI value itself arrives later through onReadRemoteRssi.
    @Override
    public boolean readRemoteRssi() {
        try {
            boolean ok = mRawGatt.readRemoteRssi();
            Log.ve(TAG, ok, ">> GATT readRemoteRssi", ToString.ok(ok));
            return ok;
        } catch (Exception e) {
            Log.e(TAG, ">> GATT readRemoteRssi Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    // The negotiated value arrives in onMtuChanged, which updates the packet size only if the
    // result leaves at least 20 bytes.
    @Override
    public boolean requestMtu(int mtu) {
        try {
            boolean ok = mRawGatt.requestMtu(mtu);
            Log.ve(TAG, ok, ">> GATT requestMtu", mtu, ToString.ok(ok));
            return ok;

        } catch (Exception e) {
            Log.e(TAG, ">> GATT requestMtu Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    // A preferred PHY can only be set from API 26. Earlier versions do nothing.
    @Override
    public void setPreferredPhy1M() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v(TAG, ">> GATT setPreferredPhy1M");
            try {
                mRawGatt.setPreferredPhy(android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK, android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK, android.bluetooth.BluetoothDevice.PHY_OPTION_NO_PREFERRED);
            } catch (Exception e) {
                Log.e(TAG, ">> GATT setPreferredPhy1M Exception", e);
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, ">> GATT setPreferredPhy1M not required");
        }
    }

    // An unknown or undiscovered type gives SEND_FAIL_DONE without touching the GATT. Otherwise
    // the wrapper's own result is returned.
    @NonNull
    @Override
    public CmdQueue.CmdSendResult setupNotification(int charType, int notifType) {
        Log.v(TAG, ">> GATT setupNotification", BluetoothCharacteristicType.toString(charType), BluetoothNotificationType.toString(notifType));
        BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);
        if (rawChar == null) {
            Log.e(TAG, "setupNotification no rawChar", BluetoothCharacteristicType.toString(charType));
            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
        }

        return rawChar.setupNotification(notifType);
    }

    @Override
    public boolean supportsRead(int charType) {
        BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);
        if (rawChar == null) {
            Log.e(TAG, "supportsRead no rawChar", BluetoothCharacteristicType.toString(charType));
            return false;
        }

        return rawChar.supportsRead();
    }

    // On API 27 and later the write is posted to the handler and SENT_OK comes back at once, so
    // the caller never sees the wrapper's own result. The data array is captured by reference, so
    // the caller must not change it before the posted task runs.
    @NonNull
    @Override
    public CmdQueue.CmdSendResult writeCharacteristic(int charType, final @NonNull byte[] data) {
        final BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);
        if (rawChar == null) {
            Log.e(TAG, ">> GATT writeCharacteristic no rawChar", BluetoothCharacteristicType.toString(charType));
            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
        }

        if (mSetValueThreadSdk27 != null) {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    rawChar.writeCharacteristic(data);
                }
            });
            return CmdQueue.CmdSendResult.SENT_OK;
        } else {
            return rawChar.writeCharacteristic(data);
        }
    }

    //
    // Implementation
    //

    @NonNull
    private Map<Integer, BluetoothGattCharacteristicAndroid> getChars() {
        // getAndSet reads and clears the stale flag in one step. An empty cache is rebuilt on
        // every call, so a device with no supported characteristics is rescanned each time.
        if (mCharacteristicsStale.getAndSet(false) || mCharacteristic_DoNotUseDirectly.isEmpty()) {
            Log.v(TAG, "getChars repopulating cached characteristics");
            mCharacteristic_DoNotUseDirectly.clear();
        } else {
            return mCharacteristic_DoNotUseDirectly;
        }

        // A null service list returns a fresh empty map and leaves the cache empty, so the next
        // call tries again.
        List<BluetoothGattService> rawServices = mRawGatt.getServices();
        if (rawServices == null) {
            Log.w(TAG, "getChars no rawServices");
            return new Hashtable<>();
        }

        // True below API 27, because only then is the handler absent.
        final boolean isSdk16 = (mSetValueThreadSdk27 == null);

        for (BluetoothGattService rawService : rawServices) {
            List<BluetoothGattCharacteristic> rawChars = rawService.getCharacteristics();
            if (rawChars == null) continue;
            // Iterates a copy, so changes to the platform's list during the scan cannot disturb
            // the loop.
            for (BluetoothGattCharacteristic rawChar : new ArrayList<>(rawChars)) {

                UUID charUuid = rawChar.getUuid();
                if (charUuid == null) {
                    Log.e(TAG, "getChars no charUuid");
                    continue;
                }
                int charType = BluetoothCharacteristicType.fromUuid(charUuid);
                // 0 means the characteristic type is unknown
                if (charType == 0) {
                    Log.v(TAG, "getChars not supported", charUuid);
                    continue;
                }

                Log.v(TAG, "getChars", BluetoothCharacteristicType.toString(charType), BluetoothGattCharacteristicAndroid.getCharPropertiesStr(rawChar.getProperties()));

                // Within one scan entries are only added, never replaced. If two services expose
                // the same type, the first one found wins. A rescan starts from an empty cache,
                // so a rediscovery replaces earlier wrappers.
                if (mCharacteristic_DoNotUseDirectly.get(charType) == null) {
                    // this is a supported BluetoothCharacteristicType that is not yet in mCharacteristic_DoNotUseDirectly
                    BluetoothGattCharacteristicAndroid c = new BluetoothGattCharacteristicAndroid(charType, rawChar, mRawGatt, isSdk16);
                    mCharacteristic_DoNotUseDirectly.put(charType, c);
                }
            }
        }

        Log.v(TAG, "getChars", mCharacteristic_DoNotUseDirectly.size(), "characteristics found");
        return mCharacteristic_DoNotUseDirectly;
    }

    // Calls the non-public refresh method by reflection. A missing method, any thrown exception or
    // a null result all give false, and discoverServices then falls back to a plain discovery.
    private boolean refresh() {
        Boolean ok = null;

        try {
            // Cannot do this through the regular API, we have to use reflection
            Method localMethod = mRawGatt.getClass().getMethod("refresh");
            ok = (Boolean) localMethod.invoke(mRawGatt);
            if (ok == null) ok = false;
            Log.ve(TAG, ok, ">> GATT refresh", ToString.ok(ok));
        } catch (Exception localException) {
            Log.e(TAG, ">> GATT refresh Exception", localException);
            localException.printStackTrace();
        }

        // Equivalent to ok != null && ok. It stays false when the reflective call threw before ok
        // was assigned.
        return (ok != null && ok) ? true : false;
    }

    //
    // Raw GATT Callback
    //

    @NonNull
    private final BluetoothGattCallback mRawCallback = new BluetoothGattCallback() {

        // Unlike onCharacteristicRead, a null value drops the notification entirely instead of
        // sending an empty array. The value is cloned so the forwarded array does not share memory
        // with the characteristic object, whose value later events can replace.
        @Override
        public final void onCharacteristicChanged(@Nullable BluetoothGatt rawGatt, @Nullable BluetoothGattCharacteristic rawChar) {
            if (rawGatt == null || rawChar == null) return;

            byte[] data = rawChar.getValue();
            if (data == null) return;

            data = data.clone();

            UUID charUuid = rawChar.getUuid();
            if (charUuid == null) return;

            int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicChanged charType UNKNOWN", charUuid);
                return;
            }

            mCallback.onCharacteristicChanged(charType, data);
        }

        @Override
        public final void onCharacteristicRead(@Nullable BluetoothGatt rawGatt,
                                               @Nullable BluetoothGattCharacteristic rawChar,
                                               int status) {
            // A null characteristic or UUID, or an unknown type, drops the event. The caller then
            // gets no read completion, even for a failed status. A null value is sent as empty.
            if (rawGatt == null || rawChar == null) return;

            byte[] data = rawChar.getValue();
            if (data == null) data = new byte[0];

            data = data.clone();

            UUID charUuid = rawChar.getUuid();
            if (charUuid == null) return;

            int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicRead charType UNKNOWN", charUuid);
                return;
            }

            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onCharacteristicRead", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            mCallback.onCharacteristicRead(ok, charType, data);
        }

        // Same drop rules as reads: a null characteristic or UUID, or an unknown type, means the
        // caller gets no write completion at all.
        @Override
        public final void onCharacteristicWrite(@Nullable final BluetoothGatt rawGatt,
                                                @Nullable final BluetoothGattCharacteristic rawChar,
                                                int status) {
            if (rawGatt == null || rawChar == null) return;

            UUID charUuid = rawChar.getUuid();
            if (charUuid == null) return;

            int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicWrite charType UNKNOWN", charUuid);
                return;
            }

            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onCharacteristicWrite", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            mCallback.onCharacteristicWrite(ok, charType);
        }

        // Status and state are forwarded separately. For example, a link lost with an error status
        // gives ok=false, connected=false. A failed status is logged only at verbose level, unlike
        // the other callbacks.
        @Override
        public final void onConnectionStateChange(@Nullable BluetoothGatt rawGatt, int status, int newState) {
            if (rawGatt == null) return;

            boolean connected = (newState == BluetoothProfile.STATE_CONNECTED);
            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.v(TAG, "<< GATT onConnectionStateChange", BluetoothGattStrings.getGattStatusStr(status), status, "connected=" + connected);
            }

            mCallback.onConnectionStateChanged(ok, connected);
        }

        // The characteristic is found through the descriptor's parent. An unknown characteristic
        // type drops the event. The descriptor type is forwarded even when fromUuid does not
        // recognise it.
        @Override
        public final void onDescriptorWrite(@Nullable BluetoothGatt rawGatt,
                                            @Nullable BluetoothGattDescriptor rawDesc,
                                            int status) {

            if (rawGatt == null || rawDesc == null) return;

            BluetoothGattCharacteristic rawChar = rawDesc.getCharacteristic();
            if (rawChar == null) return;

            UUID charUuid = rawChar.getUuid();
            if (charUuid == null) return;

            int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.v(TAG, "<< GATT onDescriptorWrite charType UNKNOWN", charUuid);
                return;
            }

            UUID descUuid = rawDesc.getUuid();
            if (descUuid == null) return;

            int descType = BluetoothDescriptorType.fromUuid(descUuid);
            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onDescriptorWrite", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            mCallback.onDescriptorWrite(ok, charType, descType);
        }

        // The rssi value is forwarded even when the status reports failure.
        @Override
        public final void onReadRemoteRssi(@Nullable BluetoothGatt rawGatt,
                                           int rssi,
                                           int status) {
            if (rawGatt == null) return;

            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onReadRemoteRssi", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            mCallback.onReadRemoteRssi(ok, rssi);
        }

        // The cache is marked stale even after a failed discovery, so the next lookup rescans
        // whatever services the GATT now holds.
        @Override
        public final void onServicesDiscovered(@Nullable BluetoothGatt rawGatt, int status) {
            if (rawGatt == null) return;

            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onServicesDiscovered", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            mCharacteristicsStale.set(true);

            mCallback.onServicesDiscovered(ok);
        }

        // For example, mtu 247 gives 244, which is stored and forwarded. mtu 23 gives 20 and is
        // accepted. mtu 22 gives 19, which is neither stored nor forwarded, so the caller gets no
        // notice. A failed status with a large mtu is still stored.
        @Override
        public final void onMtuChanged(@Nullable BluetoothGatt rawGatt, int mtu, int status) {
            if (rawGatt == null) return;

            boolean ok = (status == BluetoothGatt.GATT_SUCCESS);
            if (!ok) {
                Log.e(TAG, "<< GATT onMtuChanged", BluetoothGattStrings.getGattStatusStr(status), status);
            }

            // The usable packet size is the MTU less the 3 byte ATT header
            final int maxPacketSize = mtu - 3;
            Log.v(TAG, "<< GATT onMtuChanged mtu=", mtu, "maxPacketSize=" + maxPacketSize);
            if (maxPacketSize < 20) {
                Log.e(TAG, "<< GATT onMtuChanged too small mtu=" + mtu, "maxPacketSize=" + maxPacketSize);
                return;
            }

            mMaxPacketSize.set(maxPacketSize);
            mCallback.onMaxPacketSizeChanged(ok, maxPacketSize);
        }

        // Only logs the new PHYs; nothing is stored or forwarded to the callback.
        @TargetApi(26)
        @Override
        public void onPhyUpdate(BluetoothGatt rawGatt, int txPhy, int rxPhy, int status) {
            // This is API26 only method ...
            Log.v(TAG, "<< GATT onPhyUpdate txPhy=" + txPhy, "rxPhy=" + rxPhy);
        }
    };

}
