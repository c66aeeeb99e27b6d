/*
 * Builds a run summary XML file in two passes. First, workout.loop walks every sample, reporting
 * progress and turning the running distance into a comma-separated list of km values, one for each
 * ten-second step; if the samples cannot be read, the method returns false before the file is
 * opened. Then ExportHelper.writeXml writes the runSummary from the whole-workout period and puts
 * the collected list into a single extendedData element.
 */
package com.ralrevio.support.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.export.Exporter.ExporterDateFmt;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a workout as a run XML file (sportsData): the run summary (start, duration in ms,
 * distance in km, calories) and the distance covered, in km, every ten seconds.
 */
public class ExporterRunXml {

    private static final String TAG = "ExporterRunXml";

    private static final Logger L = new Logger(TAG);

    /** Seconds between the values of the distance series. */
    private static final int INTERVAL_SECS = 10;

    /**
     * @return false when the file could not be written
     */
    public static boolean exportSync(final StdWorkout workout, File file, @Nullable final ExportListener listener) {
        L.i("exportSync", workout, file);

        // The distance at each interval; a sample without distance repeats the last known one
        final StringBuilder distances = new StringBuilder();
        final int sampleCount = workout.getSampleCount();
        final AtomicInteger lastPercent = new AtomicInteger(0);
        // Single-element arrays act as mutable variables for the anonymous Looper; lastDistanceM
        // starts at 0, so points before any distance is known report 0.
        final double[] lastDistanceM = {0};
        final long startTimeMs = workout.getStartTimeMs();
        // Offset in ms of the next ten-second point still to be written; starting at 0 makes the
        // first sample write the value for 0 s.
        final long[] nextIntervalMs = {0};
        final boolean looped = workout.loop(new StdSample.Looper() {
            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                ExportHelper.reportProgress(listener, lastPercent, sampleNum, sampleCount);
                final Double distanceM = sample.getValue(CruxDataType.DISTANCE);
                if (distanceM != null) {
                    lastDistanceM[0] = distanceM;
                }
                // Without a positive sample time, samples are taken as one per second, so sample
                // 25 sits at 25000 ms.
                final long offsetMs = sample.getTimeMs() > 0 ? sample.getTimeMs() - startTimeMs : sampleNum * 1000L;
                // The loop fills every point the sample has passed: with the next point at 10000
                // and a sample at 35000 ms, the same distance is appended for 10, 20 and 30 s, and
                // the next point becomes 40000. A sample falling between two points appends
                // nothing.
                while (offsetMs >= nextIntervalMs[0]) {
                    if (distances.length() > 0) distances.append(", ");
                    // Metres become km with four decimals, so 1234.5 m gives "1.2345".
                    distances.append(String.format(Locale.US, "%.4f", lastDistanceM[0] / 1000.0));
                    nextIntervalMs[0] += INTERVAL_SECS * 1000L;
                }
                return true;
            }
        });
        if (!looped) {
            L.e("exportSync samples not read");
            return false;
        }

        // The whole-workout period supplies the duration, distance and calories.
        final StdPeriod summary = workout.getWorkout();
        return ExportHelper.writeXml(L, file, new ExportHelper.XmlContent() {
            @Override
            public void write(@NonNull XmlSerializer xml) throws IOException {
                xml.startTag("", "sportsData");

                xml.startTag("", "runSummary");
                tagText(xml, "time", ExporterDateFmt.fmt(workout.getStartTime(), ExporterDateFmt.APPEND_GMT_OFFSET));
                tagText(xml, "duration", Long.toString(summary.getActiveDurationMs()));
                xml.startTag("", "distance");
                xml.attribute("", "unit", "km");
                // A missing distance is written as 0.0000.
                xml.text(String.format(Locale.US, "%.4f", summary.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0) / 1000.0));
                xml.endTag("", "distance");
                // Calories are rounded to a whole number, and written as 0 when absent.
                tagText(xml, "calories", Long.toString(Math.round(summary.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0))));
                xml.endTag("", "runSummary");

                xml.startTag("", "extendedDataList");
                xml.startTag("", "extendedData");
                xml.attribute("", "dataType", "distance");
                xml.attribute("", "intervalType", "time");
                xml.attribute("", "intervalUnit", "s");
                xml.attribute("", "intervalValue", Integer.toString(INTERVAL_SECS));
                // The list built in the first pass, with values separated by ", ".
                xml.text(distances.toString());
                xml.endTag("", "extendedData");
                xml.endTag("", "extendedDataList");

                xml.endTag("", "sportsData");
            }
        });
    }

    /**
     * Elements in this format have no namespace.
     */
    private static void tagText(XmlSerializer xml, String tag, String text) throws IOException {
        xml.startTag("", tag);
        xml.text(text);
        xml.endTag("", tag);
    }
}
