/*
 * Queues Kickr bike profile events, both fit results and manual changes, as JSON files in the
 * profile-events folder and uploads them later during sync. Each register method builds a
 * CloudKickrBikeProfileEvent on the calling thread and hands it to registerKickrBikeProfileEvent.
 * That method runs on a worker, prunes older event files, writes the new file, and calls syncSoon
 * once the write succeeds. onSync then reads every file in the folder, uploads each one with
 * save(), and deletes the files that were uploaded or could not be parsed. Both paths need a
 * current CloudId and the events folder, and they return early without either.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StdCloudKickrBikeProfileEventSyncManager extends StdCloudSyncManager {

    /**
     * Returned by TAG() and passed to the base constructor as the root tag, so this manager's logs
     * and sync share one name.
     */
    private final static String TAG = "StdCloudKickrBikeProfileEventSyncManager";

    public StdCloudKickrBikeProfileEventSyncManager(@NonNull Context context) {
        super(context, TAG);
    }

    /**
     * Fit type 2 is also used as the change type. No body measurements are passed, so
     * registerFitFromXyz takes its default branch and records the seat and handlebar X/Y read from
     * the calculator.
     */
    @WorkerThread
    public void registerFitFromBikeGuru(@NonNull CruxKickrBikeProfileCfg profileCfg, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult) {
        registerFitFromXyz(2, profileCfg, bikeDimensionsCalculatorResult, null, null, null);
    }

    /**
     * Fit type 0, handled like the other bike-based fits: the default branch stores seat and
     * handlebar positions in millimetres.
     */
    @WorkerThread
    public void registerFitFromBikePhoto(@NonNull CruxKickrBikeProfileCfg profileCfg, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult) {
        registerFitFromXyz(0, profileCfg, bikeDimensionsCalculatorResult, null, null, null);
    }

    /**
     * Fit type 3, which takes the same default bike X/Y branch as types 0, 2 and 4.
     */
    @WorkerThread
    public void registerFitFromBikeRetul(@NonNull CruxKickrBikeProfileCfg profileCfg, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult) {
        registerFitFromXyz(3, profileCfg, bikeDimensionsCalculatorResult, null, null, null);
    }

    /**
     * Fit type 4, which takes the same default bike X/Y branch as types 0, 2 and 3.
     */
    @WorkerThread
    public void registerFitFromBikeTrek(@NonNull CruxKickrBikeProfileCfg profileCfg, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult) {
        registerFitFromXyz(4, profileCfg, bikeDimensionsCalculatorResult, null, null, null);
    }

    /**
     * Fit type 1 is the only type that reaches the body-measurement case. The primitives are boxed
     * here, so they are never null on this path and all three setters run.
     */
    @WorkerThread
    public void registerFitFromBody(@NonNull CruxKickrBikeProfileCfg profileCfg, double inFitUserHeightCm, double inFitUserInseamLengthCm, int inFitUserPosition, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult) {
        registerFitFromXyz(1, profileCfg, bikeDimensionsCalculatorResult, inFitUserHeightCm, inFitUserInseamLengthCm, inFitUserPosition);
    }

    /**
     * Records a change-type 5 event that carries only the profile configuration. Unlike
     * registerFitFromXyz, it sets no fit inputs and no result code.
     */
    @WorkerThread
    public void registerManualChange(@NonNull CruxKickrBikeProfileCfg profileCfg) {
        String profileCfgId = profileCfg.getId();

        // An event with no profile id cannot be grouped or matched during pruning, so nothing is
        // queued.
        if (profileCfgId == null) {
            Log.e(TAG(), "registerManualChange no profileCfgId");
            return;
        }

        File kickrBikeProfileEventsFolder = StdFileManager.get().getKickrBikeProfileEventsFolder();
        if (kickrBikeProfileEventsFolder == null) {
            Log.e(TAG(), "registerManualChange FS error");
            return;
        }

        // A missing CloudId is logged only at verbose level, and no event is created.
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG(), "registerManualChange no cloudId");
            return;
        }

        // Change type 5 is a manual change
        int changeType = 5;
        // This timestamp is compared later: registering this event deletes any stored manual
        // change of the same profile whose change time differs from this one.
        TimeInstant changeTime = TimeInstant.now();
        // The event is built with the events folder, and its getFile() later names the file that
        // registerKickrBikeProfileEvent writes.
        CloudKickrBikeProfileEvent cloudKickrBikeProfileManualChangeEvent = new CloudKickrBikeProfileEvent(cloudId, kickrBikeProfileEventsFolder, changeType, profileCfgId, changeTime, profileCfg);

        registerKickrBikeProfileEvent(cloudKickrBikeProfileManualChangeEvent);
    }

    //******************************************************************
    // StdCloudSyncManager Implementation
    //******************************************************************

    @Override
    @Nullable
    @WorkerThread
    protected Object onSync(@NonNull String trigger) {
        // onSync performs blocking file reads and network saves, so it must not run on the main
        // thread.
        ThreadChecker.assertWorker();

        Log.v(TAG(), "onSync", trigger);

        // Captured as final so the anonymous listener below can use it when building each event.
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.w(TAG(), "onSync no cloudId");
            return null;
        }

        File kickrBikeProfileEventsFolder = StdFileManager.get().getKickrBikeProfileEventsFolder();
        if (kickrBikeProfileEventsFolder == null) {
            Log.e(TAG(), "onSync FS error");
            return null;
        }

        // Process the files (messages) in the kickrBikeProfileEventsFolder folder
        FileHelper.listFilesRecursive(kickrBikeProfileEventsFolder, new FileHelper.ListFilesRecursiveListener() {

            @Override
            @WorkerThread
            public void onFile(@NonNull File kickrBikeProfileEventFile) {
                boolean ok;
                boolean deleted;

                Log.v(TAG(), "onSync uploading kickr bike profile event", kickrBikeProfileEventFile);
                // If the contents are not valid JSON, the catch sets jsonObj to null and the file
                // is treated as unreadable.
                String jsonString = FileHelper.readString(kickrBikeProfileEventFile);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.e(TAG, "onSync JSONException", e);
                    e.printStackTrace();
                    jsonObj = null;
                }

                // An unparseable file could never be uploaded and would otherwise be retried on
                // every sync, so it is removed. A file that has already vanished counts as
                // deleted.
                if (jsonObj == null) {
                    // Unreadable event file, delete it
                    deleted = (!kickrBikeProfileEventFile.isFile() || kickrBikeProfileEventFile.delete());
                    Log.ve(TAG(), deleted, "onSync delete", ToString.ok(deleted), kickrBikeProfileEventFile);
                    return;
                }

                CloudKickrBikeProfileEvent cloudKickrBikeProfileEvent = new CloudKickrBikeProfileEvent(cloudId, kickrBikeProfileEventFile, jsonObj);
                // The event is rebuilt from the stored JSON and uploaded. Its NetResult decides
                // whether the file is kept.
                NetResult result = cloudKickrBikeProfileEvent.save();
                ok = result.success();
                Log.ve(TAG(), ok, "onSync save", result);

                // Files are removed only after a successful save. Failed uploads stay in the
                // folder and are retried on the next sync.
                if (ok) {
                    deleted = (!kickrBikeProfileEventFile.isFile() || kickrBikeProfileEventFile.delete());
                    Log.ve(TAG(), deleted, "onSync delete", ToString.ok(deleted), kickrBikeProfileEventFile);
                }
            }

            @Override
            public void onDir(@NonNull File dir) {
            }
        });

        // The sync result is always null, because the outcome of each file is handled inside the
        // listener.
        return null;
    }

    //******************************************************************
    // Private
    //******************************************************************

    private void registerFitFromXyz(int inFitType, @NonNull CruxKickrBikeProfileCfg profileCfg, @NonNull CruxKickrBikeDimensionsCalculator bikeDimensionsCalculatorResult, @Nullable Double inFitUserHeightCm, @Nullable Double inFitUserInseamLengthCm, @Nullable Integer inFitUserPosition) {
        // Shared builder for every fit type. The fit type doubles as the change type, the inputs
        // are filled by type, and the calculator's result code is added before the event is
        // queued.
        String profileCfgId = profileCfg.getId();

        if (profileCfgId == null) {
            Log.w(TAG(), "registerFitFromXyz no profileCfgId", inFitType);
            return;
        }

        File kickrBikeProfileEventsFolder = StdFileManager.get().getKickrBikeProfileEventsFolder();
        if (kickrBikeProfileEventsFolder == null) {
            Log.e(TAG(), "registerFitFromXyz FS error");
            return;
        }

        // The change time is taken before the CloudId check, so it reflects when registration was
        // requested.
        TimeInstant changeTime = TimeInstant.now();
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG(), "registerFitFromXyz no cloudId");
            return;
        }
        // The fit type is used as the change type
        CloudKickrBikeProfileEvent cloudKickrBikeProfileEvent = new CloudKickrBikeProfileEvent(cloudId, kickrBikeProfileEventsFolder, inFitType, profileCfgId, changeTime, profileCfg);

        // Only case 1 stores body measurements. Every other value, including 0, 2, 3 and 4, falls
        // to default, where the boolean argument picks X (true) or Y (false) as the local names
        // assign them.
        switch (inFitType) {
            case 1:
                // Fit by body measurements
                if (inFitUserHeightCm != null)
                    cloudKickrBikeProfileEvent.setInFitUserHeightCm(inFitUserHeightCm);
                if (inFitUserInseamLengthCm != null)
                    cloudKickrBikeProfileEvent.setInFitUserInseamLengthCm(inFitUserInseamLengthCm);
                if (inFitUserPosition != null)
                    cloudKickrBikeProfileEvent.setInFitUserPosition(inFitUserPosition);
                break;
            default:
                // Fit by bike X/Y
                double mmSeatX = bikeDimensionsCalculatorResult.getInputSeatMM(true);
                double mmSeatY = bikeDimensionsCalculatorResult.getInputSeatMM(false);
                double mmHandleBarX = bikeDimensionsCalculatorResult.getInputHandlebarMM(true);
                double mmHandleBarY = bikeDimensionsCalculatorResult.getInputHandlebarMM(false);

                cloudKickrBikeProfileEvent.setInFitBikeSeatXMm(mmSeatX);
                cloudKickrBikeProfileEvent.setInFitBikeSeatYMm(mmSeatY);
                cloudKickrBikeProfileEvent.setInFitBikeHandleBarXMm(mmHandleBarX);
                cloudKickrBikeProfileEvent.setInFitBikeHandleBarYMm(mmHandleBarY);
                break;
        }

        // The output value is truncated toward zero by the cast, so for example 3.9 is stored as
        // result code 3.
        int kickrBikeFitResult = (int) bikeDimensionsCalculatorResult.getOutputValue(10);
        cloudKickrBikeProfileEvent.setOutFitResultCode(kickrBikeFitResult);

        // Returns before the file is written, because writing happens on the AsyncTask started
        // below.
        registerKickrBikeProfileEvent(cloudKickrBikeProfileEvent);
    }

    /**
     * Pruning and writing run together on one background task, so the folder is scanned and the
     * new file is written in a single pass. The event passes through the params array as
     * params[0].
     */
    private void registerKickrBikeProfileEvent(@NonNull CloudKickrBikeProfileEvent newCloudKickrBikeProfileEvent) {
        // Moved onto a worker thread
        new AsyncTask<CloudKickrBikeProfileEvent, Void, FileHelper.Result>(TAG, "registerKickrBikeProfileEvent") {

            @Override
            @WorkerThread
            protected FileHelper.Result onBackground(CloudKickrBikeProfileEvent[] params) {
                // CloudId is read again on the worker. If it is gone by then, the task ends with
                // CANCELLED and nothing is written.
                CloudId cloudId = CloudId.getCurrent();
                if (cloudId == null) {
                    Log.v(TAG(), "registerKickrBikeProfileEvent no cloudId");
                    return FileHelper.Result.CANCELLED;
                }

                CloudKickrBikeProfileEvent cloudKickrBikeProfileEvent = params[0];

                File kickrBikeProfileEventsFolder = StdFileManager.get().getKickrBikeProfileEventsFolder();
                if (kickrBikeProfileEventsFolder == null) {
                    Log.e(TAG(), "registerKickrBikeProfileEvent FS error");
                    return FileHelper.Result.FILE_NOT_FOUND;
                }

                List<File> profileEventFiles = FileHelper.listFiles(kickrBikeProfileEventsFolder);

                // Starts at the count of all listed files. Only superseded manual changes that are
                // actually deleted lower it, while files removed for bad JSON do not.
                int nprofileEventFiles = profileEventFiles.size();
                Map<String, List<CloudKickrBikeProfileEvent>> cloudKickrBikeProfileEventsByProfileId = new HashMap<>();

                for (File kickrBikeProfileEventFile : profileEventFiles) {
                    Log.v(TAG(), "registerKickrBikeProfileEvent checking kickrBikeProfileEventFile", kickrBikeProfileEventFile);
                    String jsonString = FileHelper.readString(kickrBikeProfileEventFile);
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        boolean deleted = (!kickrBikeProfileEventFile.isFile() || kickrBikeProfileEventFile.delete());
                        Log.ve(TAG(), deleted, "registerKickrBikeProfileEvent JSONException when reading file, delete", ToString.ok(deleted), kickrBikeProfileEventFile);
                        continue;
                    }

                    CloudKickrBikeProfileEvent cloudKickrBikeProfilecCloudKickrBikeProfileEvent = new CloudKickrBikeProfileEvent(cloudId, kickrBikeProfileEventFile, jsonObj);

                    // An earlier manual change of the same profile is replaced by the new manual change
                    boolean cloudKickrBikeProfileEventsChangeTypeMatches = (cloudKickrBikeProfilecCloudKickrBikeProfileEvent.getChangeType() == 5) &&
                            (newCloudKickrBikeProfileEvent.getChangeType() == 5);
                    // A stored file is superseded only when both it and the new event are change
                    // type 5, the profile ids match, and the times differ. For example, if manual
                    // changes of profile A at 10:00 and 10:05 exist, registering the 10:05 one
                    // deletes the 10:00 file. Fit events never match, so they accumulate.
                    boolean cloudKickrBikeProfileEventsChangeTimeDiffers = !newCloudKickrBikeProfileEvent.getChangeTime().equals((cloudKickrBikeProfilecCloudKickrBikeProfileEvent.getChangeTime()));
                    boolean cloudKickrBikeProfileEventsProfileIdMatches = newCloudKickrBikeProfileEvent.getProfileId().equals(cloudKickrBikeProfilecCloudKickrBikeProfileEvent.getProfileId());
                    if (cloudKickrBikeProfileEventsChangeTypeMatches && cloudKickrBikeProfileEventsChangeTimeDiffers && cloudKickrBikeProfileEventsProfileIdMatches) {
                        // File needs to be deleted
                        boolean deleted = (!kickrBikeProfileEventFile.isFile() || kickrBikeProfileEventFile.delete());
                        Log.ve(TAG(), deleted, "registerKickrBikeProfileEvent kickrBikeProfileEventFile delete", ToString.ok(deleted), kickrBikeProfileEventFile);
                        // The count drops only when the file is really gone, so a failed delete
                        // still counts toward the cap below.
                        if (deleted)
                            nprofileEventFiles--;
                        continue;
                    }

                    // Collect the existing profileCfgId events
                    List<CloudKickrBikeProfileEvent> cloudKickrBikeProfileEvents = cloudKickrBikeProfileEventsByProfileId.get(cloudKickrBikeProfilecCloudKickrBikeProfileEvent.getProfileId());
                    if (cloudKickrBikeProfileEvents == null)
                        cloudKickrBikeProfileEvents = new ArrayList<>();
                    cloudKickrBikeProfileEvents.add(cloudKickrBikeProfilecCloudKickrBikeProfileEvent);
                    cloudKickrBikeProfileEventsByProfileId.put(cloudKickrBikeProfilecCloudKickrBikeProfileEvent.getProfileId(), cloudKickrBikeProfileEvents);
                }

                // OK nprofileEventFiles should now reflect the number of profilecfg events we will actually upload
                if (nprofileEventFiles >= 10) {

                    CloudKickrBikeProfileEvent oldestCloudKickrBikeProfileEvent = null;

                    for (String profileId : cloudKickrBikeProfileEventsByProfileId.keySet()) {
                        List<CloudKickrBikeProfileEvent> cloudKickrBikeProfileEvents = cloudKickrBikeProfileEventsByProfileId.get(profileId);
                        if ((cloudKickrBikeProfileEvents != null) && (cloudKickrBikeProfileEvents.size() > 1)) {
                            // A profileCfg with > 1 events - find the oldest event to delete
                            for (CloudKickrBikeProfileEvent candidateEvent : cloudKickrBikeProfileEvents) {
                                if (oldestCloudKickrBikeProfileEvent == null) {
                                    oldestCloudKickrBikeProfileEvent = candidateEvent;
                                } else if (oldestCloudKickrBikeProfileEvent.getChangeTime().compareTo(candidateEvent.getChangeTime()) > 0) {
                                    oldestCloudKickrBikeProfileEvent = candidateEvent;
                                }
                            }
                        }
                    }

                    if (oldestCloudKickrBikeProfileEvent != null) {
                        File oldestCloudKickrBikeProfileEventFile = oldestCloudKickrBikeProfileEvent.getFile();
                        // A file that has already vanished counts as deleted. The outcome is only
                        // logged and does not stop the write below.
                        boolean deleted = !oldestCloudKickrBikeProfileEventFile.isFile() || oldestCloudKickrBikeProfileEventFile.delete();
                        Log.ve(TAG(), deleted, "registerKickrBikeProfileEvent oldestCloudKickrBikeProfileEventFile delete", ToString.ok(deleted), oldestCloudKickrBikeProfileEventFile);
                    }
                }

                // The new event is written whatever the pruning achieved. The FileHelper result
                // becomes the task result passed to onComplete.
                File cloudKickrBikeProfileEventFile = cloudKickrBikeProfileEvent.getFile();
                String jsonString = cloudKickrBikeProfileEvent.getJsonString();
                FileHelper.Result result = FileHelper.writeString(cloudKickrBikeProfileEventFile, jsonString);
                Log.ve(TAG, result.success(), "registerKickrBikeProfileEvent writeString profile event", ToString.ok(result.success()));
                return result;
            }

            @Override
            @MainThread
            protected void onComplete(@Nullable FileHelper.Result result, boolean wasCancelled) {
                if (result == null) {
                    Log.w(TAG, "registerKickrBikeProfileEvent result is null");
                    return;
                }

                // Only a successful write triggers syncSoon, which leads to onSync uploading the
                // queued files.
                if (result.success()) {
                    syncSoon("registerKickrBikeProfileEvent");
                }
            }

        }.start(new CloudKickrBikeProfileEvent[]{newCloudKickrBikeProfileEvent});
    }

    //******************************************************************
    // Singleton
    //******************************************************************

    private static StdCloudKickrBikeProfileEventSyncManager sInstance;

    @MainThread
    public static synchronized StdCloudKickrBikeProfileEventSyncManager get() {
        // Created lazily through StdApp on the first call. The synchronized modifier stops
        // concurrent callers from resolving it twice.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdCloudKickrBikeProfileEventSyncManager.class);
        return sInstance;
    }

    @Override
    @NonNull
    protected String TAG() {
        // Used by the base class and by this class's log calls, so all logging carries this
        // manager's tag.
        return TAG;
    }
}
