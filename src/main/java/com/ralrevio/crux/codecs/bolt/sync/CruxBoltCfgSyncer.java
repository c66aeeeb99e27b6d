/*
 * Wraps a native syncer object for one row type (POI, plans or power zone configs) of one Bolt and
 * relays traffic between that object and a parent callback interface. The owner drives it through
 * startSync or syncSoon and onPoll. The native side asks for work through the putCruxResponse*
 * callbacks, keyed by the CALLBACK_ID_* constants, and these are forwarded to the parent. The
 * parent feeds results back through the handle* methods, which call into native code. Row objects
 * cross the boundary as native handles, cast according to the row type fixed at construction, and
 * only one file transfer at a time is tracked, in mPendingFileTransfer.
 */
package com.ralrevio.crux.codecs.bolt.sync;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.crux.codecs.bolt.sync.CruxBoltCfgSyncer.CruxBoltCfgSyncerResultType.CruxBoltCfgSyncerResultTypeEnum;
import com.ralrevio.crux.codecs.bolt.sync.CruxBoltCfgSyncer.CruxBoltCfgSyncerRowType.CruxBoltCfgSyncerRowTypeEnum;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A generic row-based Bolt config syncer capable of pulling and pushing rows of the same type.
 */
public class CruxBoltCfgSyncer extends CruxObject {

    private static final String TAG = "CruxBoltCfgSyncer";

    /**
     * Result codes that the native COMPLETE callback delivers as its first argument and that are
     * passed unchanged to onSyncComplete.
     */
    public static class CruxBoltCfgSyncerResultType {

        public static final int SUCCESS = 0;
        public static final int QUERY_LOCAL_ROWS_TIMEOUT = 1;
        public static final int QUERY_REMOTE_ROWS_TIMEOUT = 2;
        public static final int QUERY_LOCAL_EXTRA_TIMEOUT = 3;
        public static final int PULLING_ROWS_TIMEOUT = 4;
        public static final int PUSHING_ROWS_TIMEOUT = 5;
        public static final int UNKNOWN = 255;

