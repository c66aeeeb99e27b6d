/*
 * Runs a firmware check for one product on the crux engine and keeps what it found.
 * checkFirmwareUsingDeviceInfo asks the engine for a state and passes it to handleState. That
 * state either starts a download of the listing, whose completion or failure feeds a new state
 * back into handleState, or it gives an answer: the releases are then copied into shared state and
 * one of the two outcome hooks is called. The current version, release list, recommended release
 * and pending download live in one holder object, and every read or write of them locks it,
 * because download callbacks can run on another thread than the caller.
 */
package com.ralrevio.connector.firmware;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareChecker;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether a device runs the firmware recommended for it, and lists the releases it can
 * take. The check is done by the crux engine's firmware checker: given the product and the
 * device's hardware version, it names the firmware listing to download, reads the listing once
 * downloaded, and recommends a release; the device needs it if it runs an older version. The
 * outcome arrives through {@link #onFirmwareUpToDate()} or
 * {@link #onFirmwareUpdateRequired(String, String)}, on the main thread when a download was
 * needed. Without the crux engine no check can run.
 */
public class FirmwareChecker2 {

    private static final String TAG = "FirmwareChecker2";

    private final Context mContext;

    private final ProductType mProductType;

    /**
     * Holds the state shared between callers and download callbacks; every access to its fields
     * synchronizes on the single instance ML.
     */
    private static class MustLock {
        String currentVersion;
        final List<FirmwareVersion> availableVersions = new ArrayList<>();
        FirmwareVersion recommendedVersion;
        AsyncFileDownload download;
    }

    private final MustLock ML = new MustLock();

    public FirmwareChecker2(@NonNull Context context, @NonNull ProductType productType) {
        mContext = context;
        mProductType = productType;
    }

    /**
     * The device runs the recommended firmware.
     */
    protected void onFirmwareUpToDate() {
        // The default hook only logs; overriding it replaces this with real handling of the
        // outcome.
        Log.i(TAG, "onFirmwareUpToDate", mProductType);
    }

    /**
     * The device runs older firmware than the recommended one.
     */
    protected void onFirmwareUpdateRequired(String fromVersion, String toVersion) {
        Log.i(TAG, "onFirmwareUpdateRequired", mProductType, fromVersion, toVersion);
    }

    /**
     * Starts a check for a device that reports these versions.
     *
     * @return true if the check started (or finished at once).
     */
    public boolean checkFirmwareUsingDeviceInfo(@NonNull String firmwareVersion, int hardwareVersion) {
        // The version is stored before the engine check because handleState may run later from a
        // download callback and compares against it; it stays set even when this method returns
        // false.
        synchronized (ML) {
            ML.currentVersion = firmwareVersion;
        }

        if (!CruxObject.checkLoadCrux()) {
            Log.w(TAG, "checkFirmwareUsingDeviceInfo crux not loaded, no check", mProductType);
            return false;
        }

        // A new engine checker is made for every check and captured by that check's download
        // callbacks, so each check keeps its state in its own checker.
        final CruxSensorFirmwareChecker checker = CruxSensorFirmwareChecker.createWrapper(0);
        // The engine sees only the product's enum name and the hardware version; the state it
        // returns decides whether a listing download must come first.
        final int state = checker.checkFirmwareUsingHardwareVersion(mProductType.name(), hardwareVersion);
        return handleState(checker, state);
    }

    /**
     * @return the releases found by the last check; empty before a check completed.
     */
    @NonNull
    public List<FirmwareVersion> getAvailableVersions() {
        synchronized (ML) {
            // A copy is returned so the caller can keep and iterate it without the lock while a
            // later check replaces the list.
            return new ArrayList<>(ML.availableVersions);
        }
    }

    /**
     * @return the release with that version, or null if none.
     */
    @Nullable
    public FirmwareVersion getFirmwareVersion(String version) {
        synchronized (ML) {
            for (FirmwareVersion firmwareVersion : ML.availableVersions) {
                // getVersion is never null, so a null argument matches nothing and the method
                // returns null.
                if (firmwareVersion.getVersion().equals(version)) {
                    return firmwareVersion;
                }
            }
            return null;
        }
    }

    /**
     * @return the recommended release, or null if not known.
     */
    @Nullable
    public FirmwareVersion getRecommendedVersion() {
        synchronized (ML) {
            return ML.recommendedVersion;
        }
    }

    /**
     * @return the recommended release's version, or null if not known.
     */
    @Nullable
    public String getRecommendedVersionName() {
        final FirmwareVersion recommended = getRecommendedVersion();
        return recommended != null ? recommended.getVersion() : null;
    }

    private boolean handleState(final CruxSensorFirmwareChecker checker, int state) {
        Log.v(TAG, "handleState", mProductType, state);
        // CHECKING means the engine needs its listing; the download callbacks call handleState
        // again with the engine's next state, so one check can pass through here more than once.
        switch (state) {
            case CruxSensorFirmwareCheckerState.CHECKING:
                return startListingDownload(checker);

            case CruxSensorFirmwareCheckerState.UP_TO_DATE:
            case CruxSensorFirmwareCheckerState.UPGRADE_REQUIRED: {
                // The list and the recommendation are stored before the comparison, so
                // getRecommendedVersionName and the hooks see this check's results.
                readVersions(checker);
                final String from;
                synchronized (ML) {
                    from = ML.currentVersion;
                }
                // The engine is given the product and hardware, never the device's version: the
                // device needs the recommended release only if it runs an older one
                final String to = getRecommendedVersionName();
                // When nothing was recommended, 'to' is null, isOlder returns false and the device
                // is reported up to date, whichever of the two states the engine gave.
                if (isOlder(from, to)) {
                    onFirmwareUpdateRequired(from, to);
                } else {
                    onFirmwareUpToDate();
                }
                return true;
            }

            default:
                // Any other state ends the check with false and calls neither hook; when this runs
                // from a download callback, that return value is dropped.
                Log.e(TAG, "handleState check failed", mProductType, state);
                return false;
        }
    }

    /**
     * @return true if both versions read as numbers ({@link Convert#versionStrToInt}, so a
     *         product's versions have the same number of parts) and the first is the lower
     */
    public static boolean isOlder(@Nullable String version, @Nullable String than) {
        final Integer v = Convert.versionStrToInt(version);
        final Integer t = Convert.versionStrToInt(than);
        // A null version, or one that does not convert, gives false instead of throwing, so
        // handleState then reports the device up to date.
        return v != null && t != null && v < t;
    }

    private boolean startListingDownload(final CruxSensorFirmwareChecker checker) {
        final String url = checker.getUrl();
        // Without a listing address nothing can be fetched, so the check fails at once and no
        // download is recorded.
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "startListingDownload no url", mProductType);
            return false;
        }

        // One cache file per product: a later check of the same product overwrites its listing,
        // while other products keep theirs.
        final File file = new File(mContext.getCacheDir(), "firmware_" + mProductType.name() + ".json");
        final AsyncFileDownload download = new AsyncFileDownload(url, file, mContext, new AsyncFileDownload.Observer() {
            @Override
            public void onDownloadProgressChanged(AsyncFileDownload download, int percent) {
            }

            @Override
            public void onDownloadComplete(AsyncFileDownload download, File file) {
                synchronized (ML) {
                    // The finished download is dropped from the shared state before the engine
                    // gets its file, so a download started again from handleState finds no running
                    // one to cancel.
                    ML.download = null;
                }
                // The engine reads the downloaded listing from its path and returns the next
                // state, which goes through the same switch as the first one.
                handleState(checker, checker.handleDownloadComplete(file.getAbsolutePath(), null));
            }

            @Override
            public void onDownloadFailed(AsyncFileDownload download, AsyncDownload.AsyncDownloadError error) {
                Log.e(TAG, "listing download failed", mProductType, error);
                synchronized (ML) {
                    ML.download = null;
                }
                // The engine is told of the failure, and the state it returns is handled like any
                // other; outside the known states this only logs.
                handleState(checker, checker.handleDownloadFailed());
            }
        });

        synchronized (ML) {
            // A listing download still running for this checker is cancelled and replaced, so at
            // most one is tracked at a time.
            if (ML.download != null) {
                ML.download.cancel();
            }
            ML.download = download;
        }
        // The result tells only whether the download began; its outcome arrives later through the
        // observer.
        return download.begin().success();
    }

    private void readVersions(CruxSensorFirmwareChecker checker) {
        final List<FirmwareVersion> versions = new ArrayList<>();
        // Releases are read by index from the engine, and each borrowed native instance is wrapped
        // and turned into a FirmwareVersion straight away.
        final int count = checker.getAvailableVersionsCount();
        for (int i = 0; i < count; i++) {
            versions.add(toFirmwareVersion(
                    CruxSensorFirmwareVersion.createWrapperFromBorrowedInstance(checker.getAvailableVersion(i))));
        }

        FirmwareVersion recommended = null;
        final long recommendedInstance = checker.getRecommendedVersion();
        // An instance of 0 means the engine recommends nothing, and the recommendation is then
        // stored as null.
        if (recommendedInstance != 0) {
            final String recommendedName = CruxSensorFirmwareVersion
                    .createWrapperFromBorrowedInstance(recommendedInstance).getVersionName();
            // The recommendation is matched by version name against the list just built, so it is
            // one of the listed objects; if its name is not listed it stays null.
            for (FirmwareVersion version : versions) {
                if (version.getVersion().equals(recommendedName)) {
                    recommended = version;
                    break;
                }
            }
        }

        // Both are replaced under one lock, so a reader never pairs the list of one check with the
        // recommendation of another.
        synchronized (ML) {
            ML.availableVersions.clear();
            ML.availableVersions.addAll(versions);
            ML.recommendedVersion = recommended;
        }
    }

    private static FirmwareVersion toFirmwareVersion(CruxSensorFirmwareVersion v) {
        return new FirmwareVersion(v.getName(), v.getVersionName(), v.getComment(), v.cloneDownloadUrl(),
                v.getVersionCode(), v.getPassword(), v.isCurrentVersion(), v.isBetaVersion());
    }

    @Override
    public String toString() {
        return "FirmwareChecker2 [" + mProductType + "]";
    }
}
