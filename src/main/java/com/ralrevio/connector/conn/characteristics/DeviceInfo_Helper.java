/*
 * Collects device-information values (names, model number, revisions, serial number, system id)
 * from incoming packets, stores each as a string in a per-connection preference store and reports
 * it to registered listeners. processPacket dispatches on packet type, and every path that yields
 * a value goes through save, which stores it under the type's enum name and posts it to listeners;
 * getDeviceInfo reads the same keys back. The serial number is held until it can be corrected
 * using the product type and, when known, the hardware revision, so the serial and hardware
 * packets are buffered in a shared holder guarded by a lock. On connection the helper registers
 * its capability and queues reads for the hardware revision and serial number.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ManufacturerNamePacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.device.SystemIdPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_ReadIdInfoPacket;
import com.ralrevio.connector.packets.general.ANTManufacturerIdentificationPacket;
import com.ralrevio.connector.packets.general.DeviceNamePacket;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.cruxjni.crux.utility.CruxWahooSerialNumberUtils;

import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceInfo_Helper extends CharacteristicHelper implements DeviceInfo {

    private final String TAG;

    /**
     * The preference store is named by serviceConnId, so each connection id keeps its own set of
     * keys.
     */
    private final Prefs mPrefs;

    /**
     * Null when built with the three-argument constructor; sendReadDeviceInfo then returns false
     * and no reads are queued.
     */
    private final BaseBTLEDevice mBTLEDevice;

    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and the posted
     * notification loop iterates a snapshot, so listeners can be added or removed while it runs.
     */
    private final CopyOnWriteArraySet<DeviceInfo.Listener> mDeviceInfoListeners = new CopyOnWriteArraySet<DeviceInfo.Listener>();

    /**
     * Holds the latest serial-number and hardware-revision packets; both fields are read and
     * written only while synchronized on ML, because either packet can arrive first and
     * checkSaveSerialNumber needs a consistent pair.
     */
    private static class MustLock {
        SerialNumberPacket serialNumberPacket = null;

        HardwareRevisionPacket hardwareRevisionPacket = null;
    }

    private final MustLock ML = new MustLock();

    public DeviceInfo_Helper(Context context, String serviceConnId, Observer observer) {
        this(context, serviceConnId, observer, null);
    }

    public DeviceInfo_Helper(Context context, String serviceConnId, Observer observer, BaseBTLEDevice btleDevice) {
        super(observer);
        mPrefs = new Prefs(context, "DeviceInfo_Helper-" + serviceConnId);
        mBTLEDevice = btleDevice;
        TAG = "DeviceInfo_Helper-" + serviceConnId;
    }

    @Override
    public void addListener(DeviceInfo.Listener listener) {
        mDeviceInfoListeners.add(listener);
    }

    @Override
    public String getDeviceInfo(Type type) {
        // Keys are the enum names that save writes, so this returns the value last saved for the
        // type.
        final String key = type.name();
        return mPrefs.getString(key);
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
        case 5: // device name
            final DeviceNamePacket dnp = (DeviceNamePacket) packet;
            save(Type.DEVICE_NAME, dnp.getDeviceName());
            break;
        case 42: // manufacturer name
            final ManufacturerNamePacket mnp = (ManufacturerNamePacket) packet;
            save(Type.MANUFACTURER_NAME, mnp.getManufacturerName());
            break;
        case 43: // model number
            final ModelNumberPacket mmp = (ModelNumberPacket) packet;
            save(Type.MODEL_NUMBER, mmp.getModelNumber());
            break;
        case 45: // serial number
            final SerialNumberPacket snp = (SerialNumberPacket) packet;
            // The serial packet is only buffered here; checkSaveSerialNumber decides whether to
            // save it and in what corrected form.
            synchronized (ML) {
                ML.serialNumberPacket = snp;
            }
            checkSaveSerialNumber();
            break;
        case 38: // hardware revision
            final HardwareRevisionPacket hrp = (HardwareRevisionPacket) packet;
            save(Type.HARDWARE_REVISION, hrp.getHardwareRevision());
            // The revision is saved as-is and also buffered, and the serial check then reruns, so
            // a serial that arrived earlier is corrected again using this revision.
            synchronized (ML) {
                ML.hardwareRevisionPacket = hrp;
            }
            checkSaveSerialNumber();
            break;
        case 37: // firmware revision
            final FirmwareRevisionPacket frp = (FirmwareRevisionPacket) packet;
            save(Type.FIRMWARE_REVISION, frp.getFirmwareRevisionName());
            break;
        case 46: // software revision
            final SoftwareRevisionPacket srp = (SoftwareRevisionPacket) packet;
            save(Type.SOFTWARE_REVISION, srp.getSoftwareRevision());
            break;
        case 47: // system id
            final SystemIdPacket sidp = (SystemIdPacket) packet;
            save(Type.SYSTEM_ID, new String(sidp.getSystemId()));
            break;
        case 308: // FCPR read id info
            // The id-info packet is used as a serial-number source only for the one product type
            // checked here; for every other product, case 308 does nothing.
            if (getObserver().getProductType() == ProductType.WAHOO_ELEMNT_MINI) {
                final FCPR_ReadIdInfoPacket riip = (FCPR_ReadIdInfoPacket) packet;
                final Long realSerialNumber = riip.getSerialNumber();
                if (realSerialNumber != null) {
                    final Integer panelId = riip.getPanelId();
                    final String serial;
                    if (panelId != null) {
                        // Splits the number into the part above its last five digits and those
                        // last five digits, then places the two-digit panel id between them after
                        // the "30" prefix. Example: 1234567 with panel id 3 gives serial1 12,
                        // serial2 34567 and the string "30120334567".
                        final long serial1 = realSerialNumber / 100000;
                        final long serial2 = realSerialNumber - (serial1 * 100000);

                        serial = String.format(LocaleUtils.US, "30%d%02d%d", serial1, panelId, serial2);
                    } else {
                        // Without a panel id, "30" is prefixed to the unchanged number, so 1234567
                        // becomes "301234567".
                        serial = "30" + realSerialNumber;
                    }
                    save(Type.SERIAL_NUMBER, serial);
                }
            }
            break;
        case 234: // ANT manufacturer identification
            final ANTManufacturerIdentificationPacket amidp = (ANTManufacturerIdentificationPacket) packet;
            final int manufacturer = amidp.getManufacturer();
            String manufacturerName = CruxFitManufacturer.getKey(manufacturer);
            // The numeric model number and hardware revision are stored as decimal strings under
            // the same keys that the characteristic packets use, replacing any earlier values.
            save(Type.MODEL_NUMBER, "" + amidp.getModelNumber());
            save(Type.HARDWARE_REVISION, "" + amidp.getHardwareRevision());
            save(Type.MANUFACTURER_NAME, manufacturerName);

            // A manufacturer id the lookup does not recognise yields a name starting with
            // UNKNOWN_; that name is still saved, and the raw id is tracked together with the
            // product type.
            if (manufacturerName.startsWith("UNKNOWN_")) {
                Log.trackEvent("UnrecognizedManufacturer", "" + getObserver().getProductType(), "" + manufacturer);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void removeListener(DeviceInfo.Listener listener) {
        mDeviceInfoListeners.remove(listener);
    }

    /**
     * Can be used to request the value of a single characteristic.
     * 
     * @return true if a read char request has successfully been queued.
     */
    @Override
    public boolean sendReadDeviceInfo(DeviceInfo.Type type) {
        if (mBTLEDevice == null)
            return false;

        // Types with no characteristic, such as SYSTEM_ID, map to 0 and are not requested.
        final int charType = getCharType(type);
        if (charType == 0)
            return false;

        // Success only means the read was queued; the value arrives later as a packet through
        // processPacket.
        return mBTLEDevice.queueRead(charType).success();
    }

    @Override
    protected void clearListeners() {
        mDeviceInfoListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.DeviceInfo);

        // Both reads feed the serial correction, and checkSaveSerialNumber runs after either
        // reply, so a serial saved before the revision arrives is recomputed once the revision
        // arrives.
        sendReadDeviceInfo(Type.HARDWARE_REVISION);
        sendReadDeviceInfo(Type.SERIAL_NUMBER);
    }

    private void checkSaveSerialNumber() {
        final SerialNumberPacket serialNumberPacket;
        final HardwareRevisionPacket hardwareRevisionPacket;
        
        // Copies both packets under the lock and does the correction outside it; nothing is saved
        // until a serial packet has arrived.
        synchronized(ML) {
            if (ML.serialNumberPacket == null)
                return;
            
            serialNumberPacket = ML.serialNumberPacket;
            hardwareRevisionPacket = ML.hardwareRevisionPacket;
        }
        
        final ProductType productType = getObserver().getProductType();
        final String correctedSerialNumber = getCorrectedSerialNumber(productType, serialNumberPacket, hardwareRevisionPacket);
        // A null correction leaves any previously saved serial number in place.
        if (correctedSerialNumber == null)
            return;

        Log.v(TAG, "checkSaveSerialNumber", productType, serialNumberPacket, hardwareRevisionPacket, correctedSerialNumber);

        save(Type.SERIAL_NUMBER, correctedSerialNumber);
    }

    private static String getCorrectedSerialNumber(ProductType productType, SerialNumberPacket snp,
            HardwareRevisionPacket hrp) {

        final Integer fitProductType = CruxWahooProductTypeDevice.fromProductType(productType);
        final String serialNumber = snp.getSerialNumber();

        // Products with no mapping in the product-type table keep the serial number exactly as
        // received.
        if (fitProductType == null)
            return serialNumber;

        // The hardware revision may still be unknown, in which case the correction receives null
        // for it.
        final String hardwareVersion = (hrp != null) ? hrp.getHardwareRevision() : null;
        
        return CruxWahooSerialNumberUtils.getCorrectedSerialNumber(fitProductType,
                serialNumber, hardwareVersion);
    }

    private void notifyDeviceInfoData(final Type type, final String value) {
        Log.v(TAG, "notifyDeviceInfoData", type, value);

        // With no listeners nothing is posted, although the value has already been stored by save.
        if (mDeviceInfoListeners.isEmpty())
            return;

        // Listeners are called on the inherited callback handler, not on the thread that processed
        // the packet.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceInfo.Listener listener : mDeviceInfoListeners) {
                    listener.onDeviceInfo(type, value);
                }
            }
        });
    }

    private void save(DeviceInfo.Type type, String value) {
        // A null type or value is neither stored nor reported.
        if (type != null && value != null) {
            final String key = type.name();
            mPrefs.putString(key, value);
            notifyDeviceInfoData(type, value);
        }
    }

    /** Returns the characteristic to read for the given type, or 0 if it is not read. */
    private static int getCharType(Type type) {
        switch (type) {
        case SYSTEM_ID:
            return 0;

        case MANUFACTURER_NAME:
            return 10793;

        case MODEL_NUMBER:
            return 10788;

        case FIRMWARE_REVISION:
            return 10790;

        case SOFTWARE_REVISION:
            return 10792;

        case HARDWARE_REVISION:
            return 10791;

        case SERIAL_NUMBER:
            return 10789;

        case DEVICE_NAME:
            return 10752;

        // A type added to the enum without a case here is reported through Log.assert_ and treated
        // as not readable.
        default:
            Log.assert_(type);
            return 0;
        }
    }

    @Override
    public String toString() {
        return "DeviceInfo_Helper []";
    }
}
