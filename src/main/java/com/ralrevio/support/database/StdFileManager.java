/*
 * Maps each kind of app data to a folder or file under the app's internal files directory, a
 * shared tmp folder, or the device's first external folder, creating folders on demand through
 * checkInitFolder. Most getters join a fixed relative name onto a parent via getInternalFolder or
 * getTmpFolder, and many return null when the files directory is absent or folder creation fails.
 * After all managers start, onAllStarted runs a background task that deletes aged files folder by
 * folder, then moves leftover log files from the tmp log folders into the ready ones. Session FIT
 * files are looked up in the splits folder, or produced there by splitting the workout file first.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.crux.fit.CruxFitSessionSplitter;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Filesystem
 */
public class StdFileManager extends StdManager {

    private static final String TAG = "StdFileManager";

    @NonNull
    public File get247FitFolderUser(@Nullable CloudId orphanCloudId) {
        String folderName = "_247FitUser/";
        // A cloud id gives '_247FitUser/<serverType>-<userCloudId>', and null gives
        // '_247FitUser/orphans'; the slash makes checkInitFolder create both levels through
        // mkdirs.
        if (orphanCloudId != null) {
            folderName += orphanCloudId.getCloudServerType() + "-" + orphanCloudId.getUserCloudId();
        } else {
            folderName += "orphans";
        }
        return getInternalFolder(folderName);
    }

    @Nullable
    public File getAppCenterCrashFile() {
        File appCenterCrashFolder = getAppCenterCrashFolder();
        // Each call prefixes the current time to the second, so reports written in different
        // seconds get distinct names while two in the same second share one.
        String filename = getTimeStampedFilename("crash_report.txt");
        return new File(appCenterCrashFolder, filename);
    }

    @NonNull
    public File getAppCenterCrashFolder() {
        return getInternalFolder("crash_app_center");
    }

    @NonNull
    public File getAvatarFolder() {
        return getInternalFolder("avatar");
    }

    @NonNull
    public File getBackupFitFolder() {
        return getInternalFolder("fitbackup");
    }

    @Nullable
    public File getExternalFile(@NonNull String filename) {
        File externalFolder = getExternalFolder();
        // Only builds the path; neither the file nor a missing folder is created here.
        return externalFolder == null ? null : new File(externalFolder, filename);
    }

    /**
     * @return the first devices external folder.
     */
    @Nullable
    public File getExternalFolder() {
        return FileHelper.getExternalFolder(getContext(), null);
    }

    /**
     * @param create true if the folder should be created if it does not exist.
     * @return the named folder in the first devices external folder.
     */
    @Nullable
    public File getExternalFolder(@NonNull String folderName, boolean create) {
        File externalFolder = getExternalFolder();
        // With create false this returns null when the folder is missing instead of making it.
        return externalFolder == null ? null : checkInitFolder(externalFolder, folderName, create);
    }

    @NonNull
    public File getFitDeltasFolder() {
        return getInternalFolder("fitdeltas");
    }

    /**
     * @return path of folder where .fit files are saved
     */
    @NonNull
    public File getFitFolder() {
        return getInternalFolder("fit");
    }

    /**
     * @return the fit folder for splits, a temp folder which we can automatically delete
     */
    @NonNull
    public File getFitSplitsFolder() {
        // Sits under the tmp folder, which onDeleteOldFiles prunes with a two-day maximum age.
        return getTmpFolder("fit/splits");
    }

    /**
     * @param filename    the filename of the file to get.
     * @param timeStamped if true the files name will be prefixed with the current time.
     * @return the filename in the devices internal folder.
     */
    @Nullable
    public File getInternalFile(@NonNull String filename, boolean timeStamped) {
        File filesDir = getContext().getFilesDir();
        // Returning null here keeps a missing files directory from turning into a path relative to
        // the working directory.
        if (filesDir == null) {
            return null;
        }

        if (timeStamped) {
            // The name gains a yyyyMMdd_HHmmss_ prefix, e.g. 'log.txt' becomes '<8-digit
            // date>_<6-digit time>_log.txt'.
            filename = getTimeStampedFilename(filename);
        }

        return new File(filesDir, filename);
    }

    @Nullable
    public File getInternalFolder(@NonNull String folderName) {
        File filesDir = getContext().getFilesDir();
        if (filesDir == null) {
            return null;
        }
        // Creation is always requested, so a non-null result is an existing directory; a failed
        // mkdirs gives null.
        return checkInitFolder(filesDir, folderName, true);
    }

