/*
 * Adapts a copied SDK record to ICruxFitRecordMesg and carries an active flag that the SDK record
 * does not have. The flag is fixed at construction. It comes either from the message class, where
 * a PausedRecordMesg is inactive, or from the caller, as CruxFitParser does from the timer events
 * read so far.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Mesg;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.RecordMesg;

/**
 * A record message of the FIT SDK (one sample of an activity or one point of a course) as the
 * app's ICruxFitRecordMesg (a copy of it; see CruxFitSdkMesg); a paused record (PausedRecordMesg)
 * too, keeping its own message number. Altitude and speed are the enhanced fields where the record
 * has them (a 32-bit field the decoder also fills from the plain one); the other values are the
 * SDK's getters.
 */
public class CruxFitSdkRecordMesg extends RecordMesg implements ICruxFitRecordMesg {

    private final boolean mActive;

    /**
     * A record taken while the timer ran; a paused record is not active.
     */
    public CruxFitSdkRecordMesg(@NonNull RecordMesg mesg) {
        // An ordinary RecordMesg gives active true, and a PausedRecordMesg gives false.
        this(mesg, !(mesg instanceof PausedRecordMesg));
    }

    /**
     * @param active whether the timer ran when the record was taken
     */
    public CruxFitSdkRecordMesg(@NonNull Mesg mesg, boolean active) {
        super(mesg);
        mActive = active;
    }

    @Override
    public void clearDeveloperFields() {
        // Strips the developer fields from this copy so it is written without them.
        CruxFitSdkMesg.clearDeveloperFields(this);
    }

    /**
     * @return the time in ms since 1970, 0 when the record has none
     */
    @Override
    public long getTimeMs() {
        final Long timeMs = CruxFitSdkMesg.toTimeMs(getTimestamp());
        // A missing or invalid timestamp becomes 0, not null, which is how onLocation can receive
        // a t_ms of 0.
        return timeMs != null ? timeMs : 0L;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Nullable
    @Override
    public Float getAltitude() {
        final Float enhanced = getEnhancedAltitude();
        return enhanced != null ? enhanced : super.getAltitude();
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        return null;
    }

    @Nullable
    @Override
    public Float getSpeed() {
        final Float enhanced = getEnhancedSpeed();
        return enhanced != null ? enhanced : super.getSpeed();
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the positions as raw semicircles and marks inactive records as paused.
        return "RecordMesg [" + getTimeMs() + " " + getPositionLat() + "," + getPositionLong()
                + (mActive ? "" : " paused") + "]";
    }
}
