/*
 * Accumulates 30 second power averages into two running totals, the sum of fourth powers and their
 * count, and derives NP, IF and TSS from them on request. add feeds the totals and the getters may
 * be read at any time. Every method holds the same lock, so a reader never sees a sum and a count
 * that are out of step.
 */
package com.ralrevio.support.stdworkout;

/**
 * Normalized power (NP), intensity factor (IF) and training stress score (TSS) of a period, from
 * its 30 second power averages taken once a second:
 * NP = fourth root of the mean of the fourth powers of the 30 s averages; IF = NP / FTP;
 * TSS = seconds x NP x IF / (FTP x 3600) x 100. Without an FTP, IF and TSS are 0.
 */
class StdNormalizedPowerHelper {

    private final int mFtp;

    private double mSumPow4;

    /**
     * Averages included so far; one a second, so also the seconds covered.
     */
    private long mCount;

    StdNormalizedPowerHelper(int ftp) {
        mFtp = ftp;
    }

    /**
     * @param include false for an average that must not count (its window is not full yet, or the
     *                period is paused)
     */
    synchronized void add(double pwrMa30Sec, boolean include) {
        if (!include || pwrMa30Sec < 0) {
            return;
        }
        mSumPow4 += Math.pow(pwrMa30Sec, 4);
        mCount++;
    }

    /**
     * @return true once an average has been counted.
     */
    synchronized boolean hasData() {
        return mCount > 0;
    }

    synchronized double getNormalizedPower() {
        if (mCount == 0) {
            return 0;
        }
        // Example: averages of 100 and 200 W give (1e8 + 1.6e9) / 2 = 8.5e8, whose fourth root is
        // about 170.7 W.
        return Math.pow(mSumPow4 / mCount, 0.25);
    }

    synchronized double getIntensityFactor() {
        if (mFtp <= 0) {
            return 0;
        }
        return getNormalizedPower() / mFtp;
    }

    synchronized double getTrainingStressScore() {
        if (mFtp <= 0) {
            return 0;
        }
        final double np = getNormalizedPower();
        final double intensityFactor = np / mFtp;
        // Example: 3600 counted seconds at an NP of 200 W with an FTP of 200 give 3600 x 200 x 1 /
        // (200 x 3600) x 100 = 100.
        return (mCount * np * intensityFactor) / (mFtp * 3600.0) * 100.0;
    }
}
