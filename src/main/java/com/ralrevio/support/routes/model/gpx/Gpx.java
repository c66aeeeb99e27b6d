/*
 * Holds the parsed content of a GPX file as read-only values. A Gpx holds an optional name, its
 * tracks and its course points. Each Track holds TrackSegments, and each TrackSegment holds
 * TrackPoints. Every list is wrapped read-only in a constructor, so nothing can be added or
 * removed through the getters.
 */
package com.ralrevio.support.routes.model.gpx;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.routes.model.CoursePoint;

import java.util.Collections;
import java.util.List;

/**
 * The content of a GPX file as GpxParser reads it: a name, tracks (a route is read as a track of
 * one segment) and the waypoints as course points.
 */
public class Gpx {

    /**
     * A track: its name ("" when it has none) and its segments.
     */
    public static class Track {

        @NonNull
        private final String mName;

        @NonNull
        private final List<TrackSegment> mSegments;

        public Track(@NonNull String name, @NonNull List<TrackSegment> segments) {
            mName = name;
            // Wraps the list without copying it, so later changes made through the caller's own
            // reference still show through this view.
            mSegments = Collections.unmodifiableList(segments);
        }

        @NonNull
        public String getName() {
            return mName;
        }

        @NonNull
        public List<TrackSegment> getSegments() {
            return mSegments;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints only the segment count, e.g. "Track [Morning 2 segments]".
            return "Track [" + mName + " " + mSegments.size() + " segments]";
        }
    }

    /**
     * An unbroken run of track points.
     */
    public static class TrackSegment {

        @NonNull
        private final List<TrackPoint> mTrackPoints;

        public TrackSegment(@NonNull List<TrackPoint> trackPoints) {
            // Same read-only view as Track's segments. An empty list is accepted and gives a
            // segment with no points.
            mTrackPoints = Collections.unmodifiableList(trackPoints);
        }

        @NonNull
        public List<TrackPoint> getTrackPoints() {
            return mTrackPoints;
        }
    }

    /**
     * A position in degrees, with its elevation in metres when the file gives one.
     */
    public static class TrackPoint {

        private final double mLatitude;

        private final double mLongitude;

        /**
         * Boxed, so a missing elevation (null) stays distinct from an elevation of 0 metres.
         */
        @Nullable
        private final Double mElevation;

        public TrackPoint(double latitude, double longitude, @Nullable Double elevation) {
            mLatitude = latitude;
            mLongitude = longitude;
            mElevation = elevation;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        @Nullable
        public Double getElevation() {
            return mElevation;
        }

        @NonNull
        @Override
        public String toString() {
            // The elevation part is added only when present, e.g. "TrackPoint [51.5,-0.1
            // ele=35.0]" against "TrackPoint [51.5,-0.1]".
            return "TrackPoint [" + mLatitude + "," + mLongitude + (mElevation != null ? " ele=" + mElevation : "") + "]";
        }
    }

    /**
     * Kept exactly as passed to the constructor; null stays null.
     */
    @Nullable
    private final String mName;

    @NonNull
    private final List<Track> mTracks;

    @NonNull
    private final List<CoursePoint> mCoursePoints;

    public Gpx(@Nullable String name, @NonNull List<Track> tracks, @NonNull List<CoursePoint> coursePoints) {
        mName = name;
        // Tracks and course points get the same uncopied read-only wrapping as segments.
        mTracks = Collections.unmodifiableList(tracks);
        mCoursePoints = Collections.unmodifiableList(coursePoints);
    }

    /**
     * @return the first non-empty track name, else the metadata name, else null
     */
    @Nullable
    public String getName() {
        return mName;
    }

    @NonNull
    public List<Track> getTracks() {
        return mTracks;
    }

    @NonNull
    public List<CoursePoint> getCoursePoints() {
        return mCoursePoints;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints counts only, e.g. "Gpx [Ride 1 tracks 3 coursePoints]". A null name prints as
        // "null".
        return "Gpx [" + mName + " " + mTracks.size() + " tracks " + mCoursePoints.size() + " coursePoints]";
    }
}
