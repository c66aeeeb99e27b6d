/*
 * Writes a StdWorkout as a PWX XML document through ExportHelper.writeXml. exportSync emits the
 * workout header, a summarydata block for the whole workout, one segment per lap with its own
 * summarydata, and then the samples, in that order. writeSummary and writeMinMaxAvg turn period
 * statistics into elements, and writeSamples walks the samples with workout.loop, reporting
 * progress and writing one sample element for each. The Looper callback cannot throw IOException,
 * so a write error is captured, returned and then rethrown inside write, which makes writeXml
 * report false.
 */
package com.ralrevio.support.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a workout in the PWX format (TrainingPeaks): the workout summary, a segment with the
 * summary of each lap, and a sample per second. Heart rate and cadence are per minute, speed in
 * m/s, power in W, distance and altitude in m and work in kJ; times are seconds from the start.
 */
public class ExporterPwx {

    private static final String TAG = "ExporterPwx";

    private static final Logger L = new Logger(TAG);

    /**
     * Bound as the default namespace, so every element is written without a prefix.
     */
    private static final String NS_PWX = "http://www.peaksware.com/PWX/1/0";

    public static void exportAsync(final StdWorkout workout, final File file, final ExportListener listener) {
        // No result logger is passed, so the result of the background export is not logged here.
        ExportHelper.exportAsync(TAG, null, new ExportHelper.SyncExport() {
            @Override
            public boolean export(@NonNull ExportListener progress) {
                return exportSync(workout, file, progress);
            }
        }, listener);
    }

    /**
     * @return false when the file could not be written
     */
    public static boolean exportSync(final StdWorkout workout, File file, @Nullable final ExportListener listener) {
        L.i("exportSync", workout, file);
        return ExportHelper.writeXml(L, file, new ExportHelper.XmlContent() {
            @Override
            public void write(@NonNull XmlSerializer xml) throws IOException {
                // The prefix must be bound before the root start tag so the namespace is declared
                // on pwx itself.
                xml.setPrefix("", NS_PWX);
                xml.startTag(NS_PWX, "pwx");
                xml.attribute("", "version", "1.0");

                xml.startTag(NS_PWX, "workout");
                tagText(xml, "sportType", CruxWorkoutType.getPwxActivityType(workout.getCruxWorkoutType()));
                final String name = workout.getName();
                if (name != null && !name.isEmpty()) {
                    tagText(xml, "title", name);
                }
                // Local wall-clock time, without a zone
                tagText(xml, "time", workout.getStartTime().format("yyyy-MM-dd'T'HH:mm:ss"));

                // One reference time for every beginning and timeoffset, so the workout, the
                // segments and the samples line up.
                final long startTimeMs = workout.getStartTimeMs();
                writeSummary(xml, workout.getWorkout(), startTimeMs);

                final int lapCount = workout.getWorkoutLapCount();
                for (int i = 0; i < lapCount; i++) {
                    final StdPeriod lap = workout.getLap(i);
                    xml.startTag(NS_PWX, "segment");
                    final String lapName = lap.getName();
                    // Laps without a name are numbered from 1, so the lap at index 0 becomes "Lap
                    // 1".
                    tagText(xml, "name", (lapName != null && !lapName.isEmpty()) ? lapName : "Lap " + (i + 1));
                    writeSummary(xml, lap, startTimeMs);
                    xml.endTag(NS_PWX, "segment");
                }

                // Samples come after all segments; a captured error is rethrown so writeXml logs
                // it and returns false instead of finishing the document.
                final IOException error = writeSamples(xml, workout, listener);
                if (error != null) {
                    throw error;
                }

                xml.endTag(NS_PWX, "workout");
                xml.endTag(NS_PWX, "pwx");
            }
        });
    }

    /**
     * The summarydata of a period; beginning is its start in seconds from the workout start.
     */
    private static void writeSummary(XmlSerializer xml, StdPeriod period, long workoutStartMs) throws IOException {
        xml.startTag(NS_PWX, "summarydata");
        // A period that starts before the workout gets 0 rather than a negative offset; a lap
        // starting 90500 ms after the workout start gives "90.5".
        tagText(xml, "beginning", ExportHelper.fmt(Math.max(0, period.getStartTimeMs() - workoutStartMs) / 1000.0));
        tagText(xml, "duration", ExportHelper.fmt(period.getTotalDurationMs() / 1000.0));
        tagText(xml, "durationstopped", ExportHelper.fmt(period.getPausedDurationMs() / 1000.0));
        // The accumulated work; the element is left out when the period has none.
        final Double work = period.getValue(CruxDataType.WORK, CruxAvgType.ACCUM);
        if (work != null) {
            // J to kJ
            tagText(xml, "work", ExportHelper.fmt(work / 1000.0));
        }
        // Heart rate and cadence are scaled by 60, so an average of 2.5 becomes "150".
        writeMinMaxAvg(xml, "hr", period, CruxDataType.HEARTRATE, 60);
        writeMinMaxAvg(xml, "spd", period, CruxDataType.SPEED, 1);
        writeMinMaxAvg(xml, "pwr", period, CruxDataType.POWER, 1);
        writeMinMaxAvg(xml, "cad", period, CruxDataType.CADENCE, 60);
        // Distance is one accumulated value rather than a max/min/avg element, and it is written
        // unscaled.
        final Double distance = period.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
        if (distance != null) {
            tagText(xml, "dist", ExportHelper.fmt(distance));
        }
        writeMinMaxAvg(xml, "alt", period, CruxDataType.ELEVATION, 1);
        writeMinMaxAvg(xml, "temp", period, CruxDataType.TEMPERATURE, 1);
        xml.endTag(NS_PWX, "summarydata");
    }

