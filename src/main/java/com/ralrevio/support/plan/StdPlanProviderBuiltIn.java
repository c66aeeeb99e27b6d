/*
 * Syncs the built-in plans in fixed steps. It checks that the provider's plans folder exists,
 * lists the assets folder, copies each .plan asset into a temporary folder, passes the collected
 * (plan id, file) pairs to checkImportPlans, then deletes the temporary folder. The delete comes
 * last, so importing has to be done with the files by the time checkImportPlans returns.
 */
package com.ralrevio.support.plan;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The plans shipped with the app: every .plan file in the "plans" folder of the assets is
 * imported, with the file name (without extension) as its plan id. Needs neither network nor
 * account, so it runs in the startup sync.
 */
public class StdPlanProviderBuiltIn extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderBuiltIn";

    /**
     * Assets folder holding the built-in .plan files.
     */
    private static final String ASSETS_FOLDER = "plans";

    private static final String PLAN_EXT = ".plan";

    /**
     * Source type 0 must match the built-in case in StdPlanResources.toString.
     */
    public StdPlanProviderBuiltIn(@NonNull Context context) {
        super(context, CruxPlanProviderType.WAHOO_BUILT_IN);
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getNameId() {
        return R.string.WAHOO;
    }

    @Override
    public boolean isSyncOnStartup() {
        return true;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    /**
     * Always true: the plans come with the app.
     */
    @Override
    public boolean isAuthenticated() {
        return true;
    }

    /**
     * Copies each built-in plan out of the assets and imports it. Returns false when the assets
     * cannot be listed or the plans folder is unavailable; a plan that cannot be copied is skipped.
     */
    @Override
    public boolean sync() {
        StdFileManager stdFileManager = StdFileManager.get();
        // Only used as a check here; a null folder means storage is unavailable and nothing is
        // copied.
        if (stdFileManager.getPlansFolder(getProviderType()) == null) {
            Log.e(TAG, "sync FS error");
            return false;
        }

        AssetManager assets = getContext().getAssets();
        String[] names;
        try {
            names = assets.list(ASSETS_FOLDER);
        } catch (IOException e) {
            Log.e(TAG, "sync list IOException", e);
            return false;
        }
        if (names == null) {
            // A null listing is treated as no plans, so the sync still runs, imports nothing and
            // returns true.
            names = new String[0];
        }

        File tmpFolder = stdFileManager.getTmpFolder("StdPlanProviderBuiltInTmpFolder");
        Array<PairNonNull<CruxPlanId, File>> plansToImport = new Array<>();

        for (String name : names) {
            // The match is case-sensitive, e.g. "base.plan" is taken while "base.PLAN" and
            // "notes.txt" are skipped.
            if (!name.endsWith(PLAN_EXT)) {
                continue;
            }
            String id = name.substring(0, name.length() - PLAN_EXT.length());
            // For "base.plan" the id is "base" and the temp file name is the provider type
            // followed by "base.plan", the same type and id used for the CruxPlanId below.
            File tmpPlanFile = new File(tmpFolder, getProviderType() + id + PLAN_EXT);

            if (!copyAsset(assets, ASSETS_FOLDER + "/" + name, tmpPlanFile)) {
                // A plan whose copy fails is left out of the import but does not stop the others.
                continue;
            }
            plansToImport.add(new PairNonNull<>(new CruxPlanId(getProviderType(), id), tmpPlanFile));
        }

        Log.v(TAG, "sync", plansToImport.size(), "built-in plans");

        checkImportPlans(plansToImport);

        FileHelper.deleteFolder(tmpFolder, true);
        // Returns true whatever the import did with each plan; only the folder and listing checks
        // can make sync fail.
        return true;
    }

    private static boolean copyAsset(@NonNull AssetManager assets, @NonNull String assetPath, @NonNull File dst) {
        // Parent folders are created first so the output stream can open.
        FileHelper.mkdirsForFile(dst);
        // Both streams close on every path; a copy that fails midway leaves a partial file in the
        // temp folder, which the folder delete in sync removes.
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAsset IOException", assetPath, e);
            return false;
        }
    }

    @Override
    public String toString() {
        return "StdPlanProviderBuiltIn []";
    }
}
