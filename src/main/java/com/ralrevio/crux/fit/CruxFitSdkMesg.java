/*
 * Holds the shared helpers of the SDK adapters and also serves as the adapter for message kinds
 * that have no class of their own. Adapters call toTimeMs for their timestamp getters and enumCode
 * for their raw enum codes, so absent values come out the same way in every adapter.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DateTime;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.Fit;
import com.garmin.fit.Mesg;

import java.util.Iterator;

/**
 * A message of the FIT SDK (com.garmin.fit) as the app's ICruxFitMesg. The SDK's message classes
 * can't implement the crux interfaces, so each kind the app reads has an adapter
 * (CruxFitSdkRecordMesg, CruxFitSdkLapMesg...): a copy of the SDK message, as a subclass of its SDK
 * class, that implements the crux interface. It stays that SDK message, so FIT encoders write it
 * and casts to Mesg or to its SDK class keep working. The interfaces' getters are the SDK's own
 * where their names and types agree (they apply the FIT scale and offset, and give null for a
 * field that is absent or holds the invalid value of its base type); the adapters add FIT
 * timestamps (seconds since 1989-12-31 UTC) as ms since 1970 and enum fields as their raw codes,
 * the FIT invalid 0xFF when absent, as the native-backed messages give them. A message of any
 * other kind is copied into this class.
 * <p>
 * Developer fields stay on the SDK message (getDeveloperFields(), which StdFitDevFields reads);
 * like the native-backed messages, the adapters give none in the crux form.
 */
public class CruxFitSdkMesg extends Mesg implements ICruxFitMesg {

    /**
     * FIT invalid value of enum fields.
     */
    static final int FIT_ENUM_INVALID = 0xFF;

    public CruxFitSdkMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    /**
     * Drops the developer fields of an SDK message, so that it is written without them.
     */
    public static void clearDeveloperFields(@NonNull Mesg mesg) {
        // Removes entries through the iterator of the message's own developer field list, so the
        // message is changed in place; a message without developer fields is left as it is.
        final Iterator<DeveloperField> it = mesg.getDeveloperFields().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * @return the time in ms since 1970, null for an absent or invalid timestamp
     */
    @Nullable
    static Long toTimeMs(@Nullable DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // The range check and the conversion are left to CruxFitValid, which decides what counts
        // as invalid.
        return CruxFitValid.validTimestampToTimeMs(dateTime.getTimestamp());
    }

    /**
     * @return the raw code of an enum field of the message, FIT_ENUM_INVALID when absent
     */
    static int enumCode(@NonNull Mesg mesg, int fieldNum) {
        // Reads value index 0 of the main field and ignores sub-fields; since the short is widened
        // to int, only the null check tells an absent field apart.
        final Short code = mesg.getFieldShortValue(fieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        return code != null ? code : FIT_ENUM_INVALID;
    }
}
