/*
 * Watches a CalibrationStatus capability and, when a status report shows a spin-down is needed,
 * sends a local broadcast that Listener subclasses receive through onSpindownRequired. It sources
 * no workout values, and its other public methods pass calibration queries and the status request
 * straight through to the capability. The report handler combines two inputs. The brake-strength
 * flag alone sets the advanced flag. The plain spin-down flag needs a known sensor and is then set
 * by either the spin-down check on that sensor's preferred connection parameters or the
 * system-drag flag in the report.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.spindown.SpinDownFragment;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdValue;

public class StdCalibrationStatusProcessor extends StdProcessor {
    private static final String TAG = "StdCalibrationStatusProcessor";

    private final CalibrationStatus mCap;

    public StdCalibrationStatusProcessor(StdProcessor.Parent parent, CalibrationStatus cap) {
        super(parent);
        mCap = cap;
        // The listener field is initialised before this constructor body runs, so a non-null
        // listener is registered here.
        mCap.addListener(mCalibrationStatusListener);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return StdValue.NotSourced(cruxDefn);
    }

    public Boolean isRequired(CalibrationStatus.CalibrationType calibrationType) {
        return mCap.isRequired(calibrationType);
    }

    public Boolean isSupported(CalibrationStatus.CalibrationType calibrationType) {
        return mCap.isSupported(calibrationType);
    }

    public boolean sendGetCalibrationStatus() {
        return mCap.sendGetCalibrationStatus();
    }

    private CalibrationStatus.Listener mCalibrationStatusListener = new CalibrationStatus.Listener() {

        @Override
        public void onCalibrationStatus(CalibrationStatus.Data data) {
            if (data != null) {
                boolean advSpindownRequired = data.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);
                // If no sensor has this processor's id, spindownRequired stays false even when the
                // report asks for a system-drag spin-down.
                StdSensor sensor = StdSensorManager.get().getSensor(getSensorId());
                boolean spindownRequired = false;
                if (sensor != null) {
                    ConnectionParams connectionParams = sensor.getPreferredConnectionParams();
                    if (SpinDownFragment.isSpinDownRequired(getContext(), connectionParams)) {
                        spindownRequired = true;
                    } else if (data.isRequired(CalibrationStatus.CalibrationType.SYSTEM_DRAG_SPINDOWN)) {
                        spindownRequired = true;
                    }
                }
                // Example: a report needing only brake-strength spin-down with no sensor found
                // broadcasts spindownRequired false and advSpindownRequired true; when both are
                // false nothing is sent.
                if (spindownRequired || advSpindownRequired) {
                    Listener.notifySpindownRequired(getContext(), getSensorId(), spindownRequired, advSpindownRequired);
                }
            }
        }

    };

    @Override
    protected String TAG() {
        return TAG;
    }

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdCalibrationStatusProcessor";

        /**
         * This action string is shared by the filter, the sender and the receive switch.
         */
        private static final String SPIN_DOWN_REQUIRED = PREFIX + "SPIN_DOWN_REQUIRED";

        //////////////
        // INTENT
        //////////////

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(SPIN_DOWN_REQUIRED);
        }

        @Override
        protected final void onReceive(String intentAction, Intent intent) {
            // The extra keys here must match those written in notifySpindownRequired; missing
            // extras read as sensor 0 and false.
            int sensorId = intent.getIntExtra("sensorId", 0);

            switch (intentAction) {
                case SPIN_DOWN_REQUIRED: {
                    boolean spindownRequired = intent.getBooleanExtra("spindownRequired", false);
                    boolean advSpindownRequired = intent.getBooleanExtra("advSpindownRequired", false);
                    onSpindownRequired(sensorId, spindownRequired, advSpindownRequired);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Private, but reachable from the outer class because Listener is nested in it; it is only
         * called from the status listener.
         */
        private static void notifySpindownRequired(Context context, int sensorId, boolean spindownRequired, boolean advSpindownRequired) {
            Intent intent = new Intent(SPIN_DOWN_REQUIRED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("spindownRequired", spindownRequired);
            intent.putExtra("advSpindownRequired", advSpindownRequired);
            sendLocalBroadcast(context, intent);
        }

        //////////////
        // EVENTS
        //////////////

        protected void onSpindownRequired(int sensorId, boolean spindownRequired, boolean advSpindownRequired) {

        }

    }

}
