/*
 * Exposes only the total timer time of a FIT activity message, as a boxed Float.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT activity message. Getters that may return null return it when the field is absent or
 * invalid.
 */
public interface ICruxFitActivityMesg extends ICruxFitMesg {

    @Nullable
    Float getTotalTimerTime();
}
