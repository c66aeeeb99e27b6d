package com.ralrevio.crux.fit;

/**
 * A decoded FIT message, whichever its kind. Workouts keep these to write them back into the FIT
 * files they build.
 */
public interface ICruxFitMesg {
}
