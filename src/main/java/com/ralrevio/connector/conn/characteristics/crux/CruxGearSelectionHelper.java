/*
 * Turns Crux instant packets about the front and rear gears into a single gear-selection record
 * and hands it to registered listeners. processPacket sends instant packets to
 * onCruxInstantPacket, which updates the shared record under the ML lock. It stamps the packet
 * time, then asks isValid whether both gears now have a real count and index. Listeners are
 * notified only once that check has passed, and getGearSelectionData returns null until then.
 * Listener callbacks run on mCallbackHandler, not on the thread that delivered the packet.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Interface to Crux Gear Selection.
 */
public class CruxGearSelectionHelper extends CruxHelper implements GearSelection {

    /**
     * Front cog index that means "no valid front gear yet"; isValid will not report until the
     * front index differs from it.
     */
    private static final int CURRENT_GEAR_ERROR_FRONT = 7;

    /**
     * Rear cog index that means "no valid rear gear yet", used the same way as the front value.
     */
    private static final int CURRENT_GEAR_ERROR_REAR = 31;

    /**
     * Cog count that means "count not received"; both gears start with it, so no data is reported
     * until both counts have arrived.
     */
    public static final int GEAR_COUNT_ERROR = 0;

    /**
     * Mutable record shared by every listener notification; it is only written inside
     * onCruxInstantPacket while ML is held.
     */
    private static class MyGearSelectionData implements GearSelection.Data {

        long mTimeMs = 0;

        // which gear: 0 = front, 1 = rear
        private GearStatus mGearStatusFront = new GearStatus(0, CURRENT_GEAR_ERROR_FRONT, GEAR_COUNT_ERROR);

        private GearStatus mGearStatusRear = new GearStatus(1, CURRENT_GEAR_ERROR_REAR, GEAR_COUNT_ERROR);

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public GearStatus getStatus(int whichGear) {
            // Index 0 selects the front gear and 1 the rear gear; any other index yields null.
            switch (whichGear) {
                case 0:
                    return mGearStatusFront;

                case 1:
                    return mGearStatusRear;

                default:
                    return null;
            }
        }

        @Override
        public boolean hasGearStatus(int whichGear) {
            // Neither field is ever set to null here, so this is true for indexes 0 and 1 and
            // false for every other index.
            switch (whichGear) {
                case 0:
                    return mGearStatusFront != null;

                case 1:
                    return mGearStatusRear != null;

                default:
                    return false;
            }
        }

        private void setTimeMs(long timeMs) {
            this.mTimeMs = timeMs;
        }

