/*
 * Wraps one raw Android GATT characteristic together with its BluetoothGatt connection. It turns
 * reads, notification setup and writes into platform calls and reports each outcome as a boolean
 * or a CmdQueue.CmdSendResult. Reads and notification setup act on the receive object. Writes act
 * on the transmit object, which is a reflective copy of the characteristic when cloning is
 * requested and succeeds, and the same object otherwise. Each method only starts an asynchronous
 * GATT request; completion is reported later through the connection's callbacks.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.util.CmdQueue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*package*/ class BluetoothGattCharacteristicAndroid {
    /**
     * Includes the characteristic type name, so log lines from several instances can be told
     * apart.
     */
    private final String TAG;

    private final BluetoothGatt mRawGatt;

    /**
     * Used by readCharacteristic, setupNotification and supportsRead.
     */
    private final BluetoothGattCharacteristic mRawCharRx;
    /**
     * Used only by writeCharacteristic; this is the same object as mRawCharRx unless cloning
     * succeeded.
     */
    private final BluetoothGattCharacteristic mRawCharTx;

    BluetoothGattCharacteristicAndroid(int charType, BluetoothGattCharacteristic rawChar, BluetoothGatt rawGatt, boolean useCloneForTx) {
        this.TAG = "BluetoothGattCharacteristicAndroid-" + BluetoothCharacteristicType.toString(charType);
        mRawGatt = rawGatt;
        mRawCharRx = rawChar;
        String cloneResult;
        // With a separate transmit copy, the value and write type set for writes never touch the
        // receive object.
        if (useCloneForTx) {
            BluetoothGattCharacteristic clone = cloneTxChar(rawChar);
            if (clone != null) {
                cloneResult = "OK";
                mRawCharTx = clone;
            } else {
                cloneResult = "FAILED";
                mRawCharTx = mRawCharRx;
            }
        } else {
            cloneResult = "UNNECESSARY";
            mRawCharTx = mRawCharRx;
        }
        // Records the clone outcome (OK, FAILED or UNNECESSARY) as a tracked event with one
        // CloneResult parameter.
        List<PairNonNull<String, String>> params = new ArrayList<>();
        params.add(new PairNonNull("CloneResult", cloneResult));
        Log.trackEvent("BTLE-CloneTxChar", params);
    }

    public boolean readCharacteristic() {
        BluetoothGattCharacteristic rawChar = mRawCharRx;

        // True only means the request was queued; the value read arrives asynchronously.
        boolean started = mRawGatt.readCharacteristic(rawChar);

        Log.ve(TAG, started, ">> GATT readCharacteristic", ToString.ok(started));
        return started;
    }

    public CmdQueue.CmdSendResult setupNotification(int bluetoothNotificationType) {
        BluetoothGattCharacteristic rawChar = mRawCharRx;

        // If the characteristic has no such descriptor, this returns SEND_FAIL_DONE, a different
        // result from the SEND_FAIL used for the later failures.
        BluetoothGattDescriptor cccd = rawChar.getDescriptor(BluetoothDescriptorType.getUuid(10498));

        if (cccd == null) {
            Log.w(TAG, "setupNotification CCCD not found");
            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
        }

        final byte[] requestValue;
        final boolean enabled;
        // 0 selects indications and 1 selects notifications; any other value disables both, and
        // the local notification flag is switched off.
        switch (bluetoothNotificationType) {
        case 0:
            requestValue = BluetoothNotificationType.ENABLE_INDICATION_VALUE;
            enabled = true;
            break;
        case 1:
            requestValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            enabled = true;
            break;
        default:
            requestValue = BluetoothNotificationType.DISABLE_NOTIFICATION_VALUE;
            enabled = false;
            break;
        }

        // The local notification flag is set first, so a failure here returns before the
        // descriptor value is changed.
        if (!mRawGatt.setCharacteristicNotification(rawChar, enabled)) {
            Log.e(TAG, ">> GATT setCharacteristicNotification FAILED");
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        if (!cccd.setValue(requestValue)) {
            Log.e(TAG, ">> GATT descriptor.setValue() FAILED");
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        // The characteristic's write type is switched to default only for the descriptor write and
        // then restored, so the characteristic keeps the write type it had before.
        int writeType = rawChar.getWriteType();

        rawChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        boolean writeRequestOK = mRawGatt.writeDescriptor(cccd);

        rawChar.setWriteType(writeType);

        if (!writeRequestOK) {
            Log.e(TAG, ">> GATT writeDescriptor FAILED");
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        return CmdQueue.CmdSendResult.SENT_OK;
    }

    public boolean supportsRead() {
        return ((mRawCharRx.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0);
    }

    public CmdQueue.CmdSendResult writeCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rawChar = mRawCharTx;

        int props = rawChar.getProperties();

        // WRITE wins over WRITE_NO_RESPONSE: for props 0x0C (both flags) the default write type is
        // used, and for 0x04 alone no-response is used.
        if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            rawChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            rawChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            // With neither write flag the call only logs and still goes on to attempt the write
            // with whatever write type is already set.
            Log.e(TAG, "writeCharacteristic FAILED", props, getCharPropertiesStr(props));
        }

        if (!rawChar.setValue(value)) {
            Log.e(TAG, ">> GATT writeCharacteristic setValue FAILED");
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        boolean writeOK = mRawGatt.writeCharacteristic(rawChar);

        if (!writeOK) {
            Log.e(TAG, ">> GATT writeCharacteristic FAILED");
            return CmdQueue.CmdSendResult.SEND_FAIL;
        } else {
            // Identity check, not a content check: if the characteristic no longer holds the very
            // array passed in, SEND_OK_BUT_REPEAT is returned.
            byte[] reflectionValue = rawChar.getValue();
            if (reflectionValue != value) {
                // The characteristic no longer holds the array that was just written
                Log.e(TAG, ">> GATT writeCharacteristic REFLECTION");
                Log.trackEvent("BTLE-REFLECTION");
                return CmdQueue.CmdSendResult.SEND_OK_BUT_REPEAT;
            } else {
                Log.v(TAG, ">> GATT writeCharacteristic OK", ToString.toSmallString(value));

                return CmdQueue.CmdSendResult.SENT_OK;
            }
        }
    }

    /**
     * Builds a new characteristic through the class's declared constructor, using the same
     * service, UUID, instance id, properties and permissions. Any exception yields null, which the
     * constructor records as FAILED before falling back to the receive object.
     */
    private BluetoothGattCharacteristic cloneTxChar(BluetoothGattCharacteristic rawChar) {
        // get necessary data from original char
        final UUID uuid = rawChar.getUuid();
        int props = rawChar.getProperties();
        int permissions = rawChar.getPermissions();
        int instanceId = rawChar.getInstanceId();
        // service of the original char, reused for the clone
        BluetoothGattService origService = rawChar.getService();

        // Create copy
        BluetoothGattCharacteristic rawCharClone = null;
        try {
            Class<?> clazz = rawChar.getClass();
            Constructor<?> c = clazz
                    .getDeclaredConstructor(BluetoothGattService.class,
                            UUID.class, int.class, int.class, int.class);
            // Allows the declared constructor to be invoked even when it is not public.
            c.setAccessible(true);

            // create copy
            rawCharClone = (BluetoothGattCharacteristic) c.newInstance(
                    origService,
                    uuid,
                    instanceId,
                    props,
                    permissions);
            Log.v(TAG, "cloneChar OK");
        } catch (Exception e) {
            Log.e(TAG, "cloneChar", e);
            e.printStackTrace();
        }
        return rawCharClone;
    }

    /**
     * Lists the set property flags in a fixed order. For 0x12 (READ 0x02 plus NOTIFY 0x10) the
     * result is "NOTIFY READ", because NOTIFY is checked before READ.
     */
    static String getCharPropertiesStr(int mProperties) {
        StringBuilder sb = new StringBuilder();
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) > 0) {
            sb.append("BROADCAST ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) > 0) {
            sb.append("EXT_PROPS ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            sb.append("INDICATE ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            sb.append("NOTIFY ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            sb.append("READ ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) > 0) {
            sb.append("SIGNED_WRITE ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            sb.append("WRITE ");
        }
        if ((mProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            sb.append("WRITE_NO_RSP ");
        }
        // Trimming removes the trailing space; when no known flag is set, the result is an empty
        // string.
        return sb.toString().trim();
    }
}
