/*
 * Sends glucose readings to the device by encoding them as a workout data record and passing it to
 * the workout helper, which is looked up through the observer. Also keeps a nullable supported
 * flag that package code sets through setSupported; listeners are notified on mCallbackHandler
 * whenever the flag changes. No incoming packets are handled, and clearListeners leaves the
 * listener set untouched.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSupersapiens;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutData;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles Supersapiens related communication between a Connection and a peripheral device that supports
 * {@link BoltSupersapiens}.
 */
public class BSupersapiensHelper extends CharacteristicHelper implements BoltSupersapiens {

    private static final String TAG = "BSupersapiensHelper";

    private final CopyOnWriteArraySet<Listener> mListeners
            = new CopyOnWriteArraySet<>();

    /**
     * Supplies the request id for each sendWorkoutDataV2 call; one id is drawn for each successful
     * encode.
     */
    private final RequestIdUint8 mRequestIdUint8 = new RequestIdUint8();

    private static class MustLock {
        /**
         * Stays null until setSupported is first called, so isSupported can report "unknown"
         * separately from true or false.
         */
        Boolean supported;
    }

    private final BSupersapiensHelper.MustLock ML = new BSupersapiensHelper.MustLock();

    public BSupersapiensHelper(Observer cpo) {
        super(cpo);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public Boolean isSupported() {
        synchronized (ML) {
            return ML.supported;
        }
    }

    @Override
    public boolean sendGlucoseMgDl(final double glucoseMgDl, final double glucoseRateMgDlPerMin) {
        Log.v(TAG, "sendGlucoseMgDl", glucoseMgDl, glucoseRateMgDlPerMin);

        BWorkoutHelper bWorkoutHelper = getBWorkoutHelper();

        // No workout data is built or sent when no workout helper is available from the observer.
        if (bWorkoutHelper == null) {
            Log.e(TAG, "sendGlucoseMgDl no workoutHelper");
            return false;
        }

        // The request carries two instant definitions, and the encoder asks the callback below for
        // a value for each one.
        CruxBoltWorkoutDataReq req = new CruxBoltWorkoutDataReq(65535, false, 0, 0, 0);
        req.addDefn(CruxDefn.instant(CruxDataType.GLUCOSE));
        req.addDefn(CruxDefn.instant(CruxDataType.GLUCOSE_RATE));

        byte[] workoutData = CruxBoltWorkoutData.encode(req, 0, new CruxBoltWorkoutData.Parent() {
            @Override
            public CruxDefnValue getCruxDefnValue(int seqnum, CruxDefn defn) {
                switch (defn.getCruxDataType()) {
                    case GLUCOSE:
                        return new CruxDefnValue(defn, 0L, 0L, glucoseMgDl);
                    case GLUCOSE_RATE:
                        // The caller gives the rate per minute, but it is encoded per second: 3.0
                        // mg/dL per minute becomes 0.05.
                        double glucoseRateMgDlPerSec = glucoseRateMgDlPerMin / 60.0;
                        return new CruxDefnValue(defn, 0L, 0L, glucoseRateMgDlPerSec);
                    default:
                        return new CruxDefnValue(defn, 4);
                }
            }
        });

        if (workoutData == null) {
            Log.e(TAG, "sendGlucoseMgDl CruxBoltWorkoutData.encode() FAILED");
            return false;
        }

        // An id is drawn only after encoding succeeds, so a failed encode does not use one up.
        int requestId = mRequestIdUint8.next();
        boolean success = bWorkoutHelper.sendWorkoutDataV2(requestId, workoutData);
        Log.ve(TAG, success, "sendGlucoseMgDl sendWorkoutDataV2", ToString.ok(success));
        return success;
    }

    @Override
    protected BAngiHelper.Observer getObserver() {
        // Casts the observer given to the constructor; an observer that is not a
        // BAngiHelper.Observer makes this throw ClassCastException.
        return (BAngiHelper.Observer) super.getObserver();
    }

    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");
        super.onDeviceConnected();
        if (Features.isEnabled(26)) {
            registerCapability(Capability.CapabilityType.BoltSupersapiens);
        } else {
            Log.e(TAG, "onDeviceConnected Feature BOLT_SUPERSAPIENS not enabled");
        }
    }

    @Override
    protected void clearListeners() {
        // Do nothing
    }

    @Override
    public void processPacket(Packet packet) {
        // No packets handled
    }

    void setSupported(boolean supported) {
        // Atomically set supported
        synchronized (ML) {
            // Notifies only on the first call or on a real change; two calls with false produce
            // one notification. Notifying under the lock only posts a runnable, so listeners never
            // run while ML is held.
            if (ML.supported == null || ML.supported != supported) {
                ML.supported = supported;
                notifySupportedChanged(supported);
            }
        }
    }

    private BWorkoutHelper getBWorkoutHelper() {
        BAngiHelper.Observer observer = getObserver();
        // May return null if the observer has no BWorkoutHelper; sendGlucoseMgDl checks for that.
        return (BWorkoutHelper) observer.getCharacteristicHelper(BWorkoutHelper.class);
    }

    private void notifySupportedChanged(final boolean supported) {
        Log.v(TAG, "notifySupportedChanged supported=" + supported);
        if (mListeners.isEmpty())
            return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSupportedChanged(supported);
                }
            }
        });
    }

    /**
     * Lets this helper find sibling helpers by class, which is how it reaches the workout helper.
     */
    public interface Observer extends CharacteristicHelper.Observer {
        CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> characteristicHelper);
    }
}
