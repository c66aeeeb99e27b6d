/*
 * Adapts a copied SDK event message to ICruxFitEventMesg, reading event, event type and timer
 * trigger as plain integers so callers can compare them with FIT codes without the SDK enums.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.EventMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.TimerTrigger;

/**
 * An event message of the FIT SDK (timer, gear change and other events) as the app's
 * ICruxFitEventMesg (a copy of it; see CruxFitSdkMesg). Event, event type and timer trigger are
 * given as raw codes; the gears are the SDK's getters (uint8z fields, null for 0), which the
 * decoder expands from the gear change data.
 */
public class CruxFitSdkEventMesg extends EventMesg implements ICruxFitEventMesg {

    public CruxFitSdkEventMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        // Returns null rather than an empty list, so callers must check first.
        return null;
    }

    @Override
    public int getTimerTriggerCode() {
        // A sub-field of the event data, given only for timer events.
        final TimerTrigger trigger = getTimerTrigger();
        // A non-timer event, or a timer event without a trigger, gives 0xFF.
        return trigger != null ? trigger.getValue() : CruxFitSdkMesg.FIT_ENUM_INVALID;
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        return CruxFitSdkMesg.toTimeMs(getTimestamp());
    }

    @Override
    public int getEventCode() {
        // Reads through enumCode, so an absent event gives 0xFF and never null.
        return CruxFitSdkMesg.enumCode(this, EventFieldNum);
    }

    @Override
    public int getEventTypeCode() {
        return CruxFitSdkMesg.enumCode(this, EventTypeFieldNum);
    }
}
