/*
 * Holds the static plumbing the workout exporters share. exportAsync wraps a SyncExport in an
 * AsyncTask: the export runs in onBackground with a forwarding listener, its progress is published
 * and replayed to the caller's listener in onProgressUpdate, and completion is reported once from
 * onComplete. Inside an export, reportProgress passes on only whole-percent changes, using an
 * AtomicInteger the caller owns. writeXml opens the file, runs an XmlContent between startDocument
 * and endDocument, always closes the writer through close, and turns any failure into a false
 * result.
 */
package com.ralrevio.support.export;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.export.Exporter.ExportListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

/**
 * What the PWX, TCX, run XML and CSV exporters share: running an export in the background,
 * reporting the progress of the samples, writing an XML document to a file and closing the file.
 */
final class ExportHelper {

    /**
     * One export of a workout to a file, run by exportAsync.
     */
    interface SyncExport {
        /**
         * @return false when the file could not be written
         */
        boolean export(@NonNull ExportListener listener);
    }

    /**
     * The content of an XML document, between its start and its end.
     */
    interface XmlContent {
        /**
         * Called after startDocument and before endDocument, so it must close every tag it opens;
         * any exception it throws makes writeXml log it and return false.
         */
        void write(@NonNull XmlSerializer xml) throws IOException;
    }

    /**
     * Only static members; never instantiated.
     */
    private ExportHelper() {
    }

    /**
     * Runs the export in the background; progress and completion go to the listener on the main
     * thread. onExportComplete is called whether or not the file was written; a resultLogger,
     * when given, logs the result first.
     */
    static void exportAsync(@NonNull String tag, @Nullable final Logger resultLogger,
                            @NonNull final SyncExport syncExport, @NonNull final ExportListener listener) {
        new AsyncTask<Void, Integer, Boolean>(tag, "exportAsync") {

            @Override
            protected Boolean onBackground(Void[] params) {
                // The inner listener is the one the export sees; the Boolean it returns becomes
                // result in onComplete.
                return syncExport.export(new ExportListener() {

                    @Override
                    public void onExportProgress(int percent, int sampleNum, int sampleCount) {
                        // The three values are packed into the Integer varargs and read back in
                        // the same order in onProgressUpdate.
                        publishProgress(percent, sampleNum, sampleCount);
                    }

                    @Override
                    public void onExportComplete() {
                        // Completion is reported once, from onComplete
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(values[0], values[1], values[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                // The cancelled flag is not checked, so every path that reaches onComplete tells
                // the listener the export is complete.
                if (resultLogger != null) {
                    resultLogger.i("exportAsync onComplete", result);
                }
                listener.onExportComplete();
            }
        }.start();
    }

    /**
     * Tells the listener, if any, the whole percent of the samples reached at sample sampleNum,
     * when it differs from the last one told (lastPercent, which starts at 0).
     */
    static void reportProgress(@Nullable ExportListener listener, @NonNull AtomicInteger lastPercent,
                               int sampleNum, int sampleCount) {
        if (listener != null && sampleCount > 0) {
            // The product is computed as a long so 100 * sampleNum cannot overflow int; for
            // example, sample 37 of 250 gives 3700 / 250 = 14.
            final int percent = (int) (100L * sampleNum / sampleCount);
            // getAndSet stores the new percent and returns the old one in one step, so each
            // percent is reported once; because lastPercent starts at 0, samples at 0 % are never
            // reported.
            if (lastPercent.getAndSet(percent) != percent) {
                listener.onExportProgress(percent, sampleNum, sampleCount);
            }
        }
    }

    /**
     * Writes an indented UTF-8 XML document with the given content to file.
     *
     * @return false when the file could not be written
     */
    static boolean writeXml(@NonNull Logger L, @NonNull File file, @NonNull XmlContent content) {
        BufferedWriter buf = null;
        try {
            // FileWriter(File) starts the file from empty rather than appending to it.
            buf = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
            final XmlSerializer xml = Xml.newSerializer();
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.setOutput(buf);
            xml.startDocument("UTF-8", false);
            content.write(xml);
            xml.endDocument();
            // Pushes the serializer's pending output into buf before returning; close in finally
            // then writes buf out to the file.
            xml.flush();
            return true;
        } catch (Exception e) {
            L.e("exportSync Exception", e);
            return false;
        } finally {
            // Runs after both the true and the false return, and gets a null buf when the
            // FileWriter could not be opened.
            close(L, buf);
        }
    }

    /**
     * Closes the file's writer, if it was opened; a failure is only logged.
     */
    static void close(@NonNull Logger L, @Nullable Writer buf) {
        if (buf != null) {
            try {
                buf.close();
            } catch (IOException e) {
                L.e("exportSync IOException (close)", e);
            }
        }
    }

    /**
     * The value with up to six decimals, without trailing zeros or a trailing point.
     */
    static String fmt(double value) {
        // For example, 2.5 becomes "2.500000" and then "2.5", while 3.0 becomes "3.000000", then
        // "3." and finally "3"; Locale.US keeps '.' as the decimal point.
        return String.format(Locale.US, "%.6f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
