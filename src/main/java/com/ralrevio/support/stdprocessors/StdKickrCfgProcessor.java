/*
 * Wraps a KickrCfg capability for one sensor. Feature, brake-strength and external ANT device id
 * calls go straight through to the capability. The constructor registers a capability listener and
 * onStop removes it. Only set-feature responses are turned into local broadcast intents that carry
 * the sensor id, the feature code and the enabled flag. The nested Listener registers for that
 * action, decodes the extras and calls its overridable onKickrFeatureSetRsp. getValue sources no
 * values.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrCfg.KickrFeature;
import com.ralrevio.connector.capabilities.KickrDeviceInfo;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Provides access to {@link KickrCfg} capability.
 */
public class StdKickrCfgProcessor extends StdProcessor {

    @Override
    protected String TAG() {
        return "StdKickrCfgProcessor";
    }

    private final KickrCfg mCap;

    /**
     * Only the set-feature response leads anywhere; the other callbacks have empty bodies, so get
     * responses and device-info or ANT id responses produce no broadcast.
     */
    private final KickrCfg.Listener mKickrCfgListener = new KickrCfg.Listener() {

        @Override
        public void onGetKickrFeatureRsp(boolean success, KickrFeature feature, boolean enabled) {
        }

        @Override
        public void onSetKickrFeatureRsp(boolean success, KickrFeature feature, boolean enabled) {
            // Stamps the broadcast with this processor's sensor id so a receiver can tell which
            // sensor answered; the success flag is not put into the intent.
            Listener.notifyKickrFeatureSetRsp(getContext(), getSensorId(), feature, enabled);
        }

        @Override
        public void onGetDeviceInfoResponse(boolean success, KickrDeviceInfo kickrDeviceInfo) {
        }

        @Override
        public void onAssignDeviceInfoResponse(boolean success) {
        }

        @Override
        public void onGetExternalAntDeviceIdRsp(boolean success, Integer deviceId) {

        }

        @Override
        public void onSetExternalAntDeviceIdRsp(boolean success, Integer deviceId) {

        }
    };

    public StdKickrCfgProcessor(Parent parent, KickrCfg kickrCfg) {
        super(parent);
        mCap = kickrCfg;
        // The capability calls back into this processor from construction until onStop removes the
        // listener.
        mCap.addListener(mKickrCfgListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes the listener added in the constructor, so no further set-feature broadcasts come
        // from this processor after it stops.
        mCap.removeListener(mKickrCfgListener);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Exposes no CruxDefn readings: every definition is reported as not sourced.
        return StdValue.NotSourced(defn);
    }

    /**
     * The return only says whether the request went out; the device's answer comes later through
     * onSetKickrFeatureRsp and is rebroadcast as a KICKR_FEATURE intent.
     */
    public boolean setKickrFeatureEnabled(KickrFeature kickrFeature, boolean enabled) {
        return mCap.sendSetKickrFeatureEnabled(kickrFeature, enabled);
    }

    public Boolean isKickrFeatureEnabled(KickrFeature kickrFeature) {
        return mCap.isKickrFeatureEnabled(kickrFeature);
    }

    /**
     * @see KickrCfg#getBrakeStrengthFactor()
     */
    public Double getBrakeStrengthFactor() {
        return mCap.getBrakeStrengthFactor();
    }

    /**
     * Reads back the brake strength factor.
     *
     * @see KickrCfg#sendGetBrakeStrengthFactor()
     */
    public boolean sendGetBrakeStrengthFactor() {
        return mCap.sendGetBrakeStrengthFactor();
    }

    /**
     * Reads back kickr feature state.
     * <p>
     * Will respond via Kicr.Listener's {@link KickrCfg.Listener#onGetKickrFeatureRsp(boolean, KickrFeature,
     * boolean)}.
     *
     * @see KickrCfg#sendGetKickrFeatureEnabled(KickrFeature)
     */
    public boolean sendGetKickrFeatureEnabled(KickrFeature kickrFeature) {
        return mCap.sendGetKickrFeatureEnabled(kickrFeature);
    }

    /**
     * Set the brake strength as a multiplier.
     *
     * @see KickrCfg#sendSetBrakeStrengthFactor
     */
    public boolean sendSetBrakeStrengthFactor(final double brakeStrengthFactor) {
        return mCap.sendSetBrakeStrengthFactor(brakeStrengthFactor);
    }


    /**
     * Returns whether the request was sent; the matching onSetExternalAntDeviceIdRsp callback
     * above does nothing, so no broadcast follows.
     */
    public boolean sendSetExternalAntDeviceId(final int deviceId) {
        return mCap.sendSetExternalAntDeviceId(deviceId);
    }

    public Integer getExternalAntDeviceId() {
        return mCap.getExternalAntDeviceId();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Listener
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Receive async StdKickrCfgProcessor results.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * A single constant serves as the broadcast action, the filter entry and the switch label
         * in onReceive, which keeps all three matched.
         */
        private static final String KICKR_FEATURE = "com.ralrevio.support.stdprocessors.StdKickrCfgProcessor.Listener.KICKR_FEATURE";

        private static void notifyKickrFeatureSetRsp(Context context, int sensorId,
                                                     KickrFeature kickrFeature, boolean enabled) {
            Intent intent = new Intent(KICKR_FEATURE);
            intent.putExtra("sensorId", sensorId);
            // The feature travels as its integer code and is turned back into a KickrFeature by
            // fromCode in onReceive.
            intent.putExtra("kickrFeature", kickrFeature.getCode());
            intent.putExtra("enabled", enabled);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Only this action is registered, so onReceive is given KICKR_FEATURE intents alone.
            filter.addAction(KICKR_FEATURE);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case KICKR_FEATURE: {
                    // Missing extras fall back to sensor id 0, enabled false and feature code -1.
                    int sensorId = intent.getIntExtra("sensorId", 0);
                    boolean enabled = intent.getBooleanExtra("enabled", false);
                    KickrFeature kickrFeature = KickrFeature.fromCode(intent.getIntExtra("kickrFeature", -1));
                    // When fromCode finds no feature for the code, it returns null and the intent
                    // is dropped without calling the subclass hook.
                    if (kickrFeature != null) {
                        onKickrFeatureSetRsp(sensorId, kickrFeature, enabled);
                    }
                    break;
                }
            }
        }

        /**
         * Intent broadcasted on feature setting response.
         *
         * @see KickrCfg#sendSetKickrFeatureEnabled(KickrFeature, boolean)
         */
        protected void onKickrFeatureSetRsp(int sensorId, KickrFeature kickrFeature, boolean enabled) {

        }
    }


}