    /**
     * An element with max, min and avg attributes, scaled (60 turns per-second values into
     * per-minute ones); left out when the period has no average of the type.
     */
    private static void writeMinMaxAvg(XmlSerializer xml, String tag, StdPeriod period, CruxDataType type, double scale)
            throws IOException {
        // The average alone decides whether the element is written; a max or min without an
        // average is dropped.
        final Double avg = period.getValue(type, CruxAvgType.AVG);
        if (avg == null) {
            return;
        }
        xml.startTag(NS_PWX, tag);
        final Double max = period.getValue(type, CruxAvgType.MAX);
        // Max and min are each optional, while avg is always written once the element exists.
        if (max != null) xml.attribute("", "max", ExportHelper.fmt(max * scale));
        final Double min = period.getValue(type, CruxAvgType.MIN);
        if (min != null) xml.attribute("", "min", ExportHelper.fmt(min * scale));
        xml.attribute("", "avg", ExportHelper.fmt(avg * scale));
        xml.endTag(NS_PWX, tag);
    }

    @Nullable
    private static IOException writeSamples(final XmlSerializer xml, final StdWorkout workout,
                                            @Nullable final ExportListener listener) {
        final long startTimeMs = workout.getStartTimeMs();
        final int sampleCount = workout.getSampleCount();
        // Atomic holders serve as mutable values the anonymous Looper can update; lastPercent
        // carries the last reported percent from one sample to the next.
        final AtomicInteger lastPercent = new AtomicInteger(0);
        final AtomicReference<IOException> error = new AtomicReference<>();
        workout.loop(new StdSample.Looper() {
            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                ExportHelper.reportProgress(listener, lastPercent, sampleNum, sampleCount);
                // A sample without a positive time is placed at one per second from the start, so
                // sample 30 sits at 30000 ms.
                final long offsetMs = sample.getTimeMs() > 0 ? sample.getTimeMs() - startTimeMs : sampleNum * 1000L;
                try {
                    xml.startTag(NS_PWX, "sample");
                    // Clamped at 0 so a sample stamped before the start still gets a non-negative
                    // offset.
                    tagText(xml, "timeoffset", ExportHelper.fmt(Math.max(0, offsetMs) / 1000.0));
                    sampleValue(xml, "hr", sample, CruxDataType.HEARTRATE, 60);
                    sampleValue(xml, "spd", sample, CruxDataType.SPEED, 1);
                    sampleValue(xml, "pwr", sample, CruxDataType.POWER, 1);
                    sampleValue(xml, "cad", sample, CruxDataType.CADENCE, 60);
                    // Distance, position, altitude and temperature are written unscaled.
                    sampleValue(xml, "dist", sample, CruxDataType.DISTANCE, 1);
                    sampleValue(xml, "lat", sample, CruxDataType.LAT, 1);
                    sampleValue(xml, "lon", sample, CruxDataType.LON, 1);
                    sampleValue(xml, "alt", sample, CruxDataType.ELEVATION, 1);
                    sampleValue(xml, "temp", sample, CruxDataType.TEMPERATURE, 1);
                    xml.endTag(NS_PWX, "sample");
                    return true;
                } catch (IOException e) {
                    // The exception cannot leave the callback, so it is kept for writeSamples to
                    // return, and false is handed back to loop.
                    error.set(e);
                    return false;
                }
            }
        });
        // Null when every sample was written.
        return error.get();
    }

    private static void sampleValue(XmlSerializer xml, String tag, StdSample sample, CruxDataType type, double scale)
            throws IOException {
        // A missing value leaves the element out of this sample, so different samples can have
        // different children.
        final Double value = sample.getValue(type);
        if (value != null) {
            tagText(xml, tag, ExportHelper.fmt(value * scale));
        }
    }

    /**
     * Every PWX element uses NS_PWX; the serializer escapes the text.
     */
    private static void tagText(XmlSerializer xml, String tag, @NonNull String text) throws IOException {
        xml.startTag(NS_PWX, tag);
        xml.text(text);
        xml.endTag(NS_PWX, tag);
    }
}
