/*
 * Base for every connected sensor device. It keeps a thread-safe registry of characteristic
 * helpers, keyed by each helper's class, and routes connection-state changes and incoming packets
 * to those helpers. It then reports state changes to the Observer supplied at construction.
 * Capability queries are answered by asking the registered helpers. A subclass that returns a
 * CruxSensor gets helpers created lazily from the first packet of each kind. Subclasses supply
 * init, disconnect, the connection state and the observer handed to new helpers.
 */
package com.ralrevio.connector.conn.devices;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxBikePowerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCrankRevsHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxGearSelectionHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHeartrateHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxWheelRevsHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDevice {
    /**
     * Callbacks the device uses to report state changes, errors and new capabilities, plus
     * discovery control that devices can request through it.
     */
    public interface Observer {
        void onDeviceConnectionStateChanged(BaseDevice device, HardwareConnectorEnums.SensorConnectionState connectionState);

        void onDeviceError(BaseDevice baseDevice, HardwareConnectorEnums.SensorConnectionError error);

        void onNewCapabilityDetected(BaseDevice device, Capability.CapabilityType capabilityType);

        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener, HardwareConnectorTypes.NetworkType... networkTypes);

        void stopDiscovery(DiscoveryListener discoveryListener);

        boolean isDiscovering(HardwareConnectorTypes.NetworkType networkType);
    }

    //////////////////////////////////////////////////////////////////////

    private final Context mContext;

    private final ConnectionParams mConnectionParams;

    private final Observer mObserver;

    /**
     * Keyed by the helper's runtime class, so at most one helper of each class is held.
     * ConcurrentHashMap lets helpers be registered while other threads iterate it without a
     * ConcurrentModificationException, but the iteration order is unspecified.
     */
    protected final Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> mHelpers = new ConcurrentHashMap<>();

    //------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param context          Android context.
     * @param connectionParams Connection params
     * @param observer         Observer to notify.
     */
    protected BaseDevice(Context context, ConnectionParams connectionParams, Observer observer) {
        mContext = context;
        mConnectionParams = connectionParams;
        mObserver = observer;
    }

    //////////////////////////////////////////////////////////////////////
    // Abstracts

    protected abstract String TAG();

    /**
     * Initializes the device.
     */
    public abstract void init();

    /**
     * Start disconnect.
     */
    public abstract void disconnect();

    public abstract HardwareConnectorEnums.SensorConnectionState getConnectionState();

    protected abstract CharacteristicHelper.Observer getHelperObserver();


    /**
     * The default null turns off automatic helper creation in
     * checkCreateCruxBasedCdtCapabilityHelpers.
     */
    protected CruxSensor getCruxSensor() {
        return null;
    }

    /**
     * Does nothing here; only subclasses that override it react.
     */
    public void interrupt(String reason){

    }

    //////////////////////////////////////////////////////////////////////
    // General property getters

    @Override
    public final String toString() {
        // Final, so log output of any device shows the subclass's tag.
        return TAG();
    }

    public ConnectionParams getConnectionParams() {
        return mConnectionParams;
    }

    public final ProductType getProductType() {
        return getConnectionParams().getProductType();
    }

    public String getName() {
        return getConnectionParams().getName();
    }

    public final Observer getObserver() {
        return mObserver;
    }

    public final Context getContext() {
        return mContext;
    }

    public int getRssi() {
        // Reports 0 while not connected, whatever RSSI the params still hold.
        if (getConnectionState().isConnected())
            return mConnectionParams.getRssi();
        else
            return 0;
    }

    //////////////////////////////////////////////////////////////////////
    // Helper methods

    /**
     * Registers a characteristic helper, which processes packets and converts them into
     * Capability updates. If the device is already connected, the helper is told so.
     *
     * @param characteristicHelper the helper to register, keyed by its class
     */
    protected void registerHelper(CharacteristicHelper characteristicHelper) {
        final Class type = characteristicHelper.getClass();

        // put returns the helper it replaced, so a second helper of the same class replaces the
        // first and triggers the assertion log.
        final CharacteristicHelper current = mHelpers.put(type, characteristicHelper);

        if (current == null) {
            Log.i(TAG(), "registerHelper",type);
        } else {
            Log.assert_("Helper already registered for type " + type);
        }

        // A helper registered after the device connected never saw that transition, so it is told
        // CONNECTED here.
        if (getConnectionState().isConnected())
            characteristicHelper.onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
    }

    /**
     * @return a map of type to characteristic helpers.
     */
    protected Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> copyHelpers() {
        // A snapshot: callers can iterate it or change it without touching the live registry.
        return new HashMap<>(mHelpers);
    }

    //------------------------------------------------------------------------

    /**
     * @return A characteristic Helper of the given type or null if not supported by this device.
     */
    public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> type) {
        // The lookup is by exact class, so passing a superclass of a registered helper returns
        // null.
        return mHelpers.get(type);
    }

    //////////////////////////////////////////////////////////////////////
    // Capability accessors

    public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
        // The first helper returning a non-null value wins; since iteration order is unspecified,
        // which helper answers is not defined when two cover the same type.
        for (CharacteristicHelper characteristicHelper : mHelpers.values()) {
            final Capability currentCapability = characteristicHelper.getCurrentCapability(capabilityType);

            if (currentCapability != null) {
                return currentCapability;
            }
        }

        return null;
    }

    public Collection<Capability.CapabilityType> getCurrentCapabilityTypes() {
        // The HashSet merges duplicate types reported by several helpers; with no helpers the
        // result is empty.
        final Collection<Capability.CapabilityType> retval = new HashSet<>();

        for (CharacteristicHelper characteristicHelper : mHelpers.values()) {
            retval.addAll(characteristicHelper.getCurrentCapabilityTypes());
        }

        return retval;
    }

    //////////////////////////////////////////////////////////////////////

    protected void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
        // Helpers are updated before the observer is told, so an observer querying capabilities
        // sees helpers that already know the new state.
        for (CharacteristicHelper characteristicHelper : mHelpers.values()) {
            characteristicHelper.onDeviceConnectionStateChanged(connectionState);
        }

        mObserver.onDeviceConnectionStateChanged(this, connectionState);
    }

    protected void processPacket(Packet packet) {

        // Helpers are created before the loop so that a helper made for this packet also processes
        // the packet that triggered it.
        checkCreateCruxBasedCdtCapabilityHelpers(packet);

        for (CharacteristicHelper characteristicHelper : mHelpers.values()) {
            characteristicHelper.processPacket(packet);
        }
    }

    /**
     * Registers at most one helper per measurement kind, each bound to the device's CruxSensor and
     * helper observer, the first time a packet of that kind arrives.
     */
    private void checkCreateCruxBasedCdtCapabilityHelpers(Packet packet) {
        final CruxSensor cruxSensor = getCruxSensor();
        if (cruxSensor == null)
            return; // Not CdtCapability based

        // The cast in each case relies on the numeric packet type identifying the packet's class;
        // a mismatch would throw ClassCastException.
        switch (packet.getPacketType()) {
            case 283 : { // CruxInstantPacket
                CruxInstantPacket cruxInstantPacket = (CruxInstantPacket) packet;
                // Only the gear index and gear count types create the gear helper; other instant
                // types pass through without creating one.
                switch (cruxInstantPacket.getInstantType()) {
                    case GEAR_INDEX_FRONT:
                    case GEAR_INDEX_REAR:
                    case GEAR_COUNT_FRONT:
                    case GEAR_COUNT_REAR:
                        // The existence check keeps a repeated gear packet from replacing the
                        // helper and resetting its state.
                        if (getCharacteristicHelper(CruxGearSelectionHelper.class) == null) {
                            registerHelper(new CruxGearSelectionHelper(cruxSensor, getHelperObserver()));
                        }
                        break;
                }

            }
            // This break ends the outer switch; it sits outside the braces of the case block.
            break;
            case 320: { // CruxRateAccumPacket
                CruxRateAccumPacket cruxRateAccumPacket = (CruxRateAccumPacket) packet;
                // Each rate-accumulation type maps to its own helper class, and types not listed
                // create nothing.
                switch (cruxRateAccumPacket.getInstantType()) {
                    case POWER_BIKE:
                        if (getCharacteristicHelper(CruxBikePowerHelper.class) == null) {
                            registerHelper(new CruxBikePowerHelper(cruxSensor, getHelperObserver()));
                        }
                        break;
                    case CADENCE_BIKE:
                        if (getCharacteristicHelper(CruxCrankRevsHelper.class) == null) {
                            registerHelper(new CruxCrankRevsHelper(cruxSensor, getHelperObserver()));
                        }
                        break;
                    case SPEED_BIKE:
                        if (getCharacteristicHelper(CruxWheelRevsHelper.class) == null) {
                            registerHelper(new CruxWheelRevsHelper(cruxSensor, getHelperObserver()));
                        }
                        break;
                    case HEARTRATE:
                        if (getCharacteristicHelper(CruxHeartrateHelper.class) == null) {
                            registerHelper(new CruxHeartrateHelper(cruxSensor, getHelperObserver()));
                        }
                        break;
                }
            }
            break;

        }
    }

}
