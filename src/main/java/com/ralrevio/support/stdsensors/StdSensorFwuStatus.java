/*
 * Holds an unchangeable summary of one sensor's firmware-upgrade state, its progress and its
 * firmware versions. resolve builds the summary from a version processor and an upgrade processor,
 * either of which may be null. It picks the state in priority order: installing, then downloading,
 * then both versions known, otherwise an idle or active fallback. Progress is -1 when unknown, and
 * total progress counts the download as the first 30% and the install as the remaining 70%.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;

/**
 * Summary of the current firmware upgrade status
 */
public class StdSensorFwuStatus {

    /**
     * Default with state 0, both progress values -1 and no versions.
     */
    public static final StdSensorFwuStatus UNKNOWN = new StdSensorFwuStatus(0, -1, -1, null, null);

    private final int mUpgradeState;

    private final String mFwuVersionCurrent;
    private final String mFwuVersionRecommended;

    /**
     * mProgressPercent covers only the current phase, while mTotalProgressPercent spans download
     * plus install.
     */
    private final int mProgressPercent;
    private final int mTotalProgressPercent;

    public StdSensorFwuStatus(int upgradeState, int progressPercent, int totalProgressPercent, String fwuVersionCurrent,
            String fwuVersionRecommended) {

        mUpgradeState = upgradeState;

        mProgressPercent = progressPercent;
        mTotalProgressPercent = totalProgressPercent;

        mFwuVersionCurrent = fwuVersionCurrent;
        mFwuVersionRecommended = fwuVersionRecommended;
    }

    /**
     * @return Current firmware version
     */
    public String getFwuVersionCurrent() {
        return mFwuVersionCurrent;
    }

    /**
     * @return Recommended firmware version.
     */
    public String getFwuVersionRecommended() {
        return mFwuVersionRecommended;
    }

    /**
     * @return FW download and/or install progress percent, -1 (unknown) to 100 (install complete)
     */
    public int getProgressPercent() {
        return mProgressPercent;
    }

    /**
     * {@link CruxBoltUpgradeState}
     * 
     * @return FW upgrade state
     */
    public int getUpgradeState() {
        return mUpgradeState;
    }

    /**
     * @return true if the sensor is currently downloading or installing a FW upgrade
     */
    public boolean isInProgress() {
        // What counts as in progress is decided by CruxBoltUpgradeState from the state code.
        return CruxBoltUpgradeState.isInProgress(mUpgradeState);
    }

    /**
     * @return true if the sensor is currently installing a FW upgrade
     */
    public boolean isInstalling() {
        return CruxBoltUpgradeState.isInstalling(mUpgradeState);
    }

    @Override
    public String toString() {
        return "StdSensorFwuStatus [" + CruxBoltUpgradeState.toString(mUpgradeState) + " " + mFwuVersionCurrent + " " + mFwuVersionRecommended + " "
                + mProgressPercent + "% " + mTotalProgressPercent + "% ]";
    }

    public static StdSensorFwuStatus resolve(StdFirmwareVersionProcessor fwVersionProcessor, StdFirmwareUpgradeProcessor fwuProcessor,
            boolean activeFwu) {

        String fwuVersionCurrent = null;
        String fwuVersionRecommended = null;
        boolean fwuCheckRequired = false;

        // A null processor leaves both versions null and the upgrade flag false.
        if (fwVersionProcessor != null) {
            fwuVersionCurrent = fwVersionProcessor.getCurrentVersion();
            fwuVersionRecommended = fwVersionProcessor.getRecommendedVersion();
            fwuCheckRequired = fwVersionProcessor.isFirmwareUpgradeRequired();
        }

        int fwuDownloadProgress = -1;
        int fwuInstallProcess = -1;

        if (fwuProcessor != null) {
            fwuDownloadProgress = fwuProcessor.getDownloadProgress();
            fwuInstallProcess = fwuProcessor.getUpgradeProgress();
        }

        // A phase counts as active only at 0 to 99. A value of -1 (no processor or unknown) or 100
        // does not count.
        final boolean downloading = fwuDownloadProgress >= 0 && fwuDownloadProgress < 100;
        final boolean installing = fwuInstallProcess >= 0 && fwuInstallProcess < 100;

        // Installing takes priority when both phases are in range. A download at 50 gives total
        // (int)(30. * 50 / 100) = 15.
        if (installing) {
            // Total = 30 + 70 * p / 100, truncated. For example, p = 50 gives 30 + 35 = 65, and p
            // = 0 gives 30.
            return new StdSensorFwuStatus(9, fwuInstallProcess, (int) (30 + 70. * fwuInstallProcess / 100), fwuVersionCurrent,
                    fwuVersionRecommended);

        } else if (downloading) {
            // pretend the download takes up 30% of the total progress
            return new StdSensorFwuStatus(3, fwuDownloadProgress, (int) (30. * fwuDownloadProgress / 100), fwuVersionCurrent,
                    fwuVersionRecommended);

        } else if (fwuVersionCurrent != null && fwuVersionRecommended != null) {
            // When no phase is active and both versions are known, the processor's
            // upgrade-required flag picks state 4 over state 2.
            if (fwuCheckRequired) {
                return new StdSensorFwuStatus(4, -1, -1, fwuVersionCurrent, fwuVersionRecommended);
            } else {
                return new StdSensorFwuStatus(2, -1, -1, fwuVersionCurrent, fwuVersionRecommended);
            }

        } else { // !downloading && !installing && (fwuVersionCurrent == null || fwuVersionRecommended == null)
            // Fallback when nothing is active and a version is missing: activeFwu picks 10,
            // otherwise 0. Any single version that is known is still kept.
            return new StdSensorFwuStatus(activeFwu ? 10 : 0, -1, -1, fwuVersionCurrent, fwuVersionRecommended);
        }
    }
}
