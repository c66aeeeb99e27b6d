/*
 * Maps the two upload states to their stored string keys. Each constant's key is fixed when it is
 * constructed, and getKey returns it for writing.
 */
package com.ralrevio.support.share;

import androidx.annotation.NonNull;

/**
 * Whether a workout has been uploaded to a share site. The key is the value stored in the upload
 * records and exchanged with the cloud ("state" of a workout upload).
 */
public enum ShareSiteUploadState {

    UPLOADED("uploaded"),

    NOT_UPLOADED("not_uploaded");

    @NonNull
    private final String mKey;

    ShareSiteUploadState(@NonNull String key) {
        mKey = key;
    }

    @NonNull
    public String getKey() {
        return mKey;
    }
}
