/*
 * Describes one firmware release and derives from it where to fetch each of its files and where to
 * keep them on the device. The nested enum supplies the extension that both getDownloadUrl and
 * getDownloadFile append, so a release's URL and its local file for one type end the same way.
 */
package com.ralrevio.connector.firmware;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * A firmware release for a product, as listed by the firmware checker: its version, whether it is
 * the current public release or a beta, a comment, where to download it, and the password a user
 * must give to install it (null for none). Immutable.
 */
public class FirmwareVersion {

    /**
     * The files a release is published as.
     */
    public enum FirmwareFileType {
        /** Firmware package for devices with A/B slots. */
        WFFIRMWARE(".wffirmware"),
        /** Plain binary image. */
        BIN(".bin");

        private final String extension;

        FirmwareFileType(String extension) {
            this.extension = extension;
        }

        /**
         * @return the file name extension, with its dot.
         */
        public String getExtension() {
            return extension;
        }
    }

    /**
     * Downloads go into this subfolder of the app's files folder rather than the cache folder.
     */
    private static final String FOLDER = "firmware";

    private final String mName;
    private final String mVersion;
    private final String mComment;
    private final String mDownloadUrl;
    /**
     * Part of the local file name, so two builds that share a version name get different files.
     */
    private final long mVersionCode;
    private final String mPassword;
    private final boolean mCurrent;
    private final boolean mBeta;

    /**
     * @param name        the product the release is for
     * @param version     the version, e.g. "1.2.3"
     * @param downloadUrl where the release's files are, without the file type's extension
     * @param password    the password to install it, null for none
     */
    public FirmwareVersion(@NonNull String name, @NonNull String version, @Nullable String comment,
                           @NonNull String downloadUrl, long versionCode, @Nullable String password,
                           boolean current, boolean beta) {
        mName = name;
        mVersion = version;
        mComment = comment;
        mDownloadUrl = downloadUrl;
        mVersionCode = versionCode;
        mPassword = password;
        mCurrent = current;
        mBeta = beta;
    }

    @NonNull
    public String getVersion() {
        return mVersion;
    }

    @Nullable
    public String getComment() {
        return mComment;
    }

    /**
     * @return the password a user must give to install this release, or null if none.
     */
    @Nullable
    public String getPassword() {
        return mPassword;
    }

    public boolean isCurrentVersion() {
        return mCurrent;
    }

    public boolean isBetaVersion() {
        return mBeta;
    }

    /**
     * @return where to download the release's file of that type: the download URL with the
     *         type's extension, unless the URL already ends with it.
     */
    @NonNull
    public String getDownloadUrl(@NonNull FirmwareFileType type) {
        // For example, for BIN a URL ending in fw_1_2 becomes fw_1_2.bin, while one already ending
        // in .bin is returned as it is.
        if (mDownloadUrl.endsWith(type.getExtension())) {
            return mDownloadUrl;
        }
        return mDownloadUrl + type.getExtension();
    }

    /**
     * @return where the release's file of that type is kept once downloaded, in the app's files
     *         folder; it exists only after a complete download.
     */
    @NonNull
    public File getDownloadFile(@NonNull Context context, @NonNull FirmwareFileType type) {
        // Only a path is built here; neither the folder nor the file is created.
        final File folder = new File(context.getFilesDir(), FOLDER);
        // Characters other than letters, digits, dot, underscore and hyphen become underscores,
        // e.g. name "Sensor X", version "1.2.3" and code 42 give Sensor_X_1.2.3_42.
        final String fileName = (mName + "_" + mVersion + "_" + mVersionCode).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(folder, fileName + type.getExtension());
    }

    @Override
    public String toString() {
        return "FirmwareVersion [" + mName + " " + mVersion + (mCurrent ? " current" : "") + (mBeta ? " beta" : "") + "]";
    }
}
