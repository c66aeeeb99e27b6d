/*
 * Writes the samples of a StdWorkout to a plain text file. exportAsync reads the app label on the
 * calling thread and passes exportSync to ExportHelper.exportAsync, with L as the result logger.
 * exportSync first picks the columns, which are the data types the workout contains in
 * CruxDataType.VALUES order. It then writes the comment and header lines and loops over the
 * samples, writing one line each with the same columns. csv quotes free-text fields and fmt
 * shortens numbers; the writer is always closed through ExportHelper.close.
 */
package com.ralrevio.support.export;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Writes the samples of a workout as CSV: a comment line naming the app and the workout, a header
 * line, then one line per sample with its number, time (ms since 1970), active flag, session and
 * lap, and a column for each data type the workout holds (empty where a sample has no value).
 * Values are written in the units the workout stores them in, with '.' as decimal point.
 */
public class ExporterStdWorkoutCsv {

    private static final String TAG = "ExporterStdWorkoutCsv";

    private static final Logger L = new Logger(TAG);

    public static void exportAsync(final Context context, final StdWorkout workout, final File file,
                                   final ExportListener listener) {
        // Read before the background task starts, so only the plain string is carried into it.
        final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        ExportHelper.exportAsync(TAG, L, new ExportHelper.SyncExport() {
            @Override
            public boolean export(@NonNull ExportListener progress) {
                return exportSync(appName, workout, file, progress);
            }
        }, listener);
    }

    private static boolean exportSync(@NonNull String appName, final StdWorkout workout, File file,
                                      @Nullable final ExportListener listener) {
        L.i("exportSync", workout, file);
        // Fixed once for the file so the header and every sample line list the same columns in the
        // same order.
        final List<CruxDataType> columns = new ArrayList<>();
        for (CruxDataType dataType : CruxDataType.VALUES) {
            if (workout.contains(dataType)) {
                columns.add(dataType);
            }
        }

        BufferedWriter buf = null;
        try {
            buf = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
            // A final alias of buf, because the anonymous Looper can only capture final variables.
            final BufferedWriter out = buf;
            // App and workout names go through csv so a comma inside them does not split the
            // field; a null name gives an empty field.
            out.write("# " + csv(appName) + "," + csv(workout.getName()) + "," + workout.getStartTime().format("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            out.newLine();
            StringBuilder header = new StringBuilder("sample,time_ms,active,session,lap");
            for (CruxDataType dataType : columns) {
                // Each column is titled with the enum constant's name.
                header.append(',').append(dataType.name());
            }
            out.write(header.toString());
            out.newLine();

            final int sampleCount = workout.getSampleCount();
            final AtomicInteger lastPercent = new AtomicInteger(0);
            final AtomicReference<IOException> error = new AtomicReference<>();
            final boolean looped = workout.loop(new StdSample.Looper() {
                @Override
                public boolean onStdSample(int sampleNum, StdSample sample) {
                    ExportHelper.reportProgress(listener, lastPercent, sampleNum, sampleCount);
                    StringBuilder line = new StringBuilder();
                    // The fixed columns come first and match the five header names; active is
                    // written as 1 or 0.
                    line.append(sampleNum).append(',')
                            .append(sample.getTimeMs()).append(',')
                            .append(sample.isActive() ? 1 : 0).append(',')
                            .append(sample.getSessionIndex()).append(',')
                            .append(sample.getLapIndex());
                    for (CruxDataType dataType : columns) {
                        // The comma is written even for a missing value so later columns keep
                        // their position: with columns A and B and only B = 72, the line ends
                        // ",,72".
                        line.append(',');
                        final Double value = sample.getValue(dataType);
                        if (value != null) {
                            line.append(fmt(value));
                        }
                    }
                    try {
                        out.write(line.toString());
                        out.newLine();
                        return true;
                    } catch (IOException e) {
                        // Kept for after the loop, and false is handed back to loop.
                        error.set(e);
                        return false;
                    }
                }
            });
            // The write error is checked before looped, so it reaches the catch below and is
            // logged.
            if (error.get() != null) {
                throw error.get();
            }
            // A loop that stopped without a write error gives false without a log line.
            if (!looped) {
                return false;
            }
            return true;
        } catch (IOException e) {
            L.e("exportSync IOException", e);
            return false;
        } finally {
            ExportHelper.close(L, buf);
        }
    }

    /**
     * A text field, quoted when it holds a comma, a quote or a line break.
     */
    @NonNull
    private static String csv(@Nullable String text) {
        if (text == null) {
            return "";
        }
        if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
            // Quotes inside the text are doubled, so say "hi", ok becomes "say ""hi"", ok".
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    private static String fmt(double value) {
        // Whole numbers below 1e15 in magnitude are written without decimals, so 72.0 becomes
        // "72"; other values use six decimals with the trailing zeros cut, so 2.5 becomes "2.5".
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return String.format(Locale.US, "%.6f", value).replaceAll("0+$", "");
    }
}
