/*
 * Plugs ExporterMyFitnessPal into ShareSiteOAuthNoSignIn, which names the file with the "mfp.json"
 * extension and calls exportFile on a background task. It then fails the upload, with IO_ERROR
 * when the export returns false and AUTH_ERROR otherwise.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.ExporterMyFitnessPal;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * Share site for MyFitnessPal, which takes a workout as a JSON exercise entry (calories, duration,
 * distance, heart rate) and signs in with OAuth. Stand-in for the site's sign-in service, which
 * can't be reached here: an upload writes the workout's file (mfp.json, with ExporterMyFitnessPal;
 * it carries the access token) and then fails.
 */
public class MyFitnessPalClient extends ShareSiteOAuthNoSignIn {

    private static final String TAG = "MyFitnessPalClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/myfitnesspal";

    public MyFitnessPalClient(Context context) {
        super(context, REDIRECT_URL, "mfp.json");
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MY_FITNESS_PAL;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected boolean exportFile(@NonNull StdWorkout stdWorkout, @NonNull File file,
                                 @NonNull Exporter.ExportListener progress) {
        // This exporter takes getAccessToken() instead of the progress listener, so no export
        // progress ever reaches the UploadListener for this site. The token is read when the
        // export runs, on the background thread.
        return ExporterMyFitnessPal.exportSync(stdWorkout, file, getAccessToken());
    }
}
