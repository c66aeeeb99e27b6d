package com.ralrevio.support.export;

/**
 * The file formats a workout can be exported to through Exporter.export.
 */
public enum StdExportType {

    /** GPS Exchange Format: the track points. */
    GPX,

    /** Training Center XML, as Strava imports it. */
    TCX_STRAVA,

    /** One row per sample, one column per data type. */
    CSV,

    /** TrainingPeaks' workout format. */
    PWX
}
