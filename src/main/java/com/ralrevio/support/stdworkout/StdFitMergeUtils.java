/*
 * Reduces an Array of FIT period messages to one value per field, so several laps or sessions can
 * be reported as one. Averages are weighted by each message's total timer time, with messages
 * lacking either number left out. Maxima and minima are folded across messages through
 * NumberUtils, and totals and per-zone times are added up the same way. Intensity factor, battery
 * consumption, travel assist levels and training stress score come from a single session message
 * instead of being merged. Every method is static and independent, with no shared state and no
 * required call order.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.fit.ICruxFitPeriodMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.track.CruxDataType;

import java.util.Map;

public class StdFitMergeUtils {

    /**
     * Time-weighted mean altitude: each message's average is multiplied by its timer seconds, then
     * the sum is divided by the seconds that took part. For a 600 s lap at 100 m and a 200 s lap
     * at 140 m this gives (60000 + 28000) / 800 = 110 m.
     */
    public static Float getAvgAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        // A one-element array skips the weighting, so its value is returned even when that message
        // has no timer time.
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgAltitude();

        double totalTimeSec = 0;
        double totalAvgAltitude = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgAltitude = mesg.getAvgAltitude();
            Float totalTimerTime = mesg.getTotalTimerTime();
            // A message missing either the average or the timer time adds to neither sum, so it
            // neither dilutes nor skews the mean.
            if ((avgAltitude != null) && (totalTimerTime != null)) {
                totalAvgAltitude = totalAvgAltitude + (totalTimerTime * avgAltitude);
                totalTimeSec += totalTimerTime;
            }
        }

        // Zero weight means an empty array, no message with both values, or timer times that sum
        // to zero; returning null here also keeps the division below from running on zero.
        if (totalTimeSec == 0)
            return null;

        return (float) (totalAvgAltitude / totalTimeSec);
    }

    /**
     * Same weighted mean as altitude, but each weight is the timer time in minutes rather than
     * seconds.
     */
    public static Short getAvgCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgCadence();

        double totalTimeSec = 0;
        double totalAvgCadence = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgCadence = mesg.getAvgCadence();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgCadence != null) && (totalTimerTime != null)) {
                // Dividing by 60 scales the numerator and the denominator alike, so the mean
                // matches a seconds-based one: 120 s at 80 rpm and 60 s at 95 rpm become 2 and 1
                // minutes, giving (160 + 95) / 3 = 85 rpm.
                double totalTimerTimeMin = totalTimerTime / 60d;
                totalAvgCadence += avgCadence * totalTimerTimeMin;
                // In this method totalTimeSec accumulates minutes, not seconds.
                totalTimeSec += totalTimerTimeMin;
            }
        }

        if (totalTimeSec == 0)
            return null;

        // The cast truncates toward zero, so a weighted result of 85.9 comes back as 85.
        return (short) (totalAvgCadence / totalTimeSec);
    }

    /**
     * Grade is averaged exactly like altitude, weighted by timer seconds, and returned as a float.
     */
    public static Float getAvgGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgGrade();

        double totalTimeSec = 0;
        double totalAvgGrade = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgGrade = mesg.getAvgGrade();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgGrade != null) && (totalTimerTime != null)) {
                totalAvgGrade = totalAvgGrade + (totalTimerTime * avgGrade);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (float) (totalAvgGrade / totalTimeSec);
    }

    /**
     * Heart rate uses minute weights like cadence: 1200 s at 140 bpm and 600 s at 160 bpm give 20
     * and 10 minutes, so (2800 + 1600) / 30 = 146.67, which the cast turns into 146.
     */
    public static Short getAvgHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgHeartRate();

        double totalTimeSec = 0;
        double totalAvgHeartRate = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgHeartRate = mesg.getAvgHeartRate();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgHeartRate != null) && (totalTimerTime != null)) {
                double totalTimerTimeMin = totalTimerTime / 60d;
                totalAvgHeartRate += avgHeartRate * totalTimerTimeMin;
                totalTimeSec += totalTimerTimeMin;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (short) (totalAvgHeartRate / totalTimeSec);
    }

    /**
     * Power is weighted by timer seconds: 300 s at 200 W and 100 s at 250 W give (60000 + 25000) /
     * 400 = 212.5.
     */
    public static Integer getAvgPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgPower();

        double totalTimeSec = 0;
        double totalAvgPower = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer avgPower = mesg.getAvgPower();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgPower != null) && (totalTimerTime != null)) {
                totalAvgPower = totalAvgPower + (totalTimerTime * avgPower);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        // The int cast drops the fraction, so the 212.5 W example returns 212.
        return (int) (totalAvgPower / totalTimeSec);
    }

    /**
     * Running cadence follows the same minute-weighted path as cadence and heart rate, with the
     * same truncating short cast.
     */
    public static Short getAvgRunningCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgRunningCadence();

        double totalTimeSec = 0;
        double totalAvgRunningCadence = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Short avgRunningCadence = mesg.getAvgRunningCadence();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgRunningCadence != null) && (totalTimerTime != null)) {
                double totalTimerTimeMin = totalTimerTime / 60d;
                totalAvgRunningCadence += avgRunningCadence * totalTimerTimeMin;
                totalTimeSec += totalTimerTimeMin;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (short) (totalAvgRunningCadence / totalTimeSec);
    }

    /**
     * The index picks which hemoglobin channel to read from every message. The single-message path
     * returns the getter's value directly, while the merged path always returns a boxed Float.
     */
    public static Number getAvgSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgSaturatedHemoglobinPercent(index);

        double totalTimeSec = 0;
        double totalAvgSaturatedHemoglobinPercent = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgSaturatedHemoglobinPercent = mesg.getAvgSaturatedHemoglobinPercent(index);
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgSaturatedHemoglobinPercent != null) && (totalTimerTime != null)) {
                totalAvgSaturatedHemoglobinPercent = totalAvgSaturatedHemoglobinPercent + (totalTimerTime * avgSaturatedHemoglobinPercent);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (float) (totalAvgSaturatedHemoglobinPercent / totalTimeSec);
    }

    /**
     * Speed is averaged with timer-second weights and returned as a float, so no truncation
     * happens here.
     */
    public static Float getAvgSpeed(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgSpeed();

        double totalTimeSec = 0;
        double totalAvgSpeed = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgSpeed = mesg.getAvgSpeed();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgSpeed != null) && (totalTimerTime != null)) {
                totalAvgSpeed = totalAvgSpeed + (totalTimerTime * avgSpeed);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (float) (totalAvgSpeed / totalTimeSec);
    }

    /**
     * The accumulation runs in double, and only the final byte cast truncates toward zero, so a
     * weighted -2.5 becomes -2 and 21.7 becomes 21.
     */
    public static Byte getAvgTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgTemperature();

        double totalTimeSec = 0;
        double totalAvgTemperature = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Byte avgTemperature = mesg.getAvgTemperature();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgTemperature != null) && (totalTimerTime != null)) {
                totalAvgTemperature = totalAvgTemperature + (totalTimerTime * avgTemperature);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (byte) (totalAvgTemperature / totalTimeSec);
    }

    /**
     * Works like the saturated hemoglobin average for the indexed channel, with a Float result on
     * the merged path and the getter's own value for a single message.
     */
    public static Number getAvgTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getAvgTotalHemoglobinConc(index);

        double totalTimeSec = 0;
        double totalAvgTotalHemoglobinConc = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Float avgTotalHemoglobinConc = mesg.getAvgTotalHemoglobinConc(index);
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((avgTotalHemoglobinConc != null) && (totalTimerTime != null)) {
                totalAvgTotalHemoglobinConc = totalAvgTotalHemoglobinConc + (totalTimerTime * avgTotalHemoglobinConc);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (float) (totalAvgTotalHemoglobinConc / totalTimeSec);
    }

    /**
     * Intensity factor is not merged: the value of the one message returned by getLastNonNull is
     * used as is, and the parameter accepts only session messages.
     */
    public static Float getIntensityFactor(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getIntensityFactor();
    }

    /**
     * Left/right balance is treated as a plain integer and time-weighted like power, with the
     * final int cast truncating the mean.
     */
    public static Integer getLeftRightBalance(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getLeftRightBalance();

        double totalTimeSec = 0;
        double totalLeftRightBalance = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer leftRightBalance = mesg.getLeftRightBalance();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((leftRightBalance != null) && (totalTimerTime != null)) {
                totalLeftRightBalance = totalLeftRightBalance + (totalTimerTime * leftRightBalance);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (int) (totalLeftRightBalance / totalTimeSec);
    }

    /**
     * Battery consumption, like intensity factor, is read from one session message rather than
     * combined across messages.
     */
    public static Float getLevBatteryConsumption(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getLevBatteryConsumption();
    }

    /**
     * The assist-level time map is produced by StdFitDevFields from the single session message
     * that getLastNonNull returns. No per-level times are added across messages.
     */
    public static Map<CruxDataType, Long> getLevTravelAssistLevelsTiz(Array<ICruxFitSessionMesg> mesgs) {
        return StdFitDevFields.StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.getLevTravelAssistLevelsTiz(mesgs.getLastNonNull());
    }

    /**
     * The accumulator starts as null and each message's value is folded in through
     * NumberUtils.max, so an empty array returns null.
     */
    public static Float getMaxAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float maxAltitude = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxAltitude = NumberUtils.max(maxAltitude, mesg.getMaxAltitude());
        }
        return maxAltitude;
    }

    public static Short getMaxCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short maxCadence = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxCadence = NumberUtils.max(maxCadence, mesg.getMaxCadence());
        }
        return maxCadence;
    }

    public static Short getMaxHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short maxHeartRate = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxHeartRate = NumberUtils.max(maxHeartRate, mesg.getMaxHeartRate());
        }
        return maxHeartRate;
    }

    /**
     * The negative-grade field is folded with NumberUtils.max, the same call used for the positive
     * grade below.
     */
    public static Float getMaxNegGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float maxNegGrade = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxNegGrade = NumberUtils.max(maxNegGrade, mesg.getMaxNegGrade());
        }
        return maxNegGrade;
    }

    public static Float getMaxPosGrade(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float maxPosGrade = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxPosGrade = NumberUtils.max(maxPosGrade, mesg.getMaxPosGrade());
        }
        return maxPosGrade;
    }

    public static Integer getMaxPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer maxPower = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxPower = NumberUtils.max(maxPower, mesg.getMaxPower());
        }
        return maxPower;
    }

    public static Short getMaxRunningCadence(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short maxRunningCadence = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxRunningCadence = NumberUtils.max(maxRunningCadence, mesg.getMaxRunningCadence());
        }
        return maxRunningCadence;
    }

    /**
     * The index selects the hemoglobin channel, and the fold compares only that channel across
     * messages.
     */
    public static Float getMaxSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float maxSaturatedHemoglobinPercent = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxSaturatedHemoglobinPercent = NumberUtils.max(maxSaturatedHemoglobinPercent, mesg.getMaxSaturatedHemoglobinPercent(index));
        }
        return maxSaturatedHemoglobinPercent;
    }

    public static Float getMaxSpeed(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float maxSpeed = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxSpeed = NumberUtils.max(maxSpeed, mesg.getMaxSpeed());
        }
        return maxSpeed;
    }

    /**
     * Folds Byte values but declares Number as the return type, so callers receive a boxed Byte or
     * null.
     */
    public static Number getMaxTemperature(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Byte maxTemperature = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxTemperature = NumberUtils.max(maxTemperature, mesg.getMaxTemperature());
        }
        return maxTemperature;
    }

    public static Float getMaxTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float maxTotalHemoglobinConc = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            maxTotalHemoglobinConc = NumberUtils.max(maxTotalHemoglobinConc, mesg.getMaxTotalHemoglobinConc(index));
        }
        return maxTotalHemoglobinConc;
    }

    /**
     * Mirrors the maxima: a null accumulator folded through NumberUtils.min, which leaves null for
     * an empty array.
     */
    public static Float getMinAltitude(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float minAltitude = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            minAltitude = NumberUtils.min(minAltitude, mesg.getMinAltitude());
        }
        return minAltitude;
    }

    public static Short getMinHeartRate(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Short minHeartRate = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            minHeartRate = NumberUtils.min(minHeartRate, mesg.getMinHeartRate());
        }
        return minHeartRate;
    }

    public static Float getMinSaturatedHemoglobinPercent(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float minSaturatedHemoglobinPercent = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            minSaturatedHemoglobinPercent = NumberUtils.min(minSaturatedHemoglobinPercent, mesg.getMinSaturatedHemoglobinPercent(index));
        }
        return minSaturatedHemoglobinPercent;
    }

    public static Float getMinTotalHemoglobinConc(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float minTotalHemoglobinConc = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            minTotalHemoglobinConc = NumberUtils.min(minTotalHemoglobinConc, mesg.getMinTotalHemoglobinConc(index));
        }
        return minTotalHemoglobinConc;
    }

    /**
     * Normalized power is merged as a time-weighted mean of each message's own normalized power,
     * weighted by timer seconds, not recomputed from samples.
     */
    public static Integer getNormalizedPower(Array<? extends ICruxFitPeriodMesg> mesgs) {
        if (mesgs.size() == 1)
            return mesgs.getLastNonNull().getNormalizedPower();

        double totalTimeSec = 0;
        double totalNormalizedPower = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            Integer normalizedPower = mesg.getNormalizedPower();
            Float totalTimerTime = mesg.getTotalTimerTime();
            if ((normalizedPower != null) && (totalTimerTime != null)) {
                totalNormalizedPower = totalNormalizedPower + (totalTimerTime * normalizedPower);
                totalTimeSec += totalTimerTime;
            }
        }

        if (totalTimeSec == 0)
            return null;

        return (int) (totalNormalizedPower / totalTimeSec);
    }

    /**
     * Starts at 0 and keeps the largest per-message zone count, so an empty array gives 0 and the
     * result bounds the indexes worth passing to getTimeInHrZone.
     */
    public static int getNumTimeInHrZone(Array<? extends ICruxFitPeriodMesg> mesgs) {
        int numTimeInHrZone = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            numTimeInHrZone = Math.max(numTimeInHrZone, mesg.getNumTimeInHrZone());
        }
        return numTimeInHrZone;
    }

    /**
     * Same as the heart-rate zone count: the largest power-zone count of any message, or 0 for an
     * empty array.
     */
    public static int getNumTimeInPowerZone(Array<? extends ICruxFitPeriodMesg> mesgs) {
        int numTimeInPowerZone = 0;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            numTimeInPowerZone = Math.max(numTimeInPowerZone, mesg.getNumTimeInPowerZone());
        }
        return numTimeInPowerZone;
    }

    /**
     * Adds the time for one zone index across all messages through NumberUtils.add, starting from
     * null, so an empty array returns null.
     */
    public static Float getTimeInHrZone(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float totalTimeInHrZone = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalTimeInHrZone = NumberUtils.add(totalTimeInHrZone, mesg.getTimeInHrZone(index));
        }
        return totalTimeInHrZone;
    }

    public static Float getTimeInPowerZone(Array<? extends ICruxFitPeriodMesg> mesgs, int index) {
        Float totalTimeInPowerZone = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalTimeInPowerZone = NumberUtils.add(totalTimeInPowerZone, mesg.getTimeInPowerZone(index));
        }
        return totalTimeInPowerZone;
    }

    /**
     * Ascent is summed across messages rather than maximized, and the null starting accumulator is
     * returned when the array is empty.
     */
    public static Integer getTotalAscent(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer totalAscent = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalAscent = NumberUtils.add(totalAscent, mesg.getTotalAscent());
        }
        return totalAscent;
    }

    /**
     * Accumulates an Integer while declaring Number as the return type.
     */
    public static Number getTotalCalories(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer totalCalories = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalCalories = NumberUtils.add(totalCalories, mesg.getTotalCalories());
        }
        return totalCalories;
    }

    public static Integer getTotalDescent(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Integer totalDescent = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalDescent = NumberUtils.add(totalDescent, mesg.getTotalDescent());
        }
        return totalDescent;
    }

    public static Float getTotalDistance(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Float totalDistance = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalDistance = NumberUtils.add(totalDistance, mesg.getTotalDistance());
        }
        return totalDistance;
    }

    /**
     * Work is summed in a Long accumulator.
     */
    public static Long getTotalWork(Array<? extends ICruxFitPeriodMesg> mesgs) {
        Long totalWork = null;
        for (ICruxFitPeriodMesg mesg : mesgs) {
            totalWork = NumberUtils.add(totalWork, mesg.getTotalWork());
        }
        return totalWork;
    }

    /**
     * Training stress score is taken from one session message through getLastNonNull, not added
     * across sessions.
     */
    public static Float getTrainingStressScore(Array<ICruxFitSessionMesg> mesgs) {
        return mesgs.getLastNonNull().getTrainingStressScore();
    }
}
