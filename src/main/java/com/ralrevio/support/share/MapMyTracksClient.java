/*
 * Plugs the GPX exporter into ShareSiteOAuthNoSignIn. That base class creates the export file with
 * the "gpx" extension, runs exportFile on a background task, and passes its percentages to the
 * UploadListener. It then reports the outcome, and it also supplies the authorisation page, the
 * redirect address and the refusal of any code.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.Exporter.ExporterDateFmt;
import com.ralrevio.support.export.ExporterGpx;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * Share site for MapMyTracks, which takes a workout as a GPX track and signs in with OAuth.
 * Stand-in for the site's sign-in service, which can't be reached here: an upload writes the
 * workout's file (gpx, with ExporterGpx) and then fails.
 */
public class MapMyTracksClient extends ShareSiteOAuthNoSignIn {

    private static final String TAG = "MapMyTracksClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/mapmytracks";

    public MapMyTracksClient(Context context) {
        // The extension is given without a dot; the base class hands it to createExportFile each
        // time an upload starts.
        super(context, REDIRECT_URL, "gpx");
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MAP_MY_TRACKS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected boolean exportFile(@NonNull StdWorkout stdWorkout, @NonNull File file,
                                 @NonNull Exporter.ExportListener progress) {
        // Timestamps use the UTC_AS_Z date format. The listener passed in is the base task's own,
        // so each percent the exporter reports reaches UploadListener.onExportProgress. The
        // boolean returned picks between the base class's IO_ERROR and AUTH_ERROR failures.
        return ExporterGpx.exportSync(stdWorkout, file, ExporterDateFmt.UTC_AS_Z, progress);
    }
}
