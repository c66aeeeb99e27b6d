/*
 * Tracks the firmware version and hardware revision a device reports and hands them, with the
 * product type its owner sets, to a FirmwareChecker2. A check starts whenever a new version or a
 * product type arrives, and only once both are known. The checker's result is stored under ML and,
 * only when an upgrade is required, posted to the listeners on mCallbackHandler. Each new version
 * is also posted to the listeners and registers the FirmwareVersion capability. State shared
 * between threads lives in the MustLock instance, while listeners sit in a copy-on-write set that
 * is walked outside the lock.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The firmware version a device reports (firmware revision packets). Once the product type is
 * known, the version is checked against the firmware published for the product, and listeners
 * learn whether an upgrade is required.
 */
public class FirmwareVersionHelper extends CharacteristicHelper implements FirmwareVersion {

    private static final String TAG = "FirmwareVersionHelper";

    private final Context mContext;

    /**
     * A copy-on-write set, so the runnables posted below walk a snapshot, and listeners may be
     * added or removed while a notification runs.
     */
    private final CopyOnWriteArraySet<FirmwareVersion.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Stays null until a revision packet carries a non-null name. While it is null, no check
         * runs and getFirmwareVersions is empty.
         */
        String firmwareVersion;
        /**
         * Stays -1 until a hardware revision parses as a number. It is read only when a check
         * starts, and is passed to the checker as it is.
         */
        int hardwareRevision = -1;
        ProductType productType;
        /**
         * Built on the first check and reused afterwards. It keeps the product type known at that
         * moment, even if setProductType later stores a different one.
         */
        FirmwareChecker2 firmwareChecker;
        String recommendedVersion;
        /**
         * Both this and recommendedVersion come from the last check result. An up-to-date result
         * sets this to false and recommendedVersion to null.
         */
        boolean upgradeRequired;
    }

    private final MustLock ML = new MustLock();

    public FirmwareVersionHelper(Context context, CharacteristicHelper.Observer observer) {
        super(observer);
        mContext = context;
    }

    /**
     * Gives the product type the firmware is checked for, and checks the version known so far.
     */
    public void setProductType(ProductType productType) {
        synchronized (ML) {
            ML.productType = productType;
        }
        // Runs outside the lock. The product type may arrive before or after the version, and
        // whichever comes second starts the check.
        checkFirmware();
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 37: { // FirmwareRevisionPacket
                final String version = ((FirmwareRevisionPacket) packet).getFirmwareRevisionName();
                final boolean changed;
                synchronized (ML) {
                    // A null name, or the same name sent again, leaves everything as it is.
                    // Repeated packets do not register the capability again, notify again or
                    // recheck.
                    changed = (version != null) && !version.equals(ML.firmwareVersion);
                    if (changed) {
                        ML.firmwareVersion = version;
                    }
                }
                if (changed) {
                    registerCapability(Capability.CapabilityType.FirmwareVersion);
                    notifyFirmwareVersion(version);
                    // Runs only on a real change, so each distinct version is checked once.
                    checkFirmware();
                }
                break;
            }
            case 38: { // HardwareRevisionPacket
                final String hardwareRevision = ((HardwareRevisionPacket) packet).getHardwareRevision();
                try {
                    synchronized (ML) {
                        // The text is trimmed, so " 3 " parses as 3. A null revision or text like
                        // "3a" is only logged, and the earlier value stays.
                        ML.hardwareRevision = Integer.parseInt(hardwareRevision.trim());
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    Log.w(TAG, "processPacket hardware revision not a number", hardwareRevision);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks the version against the published firmware once both the version and the product
     * type are known.
     */
    private void checkFirmware() {
        final FirmwareChecker2 checker;
        final String version;
        final int hardwareRevision;
        // The checker, version and revision are copied under the lock and used after it, so ML is
        // not held while the checker runs.
        synchronized (ML) {
            if (ML.firmwareVersion == null || ML.productType == null) {
                return;
            }
            if (ML.firmwareChecker == null) {
                ML.firmwareChecker = new FirmwareChecker2(mContext, ML.productType) {
                    @Override
                    protected void onFirmwareUpToDate() {
                        // Both checker callbacks lead to onFirmwareChecked, which keeps ML's
                        // result fields in step with the checker.
                        onFirmwareChecked(false, null);
                    }

                    @Override
                    protected void onFirmwareUpdateRequired(String fromVersion, String toVersion) {
                        onFirmwareChecked(true, toVersion);
                    }
                };
            }
            checker = ML.firmwareChecker;
            version = ML.firmwareVersion;
            hardwareRevision = ML.hardwareRevision;
        }
        checker.checkFirmwareUsingDeviceInfo(version, hardwareRevision);
    }

    /**
     * @return the checker of the firmware versions for this device, or null until its version and
     *         product type are known
     */
    public FirmwareChecker2 getFirmwareChecker() {
        synchronized (ML) {
            return ML.firmwareChecker;
        }
    }

    /**
     * The result is always stored. Listeners hear only about required upgrades, and an up-to-date
     * result just updates the getters.
     */
    private void onFirmwareChecked(boolean upgradeRequired, String recommendedVersion) {
        final String current;
        synchronized (ML) {
            ML.upgradeRequired = upgradeRequired;
            ML.recommendedVersion = recommendedVersion;
            current = ML.firmwareVersion;
        }
        Log.i(TAG, "onFirmwareChecked", current, "upgradeRequired=" + upgradeRequired, recommendedVersion);
        if (!upgradeRequired || mListeners.isEmpty()) {
            return;
        }
        // Delivery runs on mCallbackHandler, with the version captured at the time of the check
        // rather than read again when the runnable runs.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareVersion.Listener listener : mListeners) {
                    listener.onFirmwareUpgradeRequired(current, recommendedVersion);
                }
            }
        });
    }

    private void notifyFirmwareVersion(final String version) {
        Log.v(TAG, "notifyFirmwareVersion", version);
        // When nobody is listening, nothing is posted. A listener added later can still read
        // getFirmwareVersion.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareVersion.Listener listener : mListeners) {
                    listener.onFirmwareVersion(version);
                }
            }
        });
    }

    //
    // FirmwareVersion
    //

    @Override
    public void addListener(FirmwareVersion.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(FirmwareVersion.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public String getFirmwareVersion() {
        synchronized (ML) {
            return ML.firmwareVersion;
        }
    }

    /**
     * An ANT device reports one version, that of its only component.
     */
    @Override
    public Map<SensorComponent, String> getFirmwareVersions() {
        synchronized (ML) {
            if (ML.firmwareVersion == null) {
                return Collections.emptyMap();
            }
            return Collections.singletonMap(SensorComponent.SINGLE_COMPONENT_SYSTEM, ML.firmwareVersion);
        }
    }

    @Override
    public String getRecommendedFirmwareVersion() {
        synchronized (ML) {
            return ML.recommendedVersion;
        }
    }

    @Override
    public boolean isFirmwareUpgradeRequired() {
        synchronized (ML) {
            return ML.upgradeRequired;
        }
    }

    @Override
    protected void clearListeners() {
        // Only the listeners are dropped. The version, hardware revision, checker and last result
        // stay for the next user of this helper.
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