        @IntDef({
                SUCCESS,
                QUERY_LOCAL_ROWS_TIMEOUT,
                QUERY_REMOTE_ROWS_TIMEOUT,
                QUERY_LOCAL_EXTRA_TIMEOUT,
                PULLING_ROWS_TIMEOUT,
                PUSHING_ROWS_TIMEOUT,
                UNKNOWN
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgSyncerResultTypeEnum {
        }

        /**
         * Used for logging; a value not listed here yields "UNKNOWN_" plus the number, e.g. 7
         * gives "UNKNOWN_7".
         */
        @NonNull
        public static String toString(@CruxBoltCfgSyncerResultTypeEnum int cfgSyncerResultType) {
            switch (cfgSyncerResultType) {
                case SUCCESS:
                    return "SUCCESS";
                case QUERY_LOCAL_ROWS_TIMEOUT:
                    return "QUERY_LOCAL_ROWS_TIMEOUT";
                case QUERY_REMOTE_ROWS_TIMEOUT:
                    return "QUERY_REMOTE_ROWS_TIMEOUT";
                case QUERY_LOCAL_EXTRA_TIMEOUT:
                    return "QUERY_LOCAL_EXTRA_TIMEOUT";
                case PULLING_ROWS_TIMEOUT:
                    return "PULLING_ROWS_TIMEOUT";
                case PUSHING_ROWS_TIMEOUT:
                    return "PUSHING_ROWS_TIMEOUT";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + cfgSyncerResultType;
            }
        }
    }

    /**
     * Row types handled by the syncer; the values are 0, 2 and 3, with no type for 1.
     */
    public static class CruxBoltCfgSyncerRowType {

        public static final int POI = 0;
        public static final int PLANS = 2;
        public static final int POWER_ZONE_CFGS = 3;

        public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxBoltCfgSyncerRowType.class);

        @IntDef({
                POI,
                PLANS,
                POWER_ZONE_CFGS,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgSyncerRowTypeEnum {
        }

        /**
         * Also serves as the file transfer client id, so renaming a case changes that id.
         */
        @NonNull
        public static String toString(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType) {
            switch (cfgSyncerRowType) {
                case POI:
                    return "POI";
                case PLANS:
                    return "PLANS";
                case POWER_ZONE_CFGS:
                    return "POWER_ZONE_CFGS";
                default:
                    return "UNKNOWN_" + cfgSyncerRowType;
            }
        }
    }

    /**
     * Ids the native object passes to the putCruxResponse* methods, and each id is handled by
     * exactly one of them: Long takes QUERY_LOCAL_ROWS, QUERY_REMOTE_ROWS and SEND_BOLT_PREFS;
     * Long2 takes COMMIT_LOCAL_ROW; String takes QUERY_LOCAL_ROW, START_FILE_TRANSFER and
     * START_FILE_DELETE; Double4 takes COMPLETE. An id that reaches the wrong method is logged and
     * 0 is returned.
     */
    public static final int CALLBACK_ID_QUERY_LOCAL_ROWS = 0;
    public static final int CALLBACK_ID_QUERY_REMOTE_ROWS = 1;
    public static final int CALLBACK_ID_QUERY_LOCAL_ROW = 2;
    public static final int CALLBACK_ID_COMMIT_LOCAL_ROW = 3;

    public static final int CALLBACK_ID_SEND_BOLT_PREFS = 4; // actually CruxBoltCfg Syncer doesn't use CruxBoltPrefs it just passes it straight through

    public static final int CALLBACK_ID_START_FILE_TRANSFER = 5;
    public static final int CALLBACK_ID_START_FILE_DELETE = 6;

    public static final int CALLBACK_ID_COMPLETE = 7;

    //
    // CruxBoltCfgSyncerParent
    //

    public interface CruxBoltCfgSyncerParent {

        /**
         * Receives the native handle from the QUERY_LOCAL_ROWS callback; the matching inputs back
         * into the syncer are handleQueryLocalRowsResult and handleQueryLocalRowsComplete.
         */
        void onQueryLocalRows(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType, long handle);

        void onQueryLocalRow(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType,
                             String rowToken);

        /**
         * Whatever this returns is handed straight back to native code as the return value of
         * putCruxResponseLong.
         */
        int onQueryRemoteRows(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType, long handle);

        /**
         * rowInstance is a CruxBoltPoi, CruxBoltPlan or CruxBoltPowerZoneCfg matching the row
         * type, and local is true when the native callback's second long is positive.
         */
        void onCommitLocalRow(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType, @NonNull Object rowInstance, boolean local);

        /**
         * Applied to the third field of a transfer request and to local delete paths before a File
         * is built; remote delete paths skip it.
         */
        @NonNull
        String fixSpecialFolderTokens(String path);

        /**
         * Called for pushes, pulls and remote deletes; the outcome is expected back through
         * handleFileTransferComplete with the same BoltFileTransfer instance.
         */
        void onStartFileTransfer(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType,
                                 @NonNull BoltFileTransfer boltFileTransfer);

        /**
         * Called only after the native start call in startSync.
         */
        void onSyncStarted(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType);

        /**
         * Called after mLastSyncResult has already been updated for this result.
         */
        void onSyncComplete(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType, @CruxBoltCfgSyncerResultTypeEnum int cfgSyncerResultType);

        /**
         * The return value is forwarded to native code unchanged.
         */
        int onSendBoltPrefs(@CruxBoltCfgSyncerRowTypeEnum int cfgSyncerRowType, @NonNull CruxBoltPrefs prefs);
    }

    /**
     * Used only by syncSoon to debounce sync requests.
     */
    private final Handler mHandler = new Handler(TAG);

    @NonNull
    private final CruxBoltCfgSyncerParent mParent;

    private final int mRowType;

    @NonNull
    private final String mBoltId;

    /**
     * The one transfer awaiting completion, paired with its row token; it is set when a push, pull
     * or remote delete starts, replaced if another starts, and cleared only by a matching
     * completion.
     */
    @Nullable
    private PairNonNull<BoltFileTransfer, String> mPendingFileTransfer;

    /**
     * Set by syncSoon and consumed by startSync, so a full-sync request survives later non-full
     * requests that reschedule the delayed run.
     */
    private boolean mSyncAllPending;

    /**
     * 0 until the first completion, then 1 after SUCCESS and 2 after any other result.
     */
    private int mLastSyncResult = 0;

    public CruxBoltCfgSyncer(@CruxBoltCfgSyncerRowTypeEnum int rowType,
                             @Nullable File cfgFolder,
                             int folderVersion,
                             @NonNull String boltId,
                             @NonNull CruxBoltCfgSyncerParent parent) {
        mRowType = rowType;
        mParent = parent;
        mBoltId = boltId;

        // A null folder becomes an empty path because the native create call takes a non-null
        // string.
        String cfgFolderPath = cfgFolder != null ? cfgFolder.getPath() : "";

        // When checkLoadCrux() is false no native object is created, and the public methods that
        // reach native code repeat this check and return early.
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj(rowType, cfgFolderPath, folderVersion, boltId));
        }
    }

