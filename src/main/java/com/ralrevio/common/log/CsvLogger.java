/*
 * Writes rows of text values to a CSV file, optionally gzip-compressed. A Builder collects column
 * headers, and build opens the output, writes the header row and passes the same header list to
 * the logger. Callers fill cells with setCell or setCellTimeMs, then newLine writes the row and
 * blanks every cell; close ends the file. Cells are found by equals on the header object.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimeInstant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CsvLogger {

    public static class Builder {

        private final boolean zip;

        private final File file;

        private final List<Object> columnHeaders = new ArrayList<>();

        public Builder(File file, boolean zip) {
            this.file = file;
            this.zip = zip;
        }

        /**
         * Columns appear in call order; with two equal headers, setCell only ever reaches the
         * first one.
         */
        public Builder addColumn(Object columnHeader) {
            columnHeaders.add(columnHeader);
            return this;
        }

        public CsvLogger build() throws IOException {
            OutputStream out;
            if (zip) {
                // With zip set the data goes through GZIPOutputStream to the given path plus
                // ".zip", so "run.csv" becomes "run.csv.zip".
                File f = new File(file.getAbsolutePath() + ".zip");
                FileOutputStream fos = new FileOutputStream(f);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                out = new GZIPOutputStream(bos);
            } else {
                out = new FileOutputStream(file);
            }

            Writer writer = new OutputStreamWriter(out);
            // The header row is written at once, so the file has it even if no data row ever
            // follows.
            writeCsvLine(writer, columnHeaders);
            return new CsvLogger(writer, columnHeaders);
        }

    }

    private final Writer writer;

    private final List<Object> columnHeaders;

    /**
     * One string per column, the same length as the headers, starting empty and emptied again
     * after each newLine.
     */
    private final List<Object> cellValues = new ArrayList<>();

    private CsvLogger(Writer writer, List<Object> columnHeaders) {
        this.writer = writer;
        this.columnHeaders = columnHeaders;

        int size = columnHeaders.size();
        for (int i = 0; i < size; i++) {
            cellValues.add("");
        }
    }

    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void newLine() {
        try {
            writeCsvLine(writer, cellValues);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cells are cleared even when the write failed, so that row is dropped rather than carried
        // into the next one.
        resetValues();
    }

    public void setCellTimeMs(Object columnHeader, long timeMs) {
        setCell(columnHeader, TimeInstant.fromMs(timeMs));
    }

    public void setCell(Object columnHeader, Object v) {
        int colIdx = columnHeaders.indexOf(columnHeader);

        if (colIdx == -1) {
            throw new IllegalArgumentException("Column not found " + columnHeader);
        }

        String strVal = (v != null) ? (v.toString()) : "";

        cellValues.set(colIdx, strVal);
    }

    //
    // PRIVATE
    //


    private void resetValues() {
        int size = cellValues.size();
        for (int i = 0; i < size; i++) {
            cellValues.set(i, "");
        }
    }

    private static void writeCsvLine(Writer writer, List<Object> cellValues) throws IOException {
        for (Object cellValue : cellValues) {
            // Each value is followed by a comma, so headers A and B give "A,B," and every line
            // ends with a comma before the newline; elements must be non-null since toString is
            // called on each.
            writer.write(cellValue.toString());
            writer.write(",");
        }
        writer.write("\n");
    }

}
