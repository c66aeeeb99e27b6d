/*
 * Writes a StdWorkout as a TCX TrainingCenterDatabase through ExportHelper.writeXml. exportSync
 * writes the Activity and its Id, then calls writeLaps. writeLaps opens the first lap, walks the
 * samples with workout.loop, closes and opens laps as sample times cross lap starts, and writes a
 * Trackpoint for each sample; laps that no sample reached are written empty afterwards. Notes,
 * Creator and Author close the document. Creator and Author come from app info in static fields
 * that setAppInfo sets and writeApp reads, both synchronized on the class. IOExceptions from the
 * sample callback are returned and then rethrown, so writeXml returns false.
 */
package com.ralrevio.support.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.export.Exporter.ExporterDateFmt;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a workout as a Training Center XML (TCX) activity: one Lap per workout lap (or one for the
 * whole workout when it has no laps), with the lap summary and a Trackpoint per sample. Samples are
 * put in the lap whose time span holds them. Heart rate and cadence are written per minute, speed
 * in m/s and power in W (the ActivityExtension TPX values).
 */
public class ExporterTcx {

    private static final String TAG = "ExporterTcx";

    private static final Logger L = new Logger(TAG);

    private static final String NS_TCX = "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2";
    private static final String NS_TPX = "http://www.garmin.com/xmlschemas/ActivityExtension/v2";
    /**
     * Bound to the xsi prefix for the xsi:type attribute of Creator and Author.
     */
    private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Shared by every export and empty until setAppInfo is called; until then writeApp writes an
     * empty Name, version 0.0 and ProductID 0.
     */
    private static String sAppName = "";
    private static String sProductId = "";
    private static String sVersion = "";

    /**
     * The application named as the author and creator of the files written.
     */
    public static synchronized void setAppInfo(@Nullable String appName, @Nullable String productId, @Nullable String version) {
        // Nulls become empty strings so writeApp never sees null.
        sAppName = appName != null ? appName : "";
        sProductId = productId != null ? productId : "";
        sVersion = version != null ? version : "";
    }

    /**
     * Runs exportSync in the background; progress and completion go to the listener on the main
     * thread. onExportComplete is called whether or not the file was written.
     */
    public static void exportAsync(final StdWorkout workout, final File file, final int dateFormat,
                                   final ShareSiteType shareSiteType, final ExportListener listener) {
        // No result logger is passed, so only failures are logged, by writeXml.
        ExportHelper.exportAsync(TAG, null, new ExportHelper.SyncExport() {
            @Override
            public boolean export(@NonNull ExportListener progress) {
                return exportSync(workout, file, dateFormat, shareSiteType, progress);
            }
        }, listener);
    }

    /**
     * Sites that require locations (ShareSiteType.requiresLocations) get only the samples that
     * have a position.
     *
     * @return false when the file could not be written
     */
    public static boolean exportSync(final StdWorkout workout, File file, final int dateFormat,
                                     @NonNull ShareSiteType shareSiteType, @Nullable final ExportListener listener) {
        L.i("exportSync", workout, file, dateFormat, shareSiteType);
        return ExportHelper.writeXml(L, file, new ExportHelper.XmlContent() {
            @Override
            public void write(@NonNull XmlSerializer xml) throws IOException {
                // All prefixes are bound before the root start tag so their namespace declarations
                // sit on TrainingCenterDatabase.
                xml.setPrefix("", NS_TCX);
                xml.setPrefix("ns3", NS_TPX);
                xml.setPrefix("xsi", NS_XSI);
                xml.startTag(NS_TCX, "TrainingCenterDatabase");

                xml.startTag(NS_TCX, "Activities");
                xml.startTag(NS_TCX, "Activity");
                xml.attribute("", "Sport", CruxWorkoutType.getTcxActivityType(workout.getCruxWorkoutType()));
                // The activity Id is its start time, in the same dateFormat as the lap and
                // trackpoint times.
                tagText(xml, "Id", ExporterDateFmt.fmt(workout.getStartTime(), dateFormat));

                // Decided once for every trackpoint in the file.
                final boolean positionsOnly = shareSiteType.requiresLocations();
                // A write error caught in the sample loop comes back as a value and is rethrown
                // here, so writeXml logs it and returns false.
                final IOException error = writeLaps(xml, workout, dateFormat, positionsOnly, listener);
                if (error != null) {
                    throw error;
                }

                final String name = workout.getName();
                if (name != null && !name.isEmpty()) {
                    tagText(xml, "Notes", name);
                }
                // Creator goes inside Activity after the laps and Notes; Author follows Activities
                // at the root level.
                writeApp(xml, "Creator", "Device_t");
                xml.endTag(NS_TCX, "Activity");
                xml.endTag(NS_TCX, "Activities");

                writeApp(xml, "Author", "Application_t");

                xml.endTag(NS_TCX, "TrainingCenterDatabase");
            }
        });
    }