    @NonNull
    public String getBoltId() {
        return mBoltId;
    }

    /**
     * Returns 2 while syncing; otherwise 3 if a positive last sync time exists, else 1. For
     * example, an idle syncer with last sync time 0 gives 1.
     */
    public int getCruxBoltSyncState() {
        if (isSyncing()) {
            return 2;
        } else {
            long lastSyncTimeMs = getLastSyncTimeMs();
            return lastSyncTimeMs > 0 ? 3 : 1;
        }
    }

    @NonNull
    public String getFileTransferClientId() {
        // The client id is the row type's name, e.g. PLANS gives "PLANS".
        return CruxBoltCfgSyncerRowType.toString(mRowType);
    }

    public long getLastSyncTimeMs() {
        if (!checkLoadCrux()) {
            return 0;
        }

        return get_last_sync_time_ms(mCppObj);
    }

    /**
     * Tells the native syncer that committing the row identified by this token has finished.
     */
    public void handleCommitLocalRowComplete(@NonNull String rowToken) {
        if (!checkLoadCrux()) {
            return;
        }

        Log.v(TAG, ">> handleCommitLocalRowComplete rowToken=" + rowToken);

        handle_commit_local_row_complete(mCppObj, rowToken);
    }

    public void handleCruxBoltPrefs(final int rxValue, @NonNull CruxBoltPrefs prefs) {
        if (!checkLoadCrux()) {
            return;
        }

        handle_crux_bolt_prefs(mCppObj, rxValue, prefs.getCObj());
    }

    public void handleFileTransferComplete(@NonNull BoltFileTransfer boltFileTransfer, int status) {
        if (!checkLoadCrux()) {
            return;
        }

        // A completion with nothing pending, or for a different transfer, is logged and dropped
        // without notifying native code; on a mismatch the pending transfer stays set.
        if (mPendingFileTransfer == null) {
            Log.e(TAG, "handleFileTransferComplete unexpected, nothing pending");
            return;
        }
        if (!mPendingFileTransfer.first.equals(boltFileTransfer)) {
            Log.e(TAG, "handleFileTransferComplete unexpected, mismatch exp=" + mPendingFileTransfer.first, "act=" + boltFileTransfer);
            return;
        }

        String rowToken = mPendingFileTransfer.second;
        // Only status 3 counts as success; any other status is reported as failure.
        boolean success = status == 3;
        // Cleared for both success and failure, before dispatching to native code.
        mPendingFileTransfer = null;
        BoltFileTransfer.BoltFileTransferType transferType = boltFileTransfer.getBoltFileTransferType();

        Log.ve(TAG, success, ">> handleFileTransferComplete", transferType, rowToken, ToString.ok(success));

        // PUSH and PULL report through handle_file_transfer_complete with push true or false.
        // DELETE here is a remote delete and passes false as the first flag, while the local
        // delete path in putCruxResponseString passes true. The delta and MD5 types are only
        // logged, so native code hears nothing for them.
        switch (transferType) {
            case PUSH:
                handle_file_transfer_complete(mCppObj, true, rowToken, success);
                break;
            case PULL:
                handle_file_transfer_complete(mCppObj, false, rowToken, success);
                break;
            case DELETE:
                handle_file_delete_complete(mCppObj, false, rowToken, success);
                break;
            case PUSH_DELTA:
            case PULL_DELTA:
            case TWO_WAY_MD5:
                Log.e(TAG, "handleFileTransferComplete unexpected transferType=" + transferType);
                break;
        }
    }

