/*
 * Syncs the signed-in cloud user's plans into the app. sync checks the user, the network and the
 * plans folder, then fetches the plan list as a JSON array. It downloads each plan's file into a
 * tmp folder through SystmRequest, hands the downloaded files to checkImportPlans and deletes the
 * tmp folder. SystmRequest adds the user's token headers to every GET. The CloudId read at the
 * start is used for the list and for every download, so one sync stays with one user.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.database.StdFileManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The SYSTM plans of the signed-in user, kept on the cloud: the user's plan list is fetched, and
 * each plan's file is downloaded and imported. Without a signed-in user there is nothing to sync.
 */
public class StdPlanProviderSystm extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderSystm";

    /**
     * Source type 8 must match the SYSTM case in StdPlanResources.toString.
     */
    public StdPlanProviderSystm(@NonNull Context context) {
        // Passes the SYSTM provider type, which keys both the plans folder and the plan ids built
        // in sync.
        super(context, CruxPlanProviderType.SYSTM);
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getNameId() {
        return R.string.share_site_systm;
    }

    @Override
    public boolean isSyncOnStartup() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    /**
     * True while a user is signed in to the cloud.
     */
    @Override
    public boolean isAuthenticated() {
        return CloudId.getCurrent() != null;
    }

    /**
     * Must run on a worker thread. Returns false when no user is signed in, there is no network,
     * the plans folder is unavailable or the plan list cannot be fetched. A plan whose file cannot
     * be downloaded is skipped.
     */
    @Override
    public boolean sync() {
        // Start time for the duration logged at the end; only the path that reaches the end logs
        // it.
        long t0 = TimePeriod.upTimeMs();
        // Checked first because every request below blocks in executeSync.
        ThreadChecker.assertWorker();

        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "sync not authenticated");
            return false;
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG, "sync no network");
            return false;
        }

        StdFileManager stdFileManager = StdFileManager.get();
        // Only checked here: the plans folder must be available before anything is downloaded,
        // while the downloads themselves go to the tmp folder.
        if (stdFileManager.getPlansFolder(getProviderType()) == null) {
            Log.e(TAG, "sync FS error");
            return false;
        }

        // The host comes from the server type of the CloudId, so each user's list is asked from
        // their own cloud server; the query carries deleted=0.
        String url = CloudServerType.getBaseUrl(cloudId.getCloudServerType()) + "api/v1/plans?deleted=0";

        Log.v(TAG, ">> SystmRequest plans in sync", url);
        // REQ_JSON_STR expects a JSON body; a failed request ends the sync before
        // checkImportPlans, so the imported plans are left as they are.
        NetResult listResult = new SystmRequest(cloudId, url, NetRequest.NetRequestType.REQ_JSON_STR).executeSync();
        Log.ve(TAG, listResult.success(), "<< SystmRequest plans in sync", listResult);

        if (!listResult.success()) {
            return false;
        }

        // Null here ends the sync the same way a failed request does.
        JSONArray plans = listResult.getJSONArray();
        if (plans == null) {
            Log.e(TAG, "sync no JSONArray");
            return false;
        }

        final int size = plans.length();
        Log.v(TAG, "sync fetching", size, "plans");

        File tmpFolder = stdFileManager.getTmpFolder("StdPlanProviderSystmTmpFolder");
        Array<PairNonNull<CruxPlanId, File>> plansToImport = new Array<>();

        // Bad entries are skipped one at a time: a missing object, an id below 0 or a missing file
        // url loses only that plan.
        for (int i = 0; i < size; i++) {
            JSONObject plan = plans.optJSONObject(i);
            if (plan == null) {
                Log.e(TAG, "sync json at", i);
                continue;
            }

            // optLong gives -1 when the id is absent or not numeric, so -1 marks it missing; an id
            // of 0 is accepted.
            long planCloudId = plan.optLong("id", -1);
            if (planCloudId < 0) {
                Log.e(TAG, "sync no id in", i);
                continue;
            }

            // The url field inside the plan's file object, read as a colon path; without it the
            // plan is skipped.
            String fileUrl = JsonHelper.queryString(plan, "file:url");
            if (fileUrl == null) {
                Log.e(TAG, "sync no file url", planCloudId);
                continue;
            }

            String id = String.valueOf(planCloudId);
            // The name is the provider type followed by the cloud id, e.g. type 3 and id 42 give
            // 342.plan, so each plan gets its own file in the tmp folder.
            final File tmpPlanFile = new File(tmpFolder, getProviderType() + id + ".plan");

            // The overrides direct the download to tmpPlanFile and give the request a tmp file
            // from StdFileManager to use while it downloads.
            NetResult fileResult = new SystmRequest(cloudId, fileUrl, NetRequest.NetRequestType.REQ_FILE) {
                @Override
                protected File getOutputFile() {
                    return tmpPlanFile;
                }

                @Override
                protected File getOutputTmpFile() {
                    return StdFileManager.get().getTmpFile("StdPlanProviderSystmTmpDownloadFile", true);
                }
            }.executeSync();

            Log.ve(TAG, fileResult.success(), "sync download", id, fileResult);

            // Both checks are needed: a success that leaves no file at tmpPlanFile drops the plan,
            // the same as a failed download.
            if (fileResult.success() && tmpPlanFile.isFile()) {
                plansToImport.add(new PairNonNull<>(new CruxPlanId(getProviderType(), id), tmpPlanFile));
            }
        }

        // Called with every plan that was downloaded, possibly none; it must run before the tmp
        // folder is deleted, because the listed files are inside it.
        checkImportPlans(plansToImport);

        FileHelper.deleteFolder(tmpFolder, true);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(t0), "ms");
        // True even when some or all downloads failed; only the early checks return false.
        return true;
    }

    @Override
    public String toString() {
        return "StdPlanProviderSystm []";
    }

    /**
     * A GET with the cloud user's token.
     */
    private static class SystmRequest extends NetRequest {

        /**
         * Kept so that every request of one sync uses the same user; the token is read from it
         * each time the headers are built.
         */
        @NonNull
        private final CloudId mCloudId;

        SystmRequest(@NonNull CloudId cloudId, @NonNull String url, int expectedResponse) {
            super(NetRequestMethod.GET, url, expectedResponse, TAG);
            mCloudId = cloudId;
        }

        @Override
        protected String[] getRequestProperties() {
            // The headers are built by CloudId from the access token, so the request needs no
            // other auth setup.
            return CloudId.getRequestProperties(mCloudId.getAccessToken());
        }
    }
}
