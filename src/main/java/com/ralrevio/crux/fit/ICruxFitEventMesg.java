/*
 * Reads the event, event type and timer trigger as plain int codes, the gear fields as nullable
 * shorts, the time in ms, and any developer fields.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT event message (timer, gear change and other events). Getters that may return null return
 * it when the field is absent or invalid.
 */
public interface ICruxFitEventMesg extends ICruxFitMesg {

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    int getTimerTriggerCode();

    /**
     * Unlike the gear getters, this one carries no nullability annotation.
     */
    Long getTimeMs();

    int getEventCode();

    int getEventTypeCode();

    @Nullable
    Short getFrontGearNum();

    @Nullable
    Short getFrontGear();

    @Nullable
    Short getRearGearNum();

    @Nullable
    Short getRearGear();
}