    public void handleQueryLocalRowResult(@NonNull String rowToken, @Nullable Object rowInstance) {
        if (!checkLoadCrux()) {
            return;
        }

        Log.v(TAG, ">> handleQueryLocalRowResult rowToken=" + rowToken);

        // A null rowInstance is sent to native code as handle 0.
        long cobj = 0;

        if (rowInstance != null) {
            // The cast follows the constructor's row type, so a row of another class throws
            // ClassCastException. Power zone configs pass a borrowed instance rather than
            // getCObj().
            switch (mRowType) {
                case CruxBoltCfgSyncerRowType.POI:
                    cobj = ((CruxBoltPoi) rowInstance).getCObj();
                    break;
                case CruxBoltCfgSyncerRowType.PLANS:
                    cobj = ((CruxBoltPlan) rowInstance).getCObj();
                    break;
                case CruxBoltCfgSyncerRowType.POWER_ZONE_CFGS:
                    cobj = ((CruxBoltPowerZoneCfg) rowInstance).getBorrowedInstance();
                    break;
            }
        }

        handle_query_local_row_result(mCppObj, rowToken, cobj);
    }

    public void handleQueryLocalRowsComplete() {
        if (!checkLoadCrux()) {
            return;
        }

        Log.v(TAG, ">> handleQueryLocalRowsComplete");

        handle_query_local_rows_complete(mCppObj);
    }

    public void handleQueryLocalRowsResult(@NonNull Object rowsWrapper) {
        if (!checkLoadCrux()) {
            return;
        }

        Log.v(TAG, ">> handleQueryLocalRowsResult", rowsWrapper);

        // Same cast rules as handleQueryLocalRowResult; a row type outside the three cases sends
        // nothing to native code.
        switch (mRowType) {
            case CruxBoltCfgSyncerRowType.POI:
                CruxBoltPoi poi = (CruxBoltPoi) rowsWrapper;
                handle_query_local_rows_result(mCppObj, poi.getCObj());
                break;
            case CruxBoltCfgSyncerRowType.PLANS:
                CruxBoltPlan plan = (CruxBoltPlan) rowsWrapper;
                handle_query_local_rows_result(mCppObj, plan.getCObj());
                break;
            case CruxBoltCfgSyncerRowType.POWER_ZONE_CFGS:
                CruxBoltPowerZoneCfg cfg = (CruxBoltPowerZoneCfg) rowsWrapper;
                handle_query_local_rows_result(mCppObj, cfg.getBorrowedInstance());
                break;
        }
    }

    public boolean isSyncing() {
        if (!checkLoadCrux()) {
            return false;
        }

        return is_syncing(mCppObj);
    }

    public void onPoll() {
        if (!checkLoadCrux()) {
            return;
        }

        // Hands the native object the current uptime in milliseconds as its clock.
        poll(mCppObj, TimePeriod.upTimeMs());
    }

    /**
     * The sync state is always set, but the last result and time are set only once a positive last
     * sync time exists.
     */
    public void populateCruxBoltSyncStatus(@NonNull CruxBoltSyncStatus syncStatus) {
        syncStatus.setBtleSyncState(getCruxBoltSyncState());

        long lastSyncTimeMs = getLastSyncTimeMs();
        if (lastSyncTimeMs > 0) {
            syncStatus.setBtleLastSyncResult(mLastSyncResult);
            syncStatus.setBtleLastSyncTimeMs(lastSyncTimeMs);
        }
    }

    @Override
    public int putCruxResponseDouble4(int callbackId, double arg0, double arg1, double arg2, double arg3) {
        switch (callbackId) {
            case CALLBACK_ID_COMPLETE:
                // The result arrives as a double and the other three arguments are ignored. For
                // example, arg0 4.0 becomes PULLING_ROWS_TIMEOUT and sets mLastSyncResult to 2.
                int cfgSyncerResultType = (int) arg0;
                mLastSyncResult = cfgSyncerResultType == CruxBoltCfgSyncerResultType.SUCCESS ? 1 : 2;
                mParent.onSyncComplete(mRowType, cfgSyncerResultType);
                break;
            default:
                Log.e(TAG, "putCruxResponseDouble4 unexpected requestId", callbackId);
        }

        return 0;
    }

