package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT Wahoo id message: the Wahoo identity of the workout a FIT file holds.
 */
public interface ICruxFitWahooIdMesg extends ICruxFitMesg {

    /**
     * @return the workout type (CruxWorkoutType) the workout was recorded as, null when absent
     */
    @Nullable
    Integer getStdWorkoutType();
}
