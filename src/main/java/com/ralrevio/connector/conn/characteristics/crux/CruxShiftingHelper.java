/*
 * Turns sensor events in group 12 into timestamped button-press records. The event code selects
 * the position: 0 right 1, 1 left 1, 2 right 2, 3 left 2. The Integer payload is converted to a
 * ButtonAction. The record, stamped with the time of receipt, is posted to every listener on the
 * callback handler. Unknown codes and null payloads produce no record. The capability is
 * registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxShiftingHelper extends CruxHelper implements ButtonInput {

    private static final String TAG = "CruxShiftingHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxShiftingHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Event group 12: shift assist button presses
        if (eventGroup == 12) {
            // Stays null for event codes outside 0 to 3, so those events are dropped by the check
            // below.
            ButtonInput.ButtonPosition buttonPosition = null;
            switch (event) {
                case 0:
                    buttonPosition = ButtonPosition.RIGHT_1;
                    break;
                case 1:
                    buttonPosition = ButtonPosition.LEFT_1;
                    break;
                case 2:
                    buttonPosition = ButtonPosition.RIGHT_2;
                    break;
                case 3:
                    buttonPosition = ButtonPosition.LEFT_2;
                    break;
            }

            if (buttonPosition != null) {
                if (eventData != null) {
                    // Unboxing, so a payload of any type other than Integer throws
                    // ClassCastException here.
                    final int eventValue = (Integer) eventData;
                    // The position comes from the event code and the action from the payload, so
                    // one event yields one record holding both.
                    ButtonInput.ButtonAction action = ButtonAction.fromDi2ButtonAction(eventValue);
                    // The timestamp is taken when the event is received, not supplied by the
                    // sensor.
                    notifyButtonInputData(new ButtonInputData(TimeInstant.nowMs(), buttonPosition, action));
                } else {
                    // A null payload is logged with its group and event code, and no record is
                    // sent.
                    Log.e(TAG, "onCruxEvent eventObject is null for ", eventGroup, event);
                }

            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.ButtonInput);
    }

    private void notifyButtonInputData(final ButtonInputData data) {
        // Nothing is posted when no listener is registered.
        if (mListeners.isEmpty()) return;

        // Callbacks run on the handler's thread, after onCruxEvent has returned.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onButtonInputData(data);
                }
            }
        });
    }

    /**
     * Immutable record that is private to this helper, so listeners only see it through
     * ButtonInput.Data.
     */
    private static class ButtonInputData extends CapabilityData implements ButtonInput.Data {

        final ButtonPosition position;

        final ButtonAction action;

        ButtonInputData(long timestamp, ButtonPosition position, ButtonAction action) {
            super(timestamp);
            this.position = position;
            this.action = action;
        }

        @Override
        public ButtonAction getAction() {
            return action;
        }

        @Override
        public ButtonPosition getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "ButtonInputData [" + position + " " + action + "]";
        }
    }

}