    @Override
    public int putCruxResponseLong(int callbackId, @NonNull String value, long handle) {
        switch (callbackId) {
            case CALLBACK_ID_QUERY_LOCAL_ROWS:
                // Unlike the two cases below, this one returns 0 rather than a parent value.
                mParent.onQueryLocalRows(mRowType, handle);
                break;
            case CALLBACK_ID_QUERY_REMOTE_ROWS:
                return mParent.onQueryRemoteRows(mRowType, handle);
            case CALLBACK_ID_SEND_BOLT_PREFS:
                // The prefs object wraps the native handle with a false second argument.
                CruxBoltPrefs prefs = new CruxBoltPrefs(handle, false);
                return mParent.onSendBoltPrefs(mRowType, prefs);
            default:
                Log.e(TAG, "putCruxResponseLong unexpected requestId", callbackId);
        }

        return 0;
    }

    @Override
    public int putCruxResponseLong2(int callbackId, long handle, long name) {
        switch (callbackId) {
            case CALLBACK_ID_COMMIT_LOCAL_ROW:
                // The name argument is used as a flag: positive means local, and 0 or negative
                // means not local.
                boolean local = name > 0;

                switch (mRowType) {
                    case CruxBoltCfgSyncerRowType.POI:
                        // Each row wrapper is built around the native handle with a false second
                        // argument.
                        CruxBoltPoi poi = new CruxBoltPoi(handle, false);
                        mParent.onCommitLocalRow(mRowType, poi, local);
                        break;

                    case CruxBoltCfgSyncerRowType.PLANS:
                        CruxBoltPlan plan = new CruxBoltPlan(handle, false);
                        mParent.onCommitLocalRow(mRowType, plan, local);
                        break;

                    case CruxBoltCfgSyncerRowType.POWER_ZONE_CFGS:
                        // Power zone configs use the borrowed-instance factory instead of a
                        // constructor.
                        CruxBoltPowerZoneCfg cfg = CruxBoltPowerZoneCfg.createWrapperFromBorrowedInstance(handle);
                        mParent.onCommitLocalRow(mRowType, cfg, local);
                        break;
                }
                break;
            default:
                Log.e(TAG, "putCruxResponseLong2 unexpected requestId", callbackId);
        }

        return 0;
    }

    @Override
    public int putCruxResponseString(int callbackId, String name, @NonNull String value) {
        switch (callbackId) {
            case CALLBACK_ID_QUERY_LOCAL_ROW:
                mParent.onQueryLocalRow(mRowType, value);
                break;
            case CALLBACK_ID_START_FILE_TRANSFER:
                // type::rowToken::localPath::remotePath
                Log.v(TAG, "putCruxResponseString START_FILE_TRANSFER", value);

                // For example, "push::t1::/a::/b" splits into 4 parts. String.split drops trailing
                // empty strings, so "push::t1::/a::" gives 3 parts and is rejected.
                String[] values1 = value.split("::");
                if (values1.length != 4) {
                    Log.e(TAG, "putCruxResponseString START_FILE_TRANSFER invalid value", value);
                    break;
                }

                String filePathType1 = values1[0];
                final String rowToken1 = values1[1];
                // Only the third field goes through fixSpecialFolderTokens; the fourth is used as
                // given.
                String srcPath = mParent.fixSpecialFolderTokens(values1[2]);
                String dstPath = values1[3];

                // "push" in any case selects push, and any other type text is treated as a pull.
                boolean push1 = filePathType1.equalsIgnoreCase("push");

                File fileSrc = new File(srcPath);
                File fileDst = new File(dstPath);

                // A push copies src to dst, while a pull calls pullToFile with dst first and src
                // second.
                BoltFileTransfer boltFileTransfer1 = push1 ? BoltFileTransfer.push(fileSrc, fileDst) : BoltFileTransfer.pullToFile(fileDst, fileSrc);

                // Overwrites any transfer still pending, and a later completion for the old one is
                // then logged as a mismatch.
                mPendingFileTransfer = new PairNonNull<>(boltFileTransfer1, rowToken1);

                mParent.onStartFileTransfer(mRowType, boltFileTransfer1);
                break;
            case CALLBACK_ID_START_FILE_DELETE:
                Log.v(TAG, "putCruxResponseString START_FILE_DELETE", value);

                // Expects type::rowToken::path; "local" in any case deletes on the device, and any
                // other type deletes remotely through a file transfer.
                String[] values2 = value.split("::");
                if (values2.length != 3) {
                    Log.e(TAG, "putCruxResponseString START_FILE_DELETE invalid value", value);
                    break;
                }

                String filePathType2 = values2[0];
                final String rowToken2 = values2[1];
                final String path2 = values2[2];

                boolean local2 = filePathType2.equalsIgnoreCase("local");

                if (local2) {
                    // Token fixing and deletion run in the background. onComplete reports to
                    // native code with flags true and success true, without consulting deleteFile
                    // or the task's success argument.
                    new AsyncTaskV2<Void, Void, Void>(TAG, "deleteLocalFile") {
                        @Override
                        public Void onBackground(@NonNull Void[] params) {
                            String fixedPath = mParent.fixSpecialFolderTokens(path2);
                            FileHelper.deleteFile(new File(fixedPath));
                            return null;
                        }

                        @Override
                        public void onComplete(Void result, boolean success) {
                            handle_file_delete_complete(mCppObj, true, rowToken2, true);
                        }
                    }.start();
                } else {
                    // delete in remote folder
                    File fileToDelete = new File(path2);

                    BoltFileTransfer boltFileTransfer2 = BoltFileTransfer.delete(fileToDelete);

                    // Tracked like a transfer, so its completion arrives through the DELETE case
                    // of handleFileTransferComplete.
                    mPendingFileTransfer = new PairNonNull<>(boltFileTransfer2, rowToken2);

                    mParent.onStartFileTransfer(mRowType, boltFileTransfer2);
                }
                break;
            default:
                Log.e(TAG, "putCruxResponseString unexpected requestId", callbackId);
        }

        return 0;
    }

