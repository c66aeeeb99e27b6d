/*
 * Serves as a base for sync providers that bring plan files onto the device and keep CloudPlanDao
 * records for them, keyed by the subclass's provider type. A subclass calls checkImportPlans with
 * pairs of plan id and source file. For each pair, checkImportPlan moves the file into the path
 * StdFileManager gives for that id when it is new or its CRC32 differs. It then creates or
 * refreshes the CloudPlanDao record from the plan's contents and deletes the source file. Records
 * of this provider type whose ids are not in the list are then deleted, along with their plan
 * files. deleteAllLocal deletes every record of the type but leaves the plan files on disk.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxWorkoutTypeGroup;
import com.ralrevio.support.cloud.CloudPlanDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.net.StdSyncProvider;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public abstract class StdPlanProvider implements StdSyncProvider {

    @NonNull
    private final Context mContext;

    /**
     * Filters the CloudPlanDao queries, so bulk deletions only touch records that belong to this
     * provider type.
     */
    private final int mProviderType;

    protected StdPlanProvider(@NonNull Context context, int providerType) {
        mContext = context;
        mProviderType = providerType;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Implement StdSyncProvider

    public int getProviderType() {
        return mProviderType;
    }

    @Override
    public int deleteAllLocal() {
        // Deletes records only; unlike checkImportPlans, it does not remove the plan files.
        List<CloudPlanDao> localPlans = CloudPlanDao.queryAllByProviderType(getProviderType());
        for (CloudPlanDao localPlan : localPlans) {
            Log.v(TAG(), "deleteAllLocal plan gone, deleting", localPlan);
            localPlan.delete();
            // Deletions commit with -1 as the time, while record updates in checkImportPlan commit
            // with the current time.
            localPlan.commit(-1, TAG());
        }
        // Returns the number of records that were deleted.
        return localPlans.size();
    }

    /////////////////////////////////////////////////////////////////////////////
    // API

    /**
     * Import any plan file in plansToImport that is new or has changed, and update its CloudPlanDao.
     * <p>
     * Any plan that does not appear in the plansToImport list but has a CloudPlanDao will have its CloudPlanDao
     * deleted, along with its local plan file.
     */
    protected void checkImportPlans(@NonNull List<PairNonNull<CruxPlanId, File>> plansToImport) {
        StdFileManager fileMgr = StdFileManager.get();

        // Starts from all of this provider's records; each successfully handled id is removed, and
        // whatever is left is deleted afterwards.
        List<CloudPlanDao> plansToDelete = CloudPlanDao.queryAllByProviderType(getProviderType());
        Log.v(TAG(), "checkImportPlans", plansToImport.size(), "plansToImport");

        for (PairNonNull<CruxPlanId, File> pnn : plansToImport) {
            // A null entry is skipped, so it removes no record from the delete list.
            if (pnn == null) {
                Log.assert_("null plansToImport entry found");
                continue;
            }

            CruxPlanId cruxPlanId = pnn.first;
            File srcFile = pnn.second;

            // Returns null only when StdFileManager gives no destination path for the id; that
            // plan's record then stays in plansToDelete and is deleted below.
            CloudPlanDao localPlan = checkImportPlan(cruxPlanId, srcFile);

            // Remove from plansToDelete since checkImportPlan also handles creating the local version
            if (localPlan != null)
                remove(plansToDelete, cruxPlanId);
        }

        Log.v(TAG(), "checkImportPlans", plansToDelete.size(), "plansToDelete");

        for (CloudPlanDao localPlan : plansToDelete) {
            Log.v(TAG(), "checkImportPlans plan gone, deleting", localPlan);
            localPlan.delete();
            localPlan.commit(-1, TAG());

            // The plan file path comes from the record's id, and the file is removed only if it
            // exists as a regular file.
            File file = fileMgr.getPlanFile(localPlan.getCruxPlanId());
            if (file != null && file.isFile() && !file.delete())
                Log.e(TAG(), "checkImportPlans delete FAILED", file);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Subclass methods

    @NonNull
    protected abstract String TAG();

    /////////////////////////////////////////////////////////////////////////////
    // Internal methods

    @NonNull
    protected Context getContext() {
        return mContext;
    }

    @Nullable
    private CloudPlanDao checkImportPlan(@NonNull CruxPlanId cruxPlanId, @NonNull File srcFile) {
        StdFileManager fileMgr = StdFileManager.get();
        String TAG = TAG();

        Log.v(TAG, "checkImportPlan", cruxPlanId);

        // With no destination path nothing is imported, and the method returns before the source
        // file is deleted.
        File dstFile = fileMgr.getPlanFile(cruxPlanId);
        if (dstFile == null) {
            Log.e(TAG, "checkImportPlan no dstFile", cruxPlanId);
            return null;
        }

        boolean importPlan;
        if (dstFile.isFile()) {
            // A copy of this plan already exists on this device
            // Import plan if it appears different
            Long srcCrc = FileHelper.getCrc32(srcFile);
            Long dstCrc = FileHelper.getCrc32(dstFile);
            // Only equal CRCs skip the import; if the source CRC is null, or the destination CRC
            // is null or differs, the file is imported again.
            if (srcCrc != null && srcCrc.equals(dstCrc)) {
                Log.v(TAG, "checkImportPlan crc match, skip import", cruxPlanId, srcCrc);
                importPlan = false;  // Plans appear the same
            } else {
                Log.v(TAG, "checkImportPlan crc mismatch, import", cruxPlanId, srcCrc, dstCrc);
                importPlan = true; // crc mismatch
            }
        } else {
            Log.v(TAG, "checkImportPlan no dstFile, import", cruxPlanId);
            importPlan = true; // no destination file
        }

        if (importPlan) {
            // The old copy is removed before the move; a failed move is only logged, and the
            // record is still refreshed from dstFile below.
            if (dstFile.isFile() && !dstFile.delete()) {
                Log.e(TAG, "checkImportPlan delete FAILED", dstFile, cruxPlanId);
            }
            FileHelper.Result result = FileHelper.move(srcFile, dstFile);
            Log.ve(TAG, result.success(), "checkImportPlan move", result, srcFile, dstFile, cruxPlanId);
        }

        // The record is looked up by plan id alone, not by provider type.
        CloudPlanDao localPlan = CloudPlanDao.query(cruxPlanId);
        // The record is left untouched only when it exists and the file was unchanged; otherwise
        // it is created or refreshed.
        if (localPlan != null && importPlan == false) {
            Log.v(TAG, "checkImportPlan up-to-date", localPlan); // No need to update CloudPlanDao
        } else {

            if (localPlan == null) {
                Log.v(TAG, "checkImportPlan creating CloudPlanDao", cruxPlanId);
                localPlan = new CloudPlanDao(cruxPlanId);
            } else {
                Log.v(TAG, "checkImportPlan updating CloudPlanDao", localPlan);
            }

            long nowMs = TimeInstant.nowMs();

            localPlan.setDeleted(false);
            // The same nowMs is also the commit time below, so both timestamps agree.
            localPlan.setProviderUpdateTimeMs(nowMs);

            // The record's fields are read from the plan at its destination path, not from the
            // source file.
            CruxPlan cruxPlan = new CruxPlan(cruxPlanId, dstFile);
            int cruxPlanWorkoutType = cruxPlan.getCruxPlanWorkoutType();
            int cruxPlanType = cruxPlan.getCruxPlanType();
            TimeInstant scheduledStartTime = cruxPlan.getScheduledStartTimeFromPlan();
            String name = cruxPlan.getNameNonNull();

            Log.v(TAG, "checkImportPlan name=", name, "planWorkoutType=" + CruxWorkoutTypeGroup.toString(cruxPlanWorkoutType),
                    "scheduledStartTime=" + scheduledStartTime);

            localPlan.setPlanWorkoutType(cruxPlanWorkoutType);
            localPlan.setPlanType(cruxPlanType);
            localPlan.setName(name);

            // When the plan has no scheduled start time, any value the record already holds is
            // kept.
            if (scheduledStartTime != null)
                localPlan.setScheduledStartTimeMs(scheduledStartTime.asMs());

            localPlan.commit(nowMs, TAG);
        }

        // Delete the source file
        if (srcFile.isFile() && !srcFile.delete()) {
            Log.e(TAG, "checkImportPlan delete FAILED", srcFile);
        }

        return localPlan;
    }

    /**
     * Removes every entry with a matching id, not only the first one.
     */
    private static void remove(@NonNull List<CloudPlanDao> plans, @NonNull CruxPlanId cruxPlanId) {
        Iterator<CloudPlanDao> iter = plans.iterator();
        while (iter.hasNext()) {
            if (iter.next().getCruxPlanId().equals(cruxPlanId))
                iter.remove();
        }
    }

}