        /**
         * Replaces the GearStatus and keeps the current cog index, so count and index can arrive
         * in separate packets in either order.
         */
        private void setGearCount(int whichGear, int gearCount) {
            switch (whichGear) {
                case 0:
                    if (mGearStatusFront != null) {
                        mGearStatusFront = new GearStatus(whichGear, mGearStatusFront.getCogIndex(), gearCount);
                    }
                    break;

                case 1:
                    if (mGearStatusRear != null) {
                        mGearStatusRear = new GearStatus(whichGear, mGearStatusRear.getCogIndex(), gearCount);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Replaces the GearStatus and keeps the current cog count, which mirrors setGearCount.
         */
        private void setGearIndex(int whichGear, int gearIndex) {
            switch (whichGear) {
                case 0:
                    if (mGearStatusFront != null) {
                        mGearStatusFront = new GearStatus(whichGear, gearIndex, mGearStatusFront.getCogCount());
                    }
                    break;

                case 1:
                    if (mGearStatusRear != null) {
                        mGearStatusRear = new GearStatus(whichGear, gearIndex, mGearStatusRear.getCogCount());
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public String toString() {
            return "MyGearSelectionData [front=" + mGearStatusFront + ", rear=" + mGearStatusRear + "]";
        }

    }

    // must lock before use

    private static class MustLock {

        MyGearSelectionData gearSelectionData = new MyGearSelectionData();

        /**
         * isValid sets this only while it is false and never clears it, so later sentinel values
         * do not hide data that was already reported.
         */
        boolean isValid = false;  // once true, never goes back to false

        /**
         * Records that the capability was registered from packet data, so registerCapability runs
         * only on the first handled gear packet.
         */
        boolean capRegistered = false;
    }

    /**
     * Lock object that guards every field of MustLock; both the packet handler and
     * getGearSelectionData synchronize on it.
     */
    private final MustLock ML = new MustLock();

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxGearSelectionHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    // Capability

    @Override
    public GearSelection.Data getGearSelectionData() {
        synchronized (ML) {
            // Returns the live record, which later packets keep changing, rather than a snapshot
            // of it.
            if (ML.isValid)
                return ML.gearSelectionData;
            else
                return null;
        }
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    // CharacteristicHelper

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    // -----------------------------------------------------------------------------
    // Notifiers
    // -----------------------------------------------------------------------------

    private void notifyGearSelectionData(final MyGearSelectionData data) {
        // Skips posting an empty task to the handler when nobody is listening.
        if (mListeners.isEmpty())
            return;

        // Each run iterates a snapshot of the copy-on-write set, so listeners added or removed
        // during a callback do not break the loop.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onGearSelectionData(data);
                }
            }
        });
    }

    // -----------------------------------------------------------------------------
    // Protected
    // -----------------------------------------------------------------------------

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // Registers on connect as well, so the capability is announced before any gear packet
        // arrives.
        registerCapability(Capability.CapabilityType.GearSelection);
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            // All other packet types are ignored by this helper.
            case 283: // Crux instant packet
                onCruxInstantPacket((CruxInstantPacket) packet);
                break;

            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------
    // Packet Handlers
    // -----------------------------------------------------------------------------

    private void onCruxInstantPacket(CruxInstantPacket packet) {
        synchronized (ML) {

            switch (packet.getInstantType()) {
                case GEAR_COUNT_FRONT:
                    ML.gearSelectionData.setGearCount(0, (int) packet.getInstantValue());
                    break;

                case GEAR_COUNT_REAR:
                    ML.gearSelectionData.setGearCount(1, (int) packet.getInstantValue());
                    break;

                case GEAR_INDEX_FRONT:
                    ML.gearSelectionData.setGearIndex(0, (int) packet.getInstantValue());
                    break;

                case GEAR_INDEX_REAR:
                    ML.gearSelectionData.setGearIndex(1, (int) packet.getInstantValue());
                    break;

                default:
                    // An instant type that is not about gears leaves the record alone: no time
                    // stamp, no registration and no notification.
                    return;
            }

            if (!ML.capRegistered) {
                registerCapability(Capability.CapabilityType.GearSelection);
                ML.capRegistered = true;
            }

            // Stamps the record after the gear field changes; isValid needs a time greater than 0.
            ML.gearSelectionData.setTimeMs(packet.getTimeMs());

            if (isValid(ML.gearSelectionData)) {
                notifyGearSelectionData(ML.gearSelectionData);
            }

        }
    }

    // Have we received enough data to report back

    private boolean isValid(MyGearSelectionData data) {
        synchronized (ML) {
            if (!ML.isValid) {
                // Example: front count 2 with index 1, rear count 11 with index 5, and time 1000
                // make this true; a front index of 7 or any count of 0 keeps it false.
                ML.isValid =
                        data.mTimeMs > 0 && data.mGearStatusFront != null && data.mGearStatusFront.getCogCount() != GEAR_COUNT_ERROR
                                && data.mGearStatusFront.getCogIndex() != CURRENT_GEAR_ERROR_FRONT && data.mGearStatusRear != null
                                && data.mGearStatusRear.getCogCount() != GEAR_COUNT_ERROR && data.mGearStatusRear.getCogIndex() != CURRENT_GEAR_ERROR_REAR;
            }

            return ML.isValid;
        }
    }

}
