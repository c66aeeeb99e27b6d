/*
 * Tracks which capability types a helper has registered and whether it is enabled, and sends
 * connection-state changes to subclass hooks. Subclasses feed packets through processPacket and
 * call registerCapability when they find a feature. Each new type is reported once to the Observer
 * through a callback posted on mCallbackHandler. Capability set and enabled flag share the private
 * ML lock. Connection events arrive through onDeviceConnectionStateChanged, which runs the hooks
 * in a fixed order and clears listeners on disconnect.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public abstract class CharacteristicHelper implements Capability {

    private static final String TAG = "CharacteristicHelper";

    /**
     * All mutable state sits in this holder and is read or written only while synchronized on it,
     * so one lock covers both fields.
     */
    private final MustLock ML = new MustLock();
    private static final class MustLock {
        /**
         * Entries are only added, through registerCapability, and nothing in this class removes
         * them, so a type stays registered across reconnects.
         */
        final Set<CapabilityType> currentCapabilityTypes = EnumSet.noneOf(CapabilityType.class);
        /**
         * Helpers start enabled; disable and enable flip this flag, and ControlPointHelper checks
         * it before it queues reads or writes.
         */
        boolean enabled = true;
    }

    /**
     * Observer callbacks are posted here rather than called directly, so they run later on this
     * handler and never inside the ML lock.
     */
    protected final Handler mCallbackHandler = Handler.main(TAG);

    private final Observer mObserver;

    public interface Observer {

        public boolean isConnected();

        /**
         * The {@link CharacteristicHelper} calls {@link Observer#onNewCapabilityDetected(CapabilityType)} when it
         * registers a new capabilityType. <p/>
         * 
         * <b>NOTE:</b> onNewCapabilityDetected() is always run on the main thread
         */
        public void onNewCapabilityDetected(final CapabilityType capabilityType);

        /**
         * @return Capability for requested capability
         */
        public Capability getCurrentCapability(final CapabilityType capabilityType);

        public ProductType getProductType();
    }

    public CharacteristicHelper(Observer observer) {
        mObserver = observer;
    }

    /**
     * Temporarily disable this {@link CharacteristicHelper}.
     */
    public void disable() {
        boolean was_enabled;
        // Reading the old value and setting the new one in the same lock means only a real
        // transition is logged; repeated calls are silent.
        synchronized (ML) {
            was_enabled = ML.enabled;
            ML.enabled = false;
        }
        if (was_enabled)
            Log.i(TAG, "disable", toString());
    }

    /**
     * Re-enable this {@link CharacteristicHelper}.
     */
    public void enable() {
        boolean was_enabled;
        synchronized (ML) {
            was_enabled = ML.enabled;
            ML.enabled = true;
        }
        if (!was_enabled)
            Log.i(TAG, "enable", toString());
    }

    /**
     * A copy is returned so callers can iterate without holding ML and without seeing later
     * registrations.
     */
    public Collection<CapabilityType> getCurrentCapabilityTypes() {
        synchronized (ML) {
            return new ArrayList<CapabilityType>(ML.currentCapabilityTypes);
        }
    }

    /**
     * Returns this helper itself as the capability when the type has been registered, otherwise
     * null.
     */
    public Capability getCurrentCapability(CapabilityType capabilityType) {
        synchronized (ML) {
            return ML.currentCapabilityTypes.contains(capabilityType) ? this : null;
        }
    }

    /**
     * @return Whether this {@link CharacteristicHelper} is temporarily disabled or not.
     * @see CharacteristicHelper#disable()
     * @see CharacteristicHelper#enable()
     */
    public boolean isEnabled() {
        synchronized (ML) {
            return ML.enabled;
        }
    }

    public abstract void processPacket(Packet packet);

    protected Observer getObserver() {
        return mObserver;
    }

    /**
     * Returns true only the first time a type is registered; a duplicate returns false with no log
     * and no callback. The observer call is posted, so it runs after this method returns and
     * outside the lock.
     */
    protected boolean registerCapability(final CapabilityType capabilityType) {
        synchronized (ML) {
            if (ML.currentCapabilityTypes.contains(capabilityType)) {
                return false;
            } else {
                ML.currentCapabilityTypes.add(capabilityType);
                Log.i(TAG, "registerCapability", capabilityType.name());
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getObserver().onNewCapabilityDetected(capabilityType);
                    }
                });
                return true;
            }
        }
    }

    public boolean isConnected() {
        return mObserver.isConnected();
    }

    /**
     * Every state except CONNECTED runs onDeviceNotConnected before its specific hook. The two
     * disconnect states call clearListeners last, after their hooks have run. A state not listed
     * in the switch does nothing. The method is final, so subclasses can change the hooks but not
     * this order.
     */
    public final void onDeviceConnectionStateChanged(final HardwareConnectorEnums.SensorConnectionState state) {
        switch (state) {
        case CONNECTING:
            onDeviceNotConnected();
            onDeviceConnecting();
            break;
        case CONNECTED:
            onDeviceConnected();
            break;
        case DISCONNECTING:
            onDeviceNotConnected();
            onDeviceDisconnecting();
            clearListeners();
            break;
        case DISCONNECTED:
            onDeviceNotConnected();
            onDeviceDisconnected();
            clearListeners();
            break;
        }
    }

    /**
     * Called when the underlying device is connecting.
     */
    protected void onDeviceConnecting() {
    }

    /**
     * Called when the underlying device is connected.
     */
    protected void onDeviceConnected() {
    }

    /**
     * Called while the underlying device is not connected.
     */
    protected void onDeviceNotConnected() {
    }

    /**
     * Called when the underlying device is disconnecting.
     */
    protected void onDeviceDisconnecting() {
    }

    /**
     * Called when the underlying device is disconnected.
     */
    protected void onDeviceDisconnected() {
    }

    /**
     * Called when the underlying device is disconnecting or disconnected.
     */
    protected abstract void clearListeners();

    @Override
    public String toString() {
        return "CharacteristicHelper []";
    }
}
