/*
 * Selects and runs file exporters for a StdWorkout, and formats timestamps for them. export maps a
 * StdExportType to one exporter's asynchronous call and passes the caller's ExportListener
 * straight through. exportAllFormats calls the FIT, GPX, MFP, NIKE, PWX, RUNKEEP, RUNXML and TCX
 * exporters one after another, writing into one directory. They share a single listener that only
 * logs. ExporterDateFmt turns a TimeInstant into timestamp text chosen by an integer code.
 */
package com.ralrevio.support.export;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

public class Exporter {

    private static final Logger L = new Logger("Exporter");

    public static class ExporterDateFmt {
        /** Append the local timezone. %yyyy%-%MM%-%dd%T%HH%:%mm%:%ss%Z%ZZ or %yyyy%-%MM%-%dd%T%HH%:%mm%:%ss%-04:00 */
        public static final int APPEND_GMT_OFFSET = 0;

        /** Display as UTC. %yyyy%-%MM%-%dd%T%HH%:%mm%:%ss%Z */
        public static final int UTC_AS_Z = 1;

        /** Display the local timezone as 'Z'. %yyyy%-%MM%-%dd%T%HH%:%mm%:%ss%Z */
        public static final int LOCAL_TIME_AS_Z = 2;

        /**
         * Source-retention marker for int parameters meant to hold one of the three constants
         * above; it has no effect at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ExporterDateFmtEnum {
        }

        /**
         * Only UTC_AS_Z passes an explicit zone (GMT); the other cases use the TimeInstant's
         * default zone. LOCAL_TIME_AS_Z writes the local clock time followed by a literal Z. So
         * 14:00 local in a UTC-4 zone comes out as 14:00:00Z, while UTC_AS_Z gives 18:00:00Z.
         */
        public static String fmt(TimeInstant timeInstant, @ExporterDateFmtEnum int exporterDateFmt) {
            switch(exporterDateFmt) {
            case APPEND_GMT_OFFSET:
                return timeInstant.format("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

            case UTC_AS_Z:
                return timeInstant.format("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("GMT"));

            case LOCAL_TIME_AS_Z:
                return timeInstant.format("yyyy-MM-dd'T'HH:mm:ss'Z'");

            default:
                // Any other code is reported through Log.assert_ and then formatted exactly like
                // APPEND_GMT_OFFSET, so callers still get a timestamp.
                Log.assert_(exporterDateFmt);
                return timeInstant.format("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            }
        }
    }

    /**
     * Progress arrives as a percent plus sample index i out of count. ExporterFit computes percent
     * as 100*i/count, truncated.
     */
    public interface ExportListener {

        /** Callback when the export progress changes. */
        public void onExportProgress(int percent, int i, int count);

        /** Callback when the export has completed. */
        public void onExportComplete();

    }

    // *************************************************************************************************
    // EXPORT STRATEGIES
    // *************************************************************************************************

    public static void export(Context context, StdWorkout stdWorkout, StdExportType exportType, File dstFile, ExportListener listener) {
        // Each supported type starts its exporter and returns at once. Any other type falls to the
        // default and does nothing, so the listener is never called.
        switch (exportType) {
        case GPX:
            ExporterGpx.exportAsync(stdWorkout, dstFile, 1, listener);
            break;
        case TCX_STRAVA:
            ExporterTcx.exportAsync(stdWorkout, dstFile, ExporterDateFmt.APPEND_GMT_OFFSET, ShareSiteType.STRAVA, listener);
            break;
        case CSV:
            ExporterStdWorkoutCsv.exportAsync(context, stdWorkout, dstFile, listener);
            break;
        case PWX:
            ExporterPwx.exportAsync(stdWorkout, dstFile, listener);
            break;

        default:
            break; // not supported
        }
    }

    public static void exportAllFormats(StdWorkout stdWorkout, File dst) {
        // Holds the label of the exporter being run so the single shared listener below can tag
        // its log lines with it. It is set before each exporter call.
        final AtomicReference<String> exporter = new AtomicReference<>();

        ExportListener listener = new ExportListener() {

            @Override
            public void onExportComplete() {
                L.i("onExportComplete", exporter.get());
            }

            @Override
            public void onExportProgress(int percent, int i, int count) {
                L.i("onExportProgress", exporter.get(), percent);
            }

        };

        // dst is used as a directory: each exporter writes its own fixed file name inside it.
        exporter.set("FIT");
        ExporterFit.exportSync(
                stdWorkout,
                new File(dst, "export.fit"),
                listener);

        exporter.set("GPX");
        ExporterGpx.exportSync(
                stdWorkout,
                new File(dst, "export.gpx"),
                1,
                listener);

        exporter.set("MFP");
        ExporterMyFitnessPal.exportAsync(
                stdWorkout,
                new File(dst, "export.mmf.json"),
                "access_token",
                listener);

        exporter.set("NIKE");
        ExporterNikeFuel.exportSync(
                stdWorkout,
                new File(dst, "export.nike.json"),
                listener);

        exporter.set("PWX");
        ExporterPwx.exportSync(
                stdWorkout,
                new File(dst, "export.pwx"),
                listener);

        exporter.set("RUNKEEP");
        ExporterRunKeeper.exportSync(
                stdWorkout,
                new File(dst, "export.rk.json"),
                listener);

        exporter.set("RUNXML");
        ExporterRunXml.exportSync(
                stdWorkout,
                new File(dst, "export.run.xml"),
                listener);

        exporter.set("TCX-Strava");
        ExporterTcx.exportSync(
                stdWorkout,
                new File(dst, "export.strava.tcx.xml"),
                ExporterDateFmt.APPEND_GMT_OFFSET,
                ShareSiteType.STRAVA,
                listener);
    }

}