    /**
     * @return the error that stopped the writing, or null
     */
    @Nullable
    private static IOException writeLaps(final XmlSerializer xml, final StdWorkout workout, final int dateFormat,
                                         final boolean positionsOnly, @Nullable final ExportListener listener) throws IOException {
        final int lapCount = workout.getWorkoutLapCount();
        // Always holds at least one entry, because a workout without laps is exported as a single
        // lap made of the whole workout period.
        final StdPeriod[] laps = new StdPeriod[Math.max(1, lapCount)];
        if (lapCount == 0) {
            laps[0] = workout.getWorkout();
        } else {
            for (int i = 0; i < lapCount; i++) {
                laps[i] = workout.getLap(i);
            }
        }

        final long startTimeMs = workout.getStartTimeMs();
        final int sampleCount = workout.getSampleCount();
        // Index of the lap currently open, advanced by the callback; atomic holders are used
        // because the anonymous Looper cannot assign captured locals.
        final AtomicInteger lapIdx = new AtomicInteger(0);
        final AtomicInteger lastPercent = new AtomicInteger(0);
        final AtomicReference<IOException> error = new AtomicReference<>();

        // The first lap is opened before any sample, so samples earlier than its start still land
        // in it.
        startLap(xml, laps[0], dateFormat);
        workout.loop(new StdSample.Looper() {
            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                ExportHelper.reportProgress(listener, lastPercent, sampleNum, sampleCount);
                // This is an absolute time, not an offset: without a positive sample time, sample
                // 20 sits at startTimeMs + 20000.
                final long timeMs = sample.getTimeMs() > 0 ? sample.getTimeMs() : startTimeMs + sampleNum * 1000L;
                try {
                    // Move on to the lap that holds this sample's time
                    while (lapIdx.get() + 1 < laps.length && timeMs >= laps[lapIdx.get() + 1].getStartTimeMs()) {
                        // With laps starting at 0, 600 and 1200 s and lap 0 open, a sample at 1250
                        // s closes lap 0, opens lap 1, closes it at once and opens lap 2, so lap 1
                        // is written with an empty Track.
                        endLap(xml);
                        startLap(xml, laps[lapIdx.incrementAndGet()], dateFormat);
                    }
                    // Trackpoints go into the Track that startLap left open.
                    writeTrackpoint(xml, sample, timeMs, dateFormat, positionsOnly);
                    return true;
                } catch (IOException e) {
                    error.set(e);
                    return false;
                }
            }
        });
        // Closes the lap that is still open when the loop ends.
        endLap(xml);
        // Laps that no sample reached still get their summary
        for (int i = lapIdx.get() + 1; i < laps.length; i++) {
            startLap(xml, laps[i], dateFormat);
            endLap(xml);
        }
        // Null when every trackpoint was written.
        return error.get();
    }

    private static void startLap(XmlSerializer xml, StdPeriod lap, int dateFormat) throws IOException {
        xml.startTag(NS_TCX, "Lap");
        // Lap start times use the same dateFormat as the Id.
        xml.attribute("", "StartTime", ExporterDateFmt.fmt(TimeInstant.fromMs(lap.getStartTimeMs()), dateFormat));
        // TotalTimeSeconds comes from the active duration in ms, so 605250 ms gives "605.25".
        tagText(xml, "TotalTimeSeconds", ExportHelper.fmt(lap.getActiveDurationMs() / 1000.0));
        tagText(xml, "DistanceMeters", ExportHelper.fmt(lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0)));
        final Double maxSpeed = lap.getValue(CruxDataType.SPEED, CruxAvgType.MAX);
        if (maxSpeed != null) {
            tagText(xml, "MaximumSpeed", ExportHelper.fmt(maxSpeed));
        }
        // Calories are rounded, and written as 0 when the lap has none.
        tagText(xml, "Calories", Long.toString(Math.round(lap.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0))));
        final Double avgHr = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
        if (avgHr != null) {
            // The per-second rate times 60, rounded, so 2.4833 gives 149.
            tagValue(xml, "AverageHeartRateBpm", Long.toString(Math.round(avgHr * 60)));
        }
        final Double maxHr = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
        if (maxHr != null) {
            tagValue(xml, "MaximumHeartRateBpm", Long.toString(Math.round(maxHr * 60)));
        }
        tagText(xml, "Intensity", "Active");
        final Double avgCadence = lap.getValue(CruxDataType.CADENCE, CruxAvgType.AVG);
        if (avgCadence != null) {
            // Scaled to per minute and capped at 254: an average of 4.5 gives 270, which is
            // written as 254.
            tagText(xml, "Cadence", Long.toString(Math.min(254, Math.round(avgCadence * 60))));
        }
        tagText(xml, "TriggerMethod", "Manual");
        // Track stays open for the trackpoints, and endLap closes it together with Lap, so each
        // startLap needs exactly one endLap.
        xml.startTag(NS_TCX, "Track");
    }

    private static void endLap(XmlSerializer xml) throws IOException {
        xml.endTag(NS_TCX, "Track");
        xml.endTag(NS_TCX, "Lap");
    }

    private static void writeTrackpoint(XmlSerializer xml, StdSample sample, long timeMs, int dateFormat,
                                        boolean positionsOnly) throws IOException {
        final Double lat = sample.getValue(CruxDataType.LAT);
        final Double lon = sample.getValue(CruxDataType.LON);
        final boolean hasPosition = lat != null && lon != null;
        // When the site requires locations, samples without both coordinates are skipped entirely,
        // though they still count toward progress and lap changes.
        if (positionsOnly && !hasPosition) {
            return;
        }
        xml.startTag(NS_TCX, "Trackpoint");
        tagText(xml, "Time", ExporterDateFmt.fmt(TimeInstant.fromMs(timeMs), dateFormat));
        // Position needs both coordinates, so a sample with only one of them gets no Position.
        if (hasPosition) {
            xml.startTag(NS_TCX, "Position");
            tagText(xml, "LatitudeDegrees", ExportHelper.fmt(lat));
            tagText(xml, "LongitudeDegrees", ExportHelper.fmt(lon));
            xml.endTag(NS_TCX, "Position");
        }
        final Double elevation = sample.getValue(CruxDataType.ELEVATION);
        if (elevation != null) {
            tagText(xml, "AltitudeMeters", ExportHelper.fmt(elevation));
        }
        final Double distance = sample.getValue(CruxDataType.DISTANCE);
        if (distance != null) {
            tagText(xml, "DistanceMeters", ExportHelper.fmt(distance));
        }
        final Double hr = sample.getValue(CruxDataType.HEARTRATE);
        if (hr != null) {
            tagValue(xml, "HeartRateBpm", Long.toString(Math.round(hr * 60)));
        }
        final Double cadence = sample.getValue(CruxDataType.CADENCE);
        if (cadence != null) {
            // The same cap of 254 as the lap cadence.
            tagText(xml, "Cadence", Long.toString(Math.min(254, Math.round(cadence * 60))));
        }
        final Double speed = sample.getValue(CruxDataType.SPEED);
        final Double power = sample.getValue(CruxDataType.POWER);
        // Extensions is written only when there is a speed or a power, with the TPX element in the
        // ActivityExtension namespace.
        if (speed != null || power != null) {
            xml.startTag(NS_TCX, "Extensions");
            xml.startTag(NS_TPX, "TPX");
            if (speed != null) {
                xml.startTag(NS_TPX, "Speed").text(ExportHelper.fmt(speed)).endTag(NS_TPX, "Speed");
            }
            if (power != null) {
                // Power is rounded to whole watts, while speed keeps up to six decimals.
                xml.startTag(NS_TPX, "Watts").text(Long.toString(Math.round(power))).endTag(NS_TPX, "Watts");
            }
            xml.endTag(NS_TPX, "TPX");
            xml.endTag(NS_TCX, "Extensions");
        }
        xml.endTag(NS_TCX, "Trackpoint");
    }

    /**
     * The Creator (a device) or Author (an application) element, named after the app info.
     */
    private static synchronized void writeApp(XmlSerializer xml, String tag, String type) throws IOException {
        // A version "2.5" is major 2, minor 5; parts that are not numbers count as 0
        final String[] parts = sVersion.split("\\.");
        // For example, "2.5.1" gives major 2 and minor 5, "3.0-beta" gives 3 and 0, and an empty
        // version gives 0 and 0.
        final String major = parts.length > 0 && parts[0].matches("\\d+") ? parts[0] : "0";
        final String minor = parts.length > 1 && parts[1].matches("\\d+") ? parts[1] : "0";

        xml.startTag(NS_TCX, tag);
        // xsi:type tells Device_t apart from Application_t, and that choice decides the children
        // written below.
        xml.attribute(NS_XSI, "type", type);
        tagText(xml, "Name", sAppName);
        if (type.equals("Device_t")) {
            tagText(xml, "UnitId", "0");
            // A ProductID that is not all digits is written as 0.
            tagText(xml, "ProductID", sProductId.matches("\\d+") ? sProductId : "0");
            writeVersion(xml, major, minor);
        } else {
            xml.startTag(NS_TCX, "Build");
            writeVersion(xml, major, minor);
            xml.endTag(NS_TCX, "Build");
            // The language code of the default locale at the time of writing.
            tagText(xml, "LangID", Locale.getDefault().getLanguage());
            tagText(xml, "PartNumber", "000-00000-00");
        }
        xml.endTag(NS_TCX, tag);
    }

    private static void writeVersion(XmlSerializer xml, String major, String minor) throws IOException {
        xml.startTag(NS_TCX, "Version");
        tagText(xml, "VersionMajor", major);
        tagText(xml, "VersionMinor", minor);
        xml.endTag(NS_TCX, "Version");
    }

    private static void tagText(XmlSerializer xml, String tag, String text) throws IOException {
        xml.startTag(NS_TCX, tag);
        xml.text(text);
        xml.endTag(NS_TCX, tag);
    }

    private static void tagValue(XmlSerializer xml, String tag, String value) throws IOException {
        xml.startTag(NS_TCX, tag);
        // Wraps the value in a Value child, so HeartRateBpm holds Value 150.
        tagText(xml, "Value", value);
        xml.endTag(NS_TCX, tag);
    }
}
