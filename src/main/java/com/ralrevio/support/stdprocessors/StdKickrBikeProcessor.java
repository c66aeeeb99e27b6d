/*
 * Pushes the selected StdKickrBikeManager profile's gear, shifting and brake setup to a KickrBike
 * capability, and reports shifter health from the capability's health data. The profile is sent at
 * construction, on CONNECTED, and on each profile change or selection, with the profile listener
 * stopped in any other connection state. Front data goes first and the rear gear config follows
 * one second later through a Handler. Both health methods scan shifter variants at positions 1 to
 * 3, counting variant 0 as left and 1 as right.
 */
package com.ralrevio.support.stdprocessors;

import android.os.Handler;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdKickrBikeProcessor extends StdProcessor {
    private static final String TAG = "StdKickrBikeProcessor";

    @NonNull private final KickrBike mCap;

    /**
     * The profile is sent immediately, before any connection event, and again on each CONNECTED.
     */
    public StdKickrBikeProcessor(@NonNull Parent parent, @NonNull KickrBike cap) {
        super(parent);
        mCap = cap;
        mStdKickrBikeManagerListener.start(getContext());
        sendUpdateKickrBikeState();
    }

    /** Returns 3 when a left or right shifter is missing, otherwise 2. */
    public int getHealthCheckState() {
        KickrBike.HealthData healthData = getHealthData();
        if (healthData == null) {
            // With no health data yet, a request is sent and 2 is returned, so a later call can
            // see the reply.
            mCap.sendGetHealthData();

            Log.e(TAG, "getHealthCheckState no healthData");
            return 2;
        }
        boolean hasLeft = false;
        boolean hasRight = false;

        // A variant other than 0 or 1 counts as neither side, e.g. variants 0, 0, 5 set only
        // hasLeft and the method returns 3.
        for (int i = 1; i <= 3; i++) {
            int shifterVariant = healthData.getShifterVariant(i);
            if (shifterVariant == 0) {
                hasLeft = true;
            }
            if (shifterVariant == 1) {
                hasRight = true;
            }
        }

        if (!hasLeft || !hasRight) {
            Log.w(TAG, "getHealthCheckState hasLeft=" + hasLeft, "hasRight=" + hasRight);
            return 3;
        }

        return 2;
    }

    public @KickrBikeShifterStatus.KickrBikeShifterStatusEnum int getShifterStatus() {
        // Same scan as getHealthCheckState, but missing health data gives NO_ERROR and no request
        // is sent.
        KickrBike.HealthData healthData = getHealthData();
        if (healthData == null) {
            Log.e(TAG, "getHealthCheckState no healthData");
            return KickrBikeShifterStatus.NO_ERROR;
        }
        boolean hasLeft = false;
        boolean hasRight = false;

        for (int i = 1; i <= 3; i++) {
            int shifterVariant = healthData.getShifterVariant(i);
            if (shifterVariant == 0) {
                hasLeft = true;
            }
            if (shifterVariant == 1) {
                hasRight = true;
            }
        }

        boolean bothGood = hasLeft && hasRight;

        Log.w(TAG, "getShifterStatus hasLeft=" + hasLeft, "hasRight=" + hasRight);

        // e.g. variants 1, 1, 1 set only hasRight and give ERROR_LEFT_SHIFTER; ERROR_BOTH_SHIFTERS
        // is reached only when neither variant appears.
        if (hasLeft && !hasRight) { return KickrBikeShifterStatus.ERROR_RIGHT_SHIFTER; }
        if (!hasLeft && hasRight) { return KickrBikeShifterStatus.ERROR_LEFT_SHIFTER; }
        if (!bothGood) { return KickrBikeShifterStatus.ERROR_BOTH_SHIFTERS; }

        return KickrBikeShifterStatus.NO_ERROR;
    }

    @Override
    public void onConnectionStateChanged(@NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        super.onConnectionStateChanged(sensorConnectionState);

        // Same handling as the advanced processor: on CONNECTED the listener restarts and the
        // profile is resent, and every other state stops the listener.
        switch (sensorConnectionState) {
            case CONNECTED:
                mStdKickrBikeManagerListener.start(getContext());
                sendUpdateKickrBikeState();
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                mStdKickrBikeManagerListener.stop();
                break;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        return null;
    }

    @Nullable public KickrBike.HealthData getHealthData() {
        return mCap.getHealthData();
    }

    private void sendUpdateKickrBikeState() {
        StdKickrBikeManager manager = StdKickrBikeManager.opt();
        if (manager == null) return;

        CruxKickrBikeProfileCfg profile = manager.getSelectedProfileCfg();
        if (profile == null) {
            Log.e(TAG, "sendUpdateKickrBikeState no selected profile");
            return;
        }

        // true selects the front gear config and false the rear one; the rear value and brake
        // location are final so the delayed Runnable can capture them.
        CruxBikeGearCfg gearCfgFront = profile.getGearCfg(true);
        final CruxBikeGearCfg gearCfgRear = profile.getGearCfg(false);

        final int brakeLocationCm = profile.getBrakeLocation();
        int shifterConfig = profile.getShiftingCfgType();

        mCap.sendSetFrontProfileData(gearCfgFront, shifterConfig, brakeLocationCm);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // with one; the Runnable sends the values captured at post time.
        new Handler().postDelayed(new Runnable() { // The rear gear config is sent one second after the front profile data
            @Override
            public void run() {
                mCap.sendSetGearCfgRear(gearCfgRear, brakeLocationCm);
            }
        }, 1000);
    }

    /**
     * Both events resend the whole profile, and the refresh flag is ignored here.
     */
    private final StdKickrBikeManager.Listener mStdKickrBikeManagerListener = new StdKickrBikeManager.Listener() {
        @Override protected void onBikeProfileChanged(String bikeProfileId, boolean refresh) {
            Log.v(TAG, "<< StdKickrBikeManager onBikeProfileChanged", bikeProfileId, refresh);
            sendUpdateKickrBikeState();
        }
        @Override protected void onBikeProfileSelected(String bikeProfileId) {
            Log.v(TAG, "<< StdKickrBikeManager onBikeProfileSelected", bikeProfileId);
            sendUpdateKickrBikeState();
        }
    };

    /**
     * Values returned by getShifterStatus; the source-retained IntDef lets lint limit annotated
     * ints to these four constants.
     */
    public static class KickrBikeShifterStatus {
        public static final int NO_ERROR = 0;
        public static final int ERROR_BOTH_SHIFTERS = 1;
        public static final int ERROR_LEFT_SHIFTER = 2;
        public static final int ERROR_RIGHT_SHIFTER = 3;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NO_ERROR, ERROR_BOTH_SHIFTERS, ERROR_LEFT_SHIFTER, ERROR_RIGHT_SHIFTER})
        public @interface KickrBikeShifterStatusEnum {}
    }
}
