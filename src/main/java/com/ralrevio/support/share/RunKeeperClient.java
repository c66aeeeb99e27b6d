/*
 * Plugs ExporterRunKeeper into ShareSiteOAuthNoSignIn, which writes the workout to a file with the
 * "rk.json" extension on a background task and relays export progress. It ends with IO_ERROR if
 * the export returned false, or AUTH_ERROR if it succeeded.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.ExporterRunKeeper;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * Share site for Runkeeper, which takes a workout as a JSON activity (path, distance and heart rate
 * series) and signs in with OAuth. Stand-in for the site's sign-in service, which can't be reached
 * here: an upload writes the workout's file (rk.json, with ExporterRunKeeper) and then fails.
 */
public class RunKeeperClient extends ShareSiteOAuthNoSignIn {

    private static final String TAG = "RunKeeperClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/runkeeper";

    public RunKeeperClient(Context context) {
        super(context, REDIRECT_URL, "rk.json");
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RUN_KEEPER;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected boolean exportFile(@NonNull StdWorkout stdWorkout, @NonNull File file,
                                 @NonNull Exporter.ExportListener progress) {
        // Passing the base task's listener through lets every percentage the exporter reports
        // reach UploadListener.onExportProgress.
        return ExporterRunKeeper.exportSync(stdWorkout, file, progress);
    }
}
