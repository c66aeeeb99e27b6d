/*
 * Looks up the contacts display name for a phone number and returns it, or null when no contact
 * matches, the query returns no cursor, or an exception is thrown.
 */
package com.ralrevio.support.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

public class ContactsHelper {

    private static final String TAG = "ContactsHelper";

    @Nullable
    public static String getContactName(@NonNull Context context, @NonNull String phoneNumber) {
        String contactName = null;

        try {
            ContentResolver cr = context.getContentResolver();
            // The number is URI-encoded so characters such as '+' or '#' stay inside one path
            // segment of the PhoneLookup filter URI.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null,
                    null);

            if (cursor == null) {
                Log.e(TAG, "getContactName cursor null", uri);
                return null;
            }

            // Only the first row is read, so if several contacts share the number the name comes
            // from whichever row the provider returns first.
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                Log.i(TAG, "getContactName OK", uri);
            } else {
                Log.i(TAG, "getContactName NOT FOUND", uri);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getContactName Exception", phoneNumber, e);
            e.printStackTrace();
        }

        return contactName;
    }

}
