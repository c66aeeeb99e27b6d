/*
 * An immutable value holder for one stretch of a course. It carries distance, grade, target power,
 * speed and time, wind speed, wind and rolling resistance coefficients, and weight. The
 * constructor sets all of them once and the getters return them; nothing here is computed.
 */
package com.ralrevio.support.routes.model;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;

public class CourseSector {

    private final Angle mGrade;

    private final Distance mDistance;

    private final Power mTargetPower;

    private final Speed mTargetSpeed;

    private final TimePeriod mTargetTime;

    private final Speed mWindSpeed;

    /**
     * Boxed Double, so either coefficient may be null and is passed on as null.
     */
    private final Double mWindResistanceCoef;

    private final Double mRollingResistanceCoef;

    private final Weight mWeight;

    /**
     * Nothing is validated. Null arguments are stored as given.
     */
    public CourseSector(Distance distance, Angle grade, Power targetPower, Speed targetSpeed, TimePeriod targetTime, Speed windSpeed,
            Double windResistanceCoef, Double rollingResistanceCoef, Weight weight) {
        mGrade = grade;
        mTargetPower = targetPower;
        mTargetSpeed = targetSpeed;
        mTargetTime = targetTime;
        mDistance = distance;
        mWindSpeed = windSpeed;
        mWindResistanceCoef = windResistanceCoef;
        mWeight = weight;
        mRollingResistanceCoef = rollingResistanceCoef;
    }

    /**
     * mTargetPower, mTargetSpeed, mGrade and mWeight are dereferenced directly, so a null in any
     * of them throws here. Only a null wind speed is printed, as "--".
     */
    @Override
    public String toString() {
        return "CourseSector [ dist=" + mDistance + " pwr=" + mTargetPower.asWatts() + " spd=" + mTargetSpeed.asMps() + " time=" + mTargetTime + " grade="
                + mGrade.asPercent() + "% wnd=" + (mWindSpeed == null ? "--" : mWindSpeed.asMps()) + " kg=" + mWeight.asKg() + " C="
                + mWindResistanceCoef + " Rcc-" + mRollingResistanceCoef + "]";
    }

    public Distance getDistance() {
        return mDistance;
    }

    public Angle getGrade() {
        return mGrade;
    }

    public Power getTargetPower() {
        return mTargetPower;
    }

    public Speed getTargetSpeed() {
        return mTargetSpeed;
    }

    public TimePeriod getTargetTime() {
        return mTargetTime;
    }

    public Weight getWeight() {
        return mWeight;
    }

    public Double getWindResistanceCoef() {
        return mWindResistanceCoef;
    }

    public Speed getWindSpeed() {
        return mWindSpeed;
    }

    public Double getRollingResistanceCoef() {
        return mRollingResistanceCoef;
    }

}
