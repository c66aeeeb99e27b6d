package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.Exporter.ExporterDateFmt;
import com.ralrevio.support.export.ExporterGpx;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * Share site for MapMyTracks, which takes a workout as a GPX track. It signs in with OAuth. Signing
 * in is not available in this build; an upload writes the workout's file (gpx) and then fails.
 */
public class MapMyTracksClient extends ShareSiteOAuthNoSignIn {

    private static final String TAG = "MapMyTracksClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/mapmytracks";

    public MapMyTracksClient(Context context) {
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
        return ExporterGpx.exportSync(stdWorkout, file, ExporterDateFmt.UTC_AS_Z, progress);
    }
}
