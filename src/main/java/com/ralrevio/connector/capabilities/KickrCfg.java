/*
 * Declares configuration control for a device. A caller registers a Listener, issues send
 * requests, and learns each outcome through the matching Listener callback, such as
 * onGetKickrFeatureRsp after sendGetKickrFeatureEnabled. The plain getters and
 * isKickrFeatureEnabled return values the implementation already holds and send nothing.
 * KickrFeature ties each feature to an integer code and can map a code back to its constant.
 */
package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

public interface KickrCfg {
    public static interface Listener {

        public void onAssignDeviceInfoResponse(boolean success);

        public void onGetDeviceInfoResponse(boolean success, KickrDeviceInfo kickrDeviceInfo);

        public void onGetKickrFeatureRsp(boolean success, KickrFeature kickrFeature, boolean isKickrFeatureEnabled);

        public void onSetKickrFeatureRsp(boolean success, KickrFeature kickrFeature, boolean isKickrFeatureEnabled);

        public void onGetExternalAntDeviceIdRsp(boolean success, Integer externalAntDeviceIdOrNull);

        public void onSetExternalAntDeviceIdRsp(boolean success, Integer externalAntDeviceId);

    }

    /**
     * Codes run 1 to 6 in declaration order. No constant uses 0, so fromCode(0) finds nothing.
     */
    public enum KickrFeature {
        CONSUME_ANT_CADENCE(1),

        REGULATE_POWER_FROM_ANT(2),

        ERG_MODE_SPEED_SIMULATION(3),

        SIMULATE_SPEED_FROM_DOWNHILL(4),

        POWER_FROM_STRAIN_GAUGE(5),

        ERG_MODE_POWER_SMOOTHING(6),

        ;

        public static final KickrFeature VALUES[] = values();

        /**
         * Java runs static initializers in textual order, so VALUES and this map are both filled
         * before the static block below reads them. Moving the block above either field would
         * leave them null when the loop runs.
         */
        private static SparseArray<KickrFeature> CODE_LOOKUP = new SparseArray<KickrFeature>();
        static {
            for (KickrFeature kickrFeature : VALUES) {
                int key = kickrFeature.code;
                // A repeated code throws AssertionError while the enum class loads, so every code
                // in the lookup belongs to exactly one constant.
                if (CODE_LOOKUP.indexOfKey(key) >= 0) {
                    throw new AssertionError("Non unique code " + key);
                } else {
                    CODE_LOOKUP.put(key, kickrFeature);
                }
            }
        }

        private final int code;

        private KickrFeature(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return the feature for this code, or null if unknown.
         */
        public static KickrFeature fromCode(int code) {
            // SparseArray.get returns null for an absent key, so fromCode(7) returns null rather
            // than throwing.
            return CODE_LOOKUP.get(code);
        }
    }

    /**
     * @see Listener
     */
    public void addListener(Listener listener);

    /**
     * @see Listener
     */
    public void removeListener(Listener listener);

    boolean sendGetBrakeStrengthFactor();

    Double getBrakeStrengthFactor();

    boolean sendSetBrakeStrengthFactor(double factor);

    public void sendGetDeviceInfo();

    public KickrDeviceInfo getDeviceInfo();

    /**
     * The boxed Boolean return lets this method return null as well as true or false.
     */
    public Boolean isKickrFeatureEnabled(KickrFeature kickrFeature);

    public boolean sendGetKickrFeatureEnabled(KickrFeature kickrFeature);

    public boolean sendSetKickrFeatureEnabled(KickrFeature kickrFeature, boolean enabled);

    public boolean sendRebootRequest();

    public boolean sendGetExternalAntDeviceId();

    public boolean sendSetExternalAntDeviceId(int externalAntDeviceId);

    public Integer getExternalAntDeviceId();

    public boolean sendAssignDeviceInfo(long customSerialNumber, long hardwareVersion);

}