    /**
     * Same lookup as the instance method, for callers that hold a Context but no manager instance.
     */
    @Nullable
    public static File getInternalFolder(@NonNull Context context, @NonNull String folderName){
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return null;
        }
        return checkInitFolder(filesDir, folderName, true);
    }

    @NonNull
    public File getKickrBikeProfileEventsFolder() {
        return getInternalFolder("StdKickrBikeProfileEventSyncManager");
    }

    @Nullable
    public File getLogFile(@NonNull String filename, boolean timeStamped) {
        // Uses the 'logs/tmp' child, so new log files start there and are moved to 'logs/ready' by
        // the startup task.
        File folder = getLogFolder(false);
        if (folder == null) {
            return null;
        }

        if (timeStamped) {
            filename = getTimeStampedFilename(filename);
        }

        return new File(folder, filename);
    }

    @Nullable
    public File getLogFolder(@Nullable Boolean ready) {
        String folderName;
        // Null selects the parent 'logs' folder, which onDeleteOldFiles uses; true and false
        // select its ready and tmp children.
        if (ready == null) {
            folderName = "logs";
        } else {
            folderName = ready ? "logs/ready" : "logs/tmp";
        }
        // When the cfg_BoltappLogToSd marker exists at the SD root, logs go under the external
        // folder; that branch builds the path without creating the folder and gives null when no
        // external folder exists.
        if (isSdCfgFileExists("cfg_BoltappLogToSd")) {
            return getExternalFile(folderName);
        } else {
            return getInternalFolder(folderName);
        }
    }

    /**
     * @return the path of the folder where crash dump files are saved, or null if the folder could not be created.
     */
    @NonNull
    public File getLogUploadCrashFolder() {
        return getInternalFolder("crash");
    }

    @Nullable
    public final File getMapPackFile(@Nullable Integer mapPackId) {
        File mapsFolder = getMapsFolder();
        // Logs and returns null when the maps folder cannot be created.
        if (mapsFolder == null) {
            Log.e(TAG, "getMapPackFile FS error");
            return null;
        }

        // Example: pack 42 gives 'maps/42/mappack-gzip.json', while a null id gives
        // 'maps/mappack-gzip.json'; the pack subfolder is not created here.
        if (mapPackId != null) {
            File packFolder = new File(mapsFolder, String.valueOf(mapPackId));

            return new File(packFolder, getMapPackDataFileName());
        } else {
            return new File(mapsFolder, getMapPackDataFileName());
        }
    }

    @NonNull
    public File getMapsFolder() {
        return getInternalFolder("maps");
    }

    @Nullable
    public File getPlanFile(@NonNull CruxPlanId cpId) {
        // The plan lives at 'plans/<providerType>/<providerId>.plan', e.g. 'plans/3/abc.plan'.
        return getPlanFile(cpId.getCruxPlanProviderType(), getPlanFilename(cpId));
    }

    public boolean isPlanFileOk(@NonNull CruxBoltPlan boltPlan) {
        File file = getPlanFile(boltPlan.getCruxPlanId());
        // True only when the path exists as a regular file; an unavailable folder or a directory
        // at that path gives false.
        return file != null && file.isFile();
    }

    @Nullable
    public File getPlanFile(int cruxPlanProviderType, @NonNull String onboardPlanId) {
        File folder = getPlansFolder(cruxPlanProviderType);
        return folder == null ? null : new File(folder, onboardPlanId);
    }

    @NonNull
    public String getPlanFilename(@NonNull CruxPlanId cpId) {
        return cpId.getProviderId() + ".plan";
    }

    @Nullable
    public File getPlansFolder(int cruxPlanProviderType) {
        File baseFolder = getPlansBaseFolder();
        // Concatenating with "" turns the provider type into the folder name, which is created if
        // missing.
        return baseFolder == null ? null : checkInitFolder(baseFolder, cruxPlanProviderType + "", true);
    }

    @NonNull
    public File getPlansBaseFolder() {
        return getInternalFolder("plans");
    }

    @Nullable
    public File getRouteFile(@NonNull CruxRouteId routeId) {
        File routesFolder = getRoutesFolder();
        // The static overload also creates the provider subfolder for the route.
        return (routesFolder == null) ? null : getRouteFile(routesFolder, routeId);
    }

    @NonNull
    public File getRoutesFolder() {
        return getInternalFolder("routes");
    }

    @NonNull
    public File getSensorLogFolder(@Nullable Boolean ready) {
        String folderName;
        // Same null/ready/tmp scheme as getLogFolder, but always under the internal files
        // directory.
        if (ready == null) {
            folderName = "logs-sensors";
        } else {
            folderName = ready ? "logs-sensors/ready" : "logs-sensors/tmp";
        }
        return getInternalFolder(folderName);
    }

    @Nullable
    public File getSessionFile(@NonNull String filename, @NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        File fitSplitsFolder = getFitSplitsFolder();
        if (fitSplitsFolder == null) {
            Log.e(TAG, "getSessionFile FS error");
            return null;
        }

        // An existing split file is returned first, so the workout is only split again when no
        // matching file is present.
        File found = getSessionFile(fitSplitsFolder, stdWorkoutId, sessionIndex);
        if (found != null) {
            return found;
        }

        // Splits the FIT file named by filename into the splits folder and searches again; a
        // failed split or no file for that session gives null.
        CruxFitSessionSplitter splitter = new CruxFitSessionSplitter(filename, fitSplitsFolder.getPath());
        if (splitter.splitFile()) {
            found = getSessionFile(fitSplitsFolder, stdWorkoutId, sessionIndex);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @NonNull
    public File getSpindownResultsFolder() {
        return getInternalFolder("StdCloudSpindownResultsSyncManager");
    }

    /**
     * @return the thumbnails folder where TMP rectangle thumbnails are saved
     * that should be automatically cleaned up as they can be easily re-fetched.
     */
    @NonNull
    public File getThumbnailsRectFolder() {
        return getThumbnailsRectFolder(false);
    }

    /**
     * @return the thumbnails folder where TMP rectangle thumbnails are saved
     * that should be automatically cleaned up as they can be easily re-fetched.
     */
    @NonNull
    public File getThumbnailsRectFolder(boolean dark) {
        // The dark folder is nested inside the light one, both under tmp.
        return dark ? getTmpFolder("thumbnails/rect/dark") : getTmpFolder("thumbnails/rect");
    }

    /**
     * @return the thumbnails folder where square thumbnails are saved
     * that should be automatically cleaned up as they can be easily re-fetched.
     */
    @NonNull
    public File getThumbnailsSquareFolder() {
        return getThumbnailsSquareFolder(false);
    }

    /**
     * @return the thumbnails folder where square thumbnails are saved
     * that should be automatically cleaned up as they can be easily re-fetched.
     */
    @NonNull
    public File getThumbnailsSquareFolder(boolean dark) {
        return dark ? getTmpFolder("thumbnails/square/dark") : getTmpFolder("thumbnails/square");
    }

    @Nullable
    public File getTmpFile(@Nullable String subFolderName, @NonNull String filename) {
        // A null subfolder name uses the tmp folder itself.
        File tmpFolder = (subFolderName == null) ? getTmpFolder() : getTmpFolder(subFolderName);
        return (tmpFolder == null) ? null : new File(tmpFolder, filename);
    }

    @Nullable
    public File getTmpFile(@NonNull String filename) {
        // The boolean argument resolves to the timestamp overload, not the (subfolder, filename)
        // one.
        return getTmpFile(filename, false);
    }

    @Nullable
    public File getTmpFile(@NonNull String filename, boolean timeStamped) {
        File tmpFolder = getTmpFolder();
        if (tmpFolder == null) {
            return null;
        }

        if (timeStamped) {
            filename = getTimeStampedFilename(filename);
        }

        return new File(tmpFolder, filename);
    }

    @NonNull
    public File getTmpFolder() {
        return getInternalFolder("tmp");
    }

    @Nullable
    public File getTmpFolder(@NonNull String folderName) {
        File tmpFolder = getTmpFolder();
        if (tmpFolder == null) {
            return null;
        }
        return checkInitFolder(tmpFolder, folderName, true);
    }

    /**
     * Returns true only when the workout has a FIT file in the fit folder and its backup, queried
     * in the fitbackup folder, exists as a regular file; any unavailable folder or missing file
     * gives false.
     */
    public boolean hasFitWorkoutBackup(@NonNull StdWorkoutId stdWorkoutId) {
        File fitFolder = getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "hasFitWorkoutBackup no fitFolder");
            return false;
        }

        File backupFitFolder = getBackupFitFolder();
        if (backupFitFolder == null) {
            Log.e(TAG, "hasFitWorkoutBackup no backupFolder");
            return false;
        }

        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "hasFitWorkoutBackup no stdFitFile", stdWorkoutId);
            return false;
        }

        StdFitFile localBackupFile = stdFitFile.queryBackupFile(backupFitFolder);
        if (localBackupFile == null || !localBackupFile.getFile().isFile()) {
            return false;
        }

        return true;
    }


    // Lifecycle

    @Override
    public void onAllStarted() {
        // Maintenance waits until every manager has started and then runs on a background task.
        performStartupFileMaintenance();
    }

    /**
     * Replaces the ${PLANS} token with the path of the plans base folder.
     */
    @NonNull
    public String fixSpecialFolderTokens(@NonNull String fileOrFolder) {
        // Example: '${PLANS}/3/x.plan' becomes '<filesDir>/plans/3/x.plan'; every occurrence is
        // replaced, and if the plans folder is unavailable the token stays and an error is logged.
        String PLANS_TOKEN = "${PLANS}";
        if (fileOrFolder.contains(PLANS_TOKEN)) {
            File plansBaseFolder = getPlansBaseFolder();
            if (plansBaseFolder != null) {
                fileOrFolder = fileOrFolder.replace(PLANS_TOKEN, plansBaseFolder.getPath());
            } else {
                Log.e(TAG, "fixSpecialFolderTokens no plansBaseFolder");
            }

        }


        return fileOrFolder;
    }

    // Overridden

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Called on background thread after all managers have been started.
     */
    protected void onDeleteOldFiles() {
        // Deleting folders is disk I/O, so this must run on a worker thread.
        ThreadChecker.assertWorker();

        File fitDeltasFolder = getFitDeltasFolder();
        // The fit deltas folder is removed on every startup regardless of age; the next
        // getFitDeltasFolder call recreates it.
        FileHelper.deleteFolder(fitDeltasFolder);

        // Null selects the parent log folders rather than a ready or tmp child.
        TimePeriod maxAge1 = TimePeriod.fromDays(2);
        FileHelper.deleteOldFiles(getLogFolder(null), maxAge1);
        FileHelper.deleteOldFiles(getTmpFolder(), maxAge1);
        FileHelper.deleteOldFiles(getSensorLogFolder(null), maxAge1);

        // Crash reports are kept seven days and FIT backups thirty.
        TimePeriod maxAge2 = TimePeriod.fromDays(7);
        FileHelper.deleteOldFiles(getAppCenterCrashFolder(), maxAge2);
        FileHelper.deleteOldFiles(getLogUploadCrashFolder(), maxAge2);

        TimePeriod maxAge3 = TimePeriod.fromDays(30);
        FileHelper.deleteOldFiles(getBackupFitFolder(), maxAge3);
    }

    // Internal

    @Nullable
    private File getSessionFile(@NonNull File splitsFolder, @NonNull final StdWorkoutId stdWorkoutId, int sessionIndex) {
        List<File> files = FileHelper.listFiles(splitsFolder, new FileFilter() {
            @Override public boolean accept(File pathname) {
                // This matches "<appToken>-<workoutNum>" not followed by another digit. The first
                // listed file that also has the wanted index suffix is returned.
                String name = pathname.getName();
                String key = stdWorkoutId.getAppToken() + "-" + stdWorkoutId.getWorkoutNum();
                int idx = name.indexOf(key);
                while (idx >= 0) {
                    // Example: key 'ab-12' matches 'x_ab-12_001.fit' and a name ending in 'ab-12',
                    // but not 'ab-123_001.fit'; on a digit the loop retries at later occurrences
                    // of the key.
                    int end = idx + key.length();
                    if (end >= name.length() || !Character.isDigit(name.charAt(end))) {
                        return true;
                    }
                    idx = name.indexOf(key, idx + 1);
                }
                return false;
            }
        });

        // Example: index 1 gives '001', so a name must end with '001.fit'; indices above 999 give
        // more digits and -1 gives '-01'.
        String sessionIndexStr = String.format(LocaleUtils.US, "%03d", sessionIndex);

        for (File file : files) {
            if (file.getName().endsWith(sessionIndexStr + ".fit")) {
                return file;
            }
        }

        return null;
    }

    private void performStartupFileMaintenance() {
        // Old files are deleted before leftovers in tmp are moved to ready, so the moves only
        // handle what survived deletion.
        new AsyncTaskV2<Void, Void, Void>(TAG, "performStartupFileMaintenance") {

            @Override
            public Void onBackground(Void[] params) {
                // Delete old files
                onDeleteOldFiles();

                // Move any old log files from tmp to ready
                moveAllFiles(getLogFolder(false), getLogFolder(true), "APP");
                moveAllFiles(getSensorLogFolder(false), getSensorLogFolder(true), "SENSOR");

                return null;
            }

        }.start(new Void[]{});
    }


    // Singleton

    private static StdFileManager sInstance;

    public StdFileManager(@NonNull Context context) {
        super(context);
        // The cfg_NetRequest_Log marker is read once at construction, so adding or removing it
        // takes effect only when the manager is next built.
        NetRequest.enableLog(isSdCfgFileExists("cfg_NetRequest_Log"));
    }

    @NonNull
    public static synchronized StdFileManager get() {
        // Synchronized so concurrent first calls store a single instance from StdApp.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdFileManager.class);
        }
        return sInstance;
    }

    @Nullable
    public static Uri getFileProviderContentUriForFile(@NonNull Context context, @Nullable File file) {
        if (file == null) {
            return null;
        }
        try {
            // The authority '<packageName>.fileprovider' must match a FileProvider declared in the
            // manifest; a file outside its configured paths makes getUriForFile throw, which is
            // caught and turned into null.
            String fileProviderAuthority = context.getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(context, fileProviderAuthority, file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static File getRouteFile(@NonNull File routesFolder, @NonNull CruxRouteId routeId) {
        String providerKey = CruxRouteProviderType.getKey(routeId.getCruxRouteProviderType());
        String providerId = routeId.getProviderId();

        File folderForProviderType = new File(routesFolder, providerKey);

        // Provider types 12 and 13 are stored as FIT files
        switch (routeId.getCruxRouteProviderType()) {
            case 12:
            case 13:
                // An id that already ends in '.fit' is logged and kept as is, so the suffix is
                // never doubled.
                if (providerId.endsWith(".fit")) {
                    Log.e(TAG, "getRouteFile unexpected FIT in providerId", routeId);
                } else {
                    providerId = providerId + ".fit";
                }
                break;
            default:
                break;
        }

        File result = new File(folderForProviderType, providerId);
        // Creates the provider folder so callers can write the file directly; the file itself is
        // not created.
        FileHelper.mkdirsForFile(result);
        return result;
    }

    @NonNull
    public static String getTimeStampedFilename(@NonNull String filename) {
        return getTimeStampedFilename(TimeInstant.now(), filename);
    }

    @NonNull
    public static String getTimeStampedFilename(@NonNull TimeInstant timeInstant, @NonNull String filename) {
        // The fixed-width fields make stamped names sort lexically in time order.
        return timeInstant.format("yyyyMMdd_HHmmss_") + filename;
    }

    /**
     * For UNIT TEST only.
     */
    public static synchronized void initForUnitTest(@NonNull Context context) {
        // Reuses a manager already registered with StdApp, and only otherwise constructs one from
        // the given context.
        if ((sInstance == null) && ((sInstance = StdApp.optManager(StdFileManager.class)) == null)) {
            sInstance = new StdFileManager(context);
        }
    }

    public static boolean isSdCfgFileExists(@NonNull final String filename) {
        return FileHelper.isSdRootFileExists(filename);
    }

    @Nullable
    protected static File checkInitFolder(@NonNull File parentFolder, @NonNull String folderName, boolean create) {
        // folderName may hold slashes, e.g. 'logs/tmp', and mkdirs then creates every missing
        // level.
        String folderPath = parentFolder.getAbsolutePath() + "/" + folderName;

        File file = new File(folderPath);
        // A regular file at this path fails isDirectory, and with create true mkdirs then fails
        // too, so null results.
        if (file.isDirectory()) {
            return file;
        }

        if (!create) {
            return null;
        }

        return file.mkdirs() ? file : null;
    }

    private static void moveAllFiles(@Nullable File sourceFolder, @Nullable final File destFolder, @NonNull String logType) {
        if ((sourceFolder == null) || (destFolder == null)) {
            Log.e(TAG, "moveAllFiles FS error");
            return;
        }

        // The file named by LogcatFileSaver.getLogFileName is skipped and stays in the source
        // folder.
        final String logFileName = LogcatFileSaver.getLogFileName();

        // A one-element array lets the anonymous listener increment a counter, since captured
        // locals must be effectively final.
        final int[] count = new int[1];

        FileHelper.listFilesRecursive(sourceFolder, new FileHelper.ListFilesRecursiveListener() {
            @Override public void onFile(@NonNull File sourceFile) {
                if (sourceFile.getName().equals(logFileName)) {
                    return;
                }

                // Files are placed flat in destFolder by name alone, dropping any subfolder
                // structure of the source.
                File newFile = new File(destFolder, sourceFile.getName());
                FileHelper.Result result = FileHelper.move(sourceFile, newFile);
                Log.ve(TAG, result.success(),"moveAllFiles move", result, sourceFile, newFile);
                // Counts move attempts, not successes; each move's result is logged separately.
                count[0]++;
            }

            @Override public void onDir(@NonNull File folder) {

            }
        });

        Log.v(TAG, "moveAllFiles", logType, count[0], "files moved");
    }


    public final String getMapPackDataFileName() {
        return "mappack-gzip.json";
    }

}