    public void startSync(boolean syncAllRows, @NonNull String reason) {
        if (!checkLoadCrux()) {
            return;
        }

        Log.v(TAG, ">> sync syncAll=" + syncAllRows, "reason=[" + reason + "]");

        // Clearing the last sync time before start is what turns this into a full sync. Resetting
        // mSyncAllPending here means a direct call also consumes a pending full-sync request from
        // syncSoon.
        if (syncAllRows || mSyncAllPending) {
            clear_last_sync_time_ms(mCppObj);
            mSyncAllPending = false;
        }

        start(mCppObj);

        mParent.onSyncStarted(mRowType);
    }

    /**
     * Sync in 10s.
     */
    public void syncSoon(boolean syncAllRows, @NonNull final String reason) {
        // For example, syncSoon(true) followed by syncSoon(false) within 10 s cancels the first
        // post, but the flag stays true, so one full sync runs.
        mSyncAllPending |= syncAllRows;

        Log.v(TAG, ">> Handler postDelayed in syncSoon syncAll=" + mSyncAllPending, "reason=[" + reason + "]");
        // Removes every earlier post so that repeated calls restart the 10 s delay instead of
        // queuing several syncs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "<< Handler run in syncSoon syncAll=" + mSyncAllPending, "reason=[" + reason + "]");
                // Reads mSyncAllPending when the post runs, not when it was made.
                startSync(mSyncAllPending, reason);
            }
        }, 10000);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Native destruction is skipped when checkLoadCrux() is false, matching the constructor, which
     * then created no object.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) {
            return;
        }

        destroy_cpp_obj(cppObj);
    }

    /**
     * The methods below take the native object handle as their first argument; callers pass
     * mCppObj.
     */
    private native long create_cpp_obj(int rowType,
                                       @NonNull String cfgFolderPath,
                                       int folderVersion,
                                       @NonNull String boltId);

    private native void destroy_cpp_obj(long cppObj);

    private native long get_last_sync_time_ms(long cppObj);

    private native void clear_last_sync_time_ms(long cppObj);

    private native void start(long cppObj);

    private native void poll(long cppObj, long nowMs);

    private native boolean is_syncing(long cppObj);

    private native void handle_query_local_row_result(long cppObj, @NonNull String rowToken, long rowCObj);

    private native void handle_query_local_rows_result(long cppObj, long rowsCObj);

    private native void handle_query_local_rows_complete(long cppObj);

    private native void handle_crux_bolt_prefs(long cppObj, int rxValue, long cboltPrefsCobj);

    /**
     * push is true for PUSH completions and false for PULL completions.
     */
    private native void handle_file_transfer_complete(long cppObj, boolean push, @NonNull String token, boolean success);

    private native void handle_file_delete_complete(long cppObj, boolean push, @NonNull String token, boolean success);

    private native void handle_commit_local_row_complete(long cppObj, @NonNull String token);
}
