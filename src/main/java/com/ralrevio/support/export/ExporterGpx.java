/*
 * Writes a workout to a file as GPX 1.1 XML: a metadata block with the start time and name, then
 * one track holding a single segment of track points built from the workout's samples. exportAsync
 * runs exportSync on a background AsyncTask and relays its progress from the worker thread through
 * publishProgress to the caller's listener. When the task ends, exportAsync calls
 * onExportComplete. exportSync opens the file, writes the root element and metadata, and hands the
 * track body to exportLapsGPX. It then closes the elements in reverse order. Any exception,
 * including the IOException raised when the sample loop stops early, makes exportSync return
 * false.
 */
package com.ralrevio.support.export;

import android.util.Xml;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.export.Exporter.ExporterDateFmt;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

public class ExporterGpx {
    
    private static final String TAG = "ExporterGpx";
    
    private static final Logger L = new Logger(TAG);
        
    public static void exportAsync(final StdWorkout workout, final File file, 
                                   final int dateFormat, final ExportListener listener) {
        
        new AsyncTask<Void, Integer, Void>(TAG, "exportAsync") {

            @Override
            protected Void onBackground(Void[] params) {
                // The inner listener only forwards progress. Completion is reported from
                // onComplete instead, so the caller hears it once after the background work ends.
                // exportSync's boolean result is discarded here.
                exportSync(workout, file, dateFormat, new ExportListener() {
                    
                    @Override
                    public void onExportProgress(int percent, int sampleNum, int sampleCum) {
                        publishProgress(percent, sampleNum, sampleCum);
                    }
                    
                    @Override
                    public void onExportComplete() {
                        // NA
                    }
                });
                return null;
            }
            
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Values arrive in the order they were published: percent, sample number, total
                // sample count.
                listener.onExportProgress(values[0], values[1], values[2]);
            }
            
            @Override
            protected void onComplete(Void result, boolean success) {
                listener.onExportComplete();
            }
            
        }.start();
        
    }
    
    public static boolean exportSync(StdWorkout workout, File file, int dateFormat, 
                                     ExportListener listener) {
        // A sampleFreqSecs of 1 keeps every sample, because every sampleNum % 1 is 0.
        return exportSync(workout, file, dateFormat, 1, listener);
    }
    
    public static boolean exportSync(StdWorkout workout, File file, int dateFormat, int sampleFreqSecs,
    								 ExportListener listener) {
    	L.i("export", workout, file, dateFormat);
        try {
			// FileWriter replaces any existing content of the file.
			BufferedWriter buf = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
			XmlSerializer xml = Xml.newSerializer();
			// This serializer feature makes the output pretty-printed with indentation.
			xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xml.setOutput(buf);
			xml.startDocument("UTF-8", false);
			
			xml.startTag("", "gpx");
			xml.attribute("", "version", "1.1");
			xml.attribute("", "creator", "RalreVio");
			xml.attribute("", "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd");
			xml.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
			xml.attribute("", "xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
			xml.attribute("", "xmlns:gpxx", "http://www.garmin.com/xmlschemas/GpxExtensions/v3");
			xml.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

			xml.startTag("", "metadata");
				xml.startTag("", "link");
				xml.attribute("", "href", "http://www.ralrevio.com");
				tagText(xml, "text", "Wahoo Fitness");
				xml.endTag("", "link");
				// The same ExporterDateFmt formatter is used for each track point's time, so
				// dateFormat governs every timestamp in the file.
				tagText(xml, "time", ExporterDateFmt.fmt(workout.getStartTime(), dateFormat));
				tagText(xml, "name", workout.getName());
			xml.endTag("", "metadata");
			
			xml.startTag("", "trk");
				// Must run between the trk start and end tags, since it writes the track's name
				// element and its whole trkseg.
				exportLapsGPX(workout, xml, dateFormat, sampleFreqSecs, listener);
			xml.endTag("", "trk");

			xml.endTag("", "gpx");
			xml.endDocument();
			// Flushing the serializer before closing the writer pushes its buffered output into
			// the file.
			xml.flush();
			buf.close();
			return true;
		} catch (Exception e) {
			L.e("exportSync Exception", e);
			e.printStackTrace();
			return false;
		}
    }
    
	/**
	 * Emits a single element with no attributes and text content, as in name or time.
	 */
	private static void tagText(XmlSerializer xml, String tag, String text) throws IOException {
		xml.startTag("", tag);
		xml.text(text);
		xml.endTag("", tag);
	}

	private static void exportLapsGPX(StdWorkout workout, final XmlSerializer xml, final int dateFormat, 
									  final int sampleFreqSecs, final ExportListener listener) throws IOException {
		tagText(xml, "name", workout.getName());
		xml.startTag("", "trkseg");
		
		// This flag is workout-wide. When the workout has barometric elevation anywhere, points
		// without ELEVATION take only their barometric value. Such a point gets no ele element if
		// that value is missing, even when the sample has a GPS elevation.
		final boolean hasBaromElev = workout.contains(CruxDataType.ELEVATION_BAROM);
		
		final int sampleCount = workout.getSampleCount();
		
		final long startTimeMs = workout.getStartTime().asMs();
		
		// Holds the last reported percent so the listener is called only when the integer percent
		// changes. For example, with 1000 samples, sampleNum 5 gives 0 and is not reported, while
		// sampleNum 10 gives 1 and is.
		final AtomicInteger lastPercent = new AtomicInteger(0);
		
		final boolean looped = workout.loop(new StdSample.Looper() {
			@Override
			public boolean onStdSample(int sampleNum, StdSample sample) {
				
				if (listener != null) {
					int percent = (int) (100d * sampleNum / sampleCount);
					if (lastPercent.getAndSet(percent) != percent) {
						listener.onExportProgress(percent, sampleNum, sampleCount);
					}
				}

				// Progress is computed before this filter, so skipped samples still advance it.
				// With sampleFreqSecs 5, samples 0, 5, 10 and so on are kept.
				if ((sampleNum % sampleFreqSecs) != 0)
					return true; // Only include every sampleFreqSecs'd sample
				
				Double latGps = sample.getValue(CruxDataType.LAT_GPS);
				Double lonGps = sample.getValue(CruxDataType.LON_GPS);

				Double elevationGps = sample.getValue(CruxDataType.ELEVATION_GPS);
				Double elevationBarom = sample.getValue(CruxDataType.ELEVATION_BAROM);
				Double elevation = sample.getValue(CruxDataType.ELEVATION);

				boolean hasLatLon = (latGps != null && lonGps != null);
				boolean hasElevationGps = elevationGps != null;
				boolean hasElevationBarom = elevationBarom != null;
				boolean hasElevation = elevation != null;
				
				// A point is written when it has a position or any elevation. A point with
				// elevation but no lat/lon gets no lat/lon attributes.
				if (hasLatLon || hasElevationGps || hasElevationBarom || hasElevation) {
					try {
						
						xml.startTag("", "trkpt");
						if (hasLatLon) {
							// Coordinates are narrowed to float before being turned into text.
							xml.attribute("", "lon", Double.toString(lonGps.floatValue()));
							xml.attribute("", "lat", Double.toString(latGps.floatValue()));
						}
	
						// Elevation priority: ELEVATION first, then barometric if the workout has
						// it, otherwise GPS elevation.
						if (hasElevation) {
							tagText(xml, "ele", Float.toString(elevation.floatValue()));
						} else if (hasBaromElev) {
							if (hasElevationBarom) {
								tagText(xml, "ele", Float.toString(elevationBarom.floatValue()));
							}
						} else if (hasElevationGps) {
							tagText(xml, "ele", Float.toString(elevationGps.floatValue()));
						}
							
						// Time is derived from the sample index as seconds after the start. With a
						// start of 1000000 ms, sampleNum 90 gives 1090000 ms.
						TimeInstant time = TimeInstant.fromMs(startTimeMs + (sampleNum * 1000));
						
						tagText(xml, "time", ExporterDateFmt.fmt(time, dateFormat));
						xml.endTag("", "trkpt");
					} catch (IOException e) {
						L.e("onStdSample IOException", e);
						e.printStackTrace();
						// Returning false stops the loop, which leads to the IOException below.
						return false;
					}
				}
				
				return true;
			}
		});
		// A false result from loop, such as after a write error above, aborts the export;
		// exportSync then returns false.
		if (!looped) {
			throw new IOException("exportLapsGPX samples not read");
		}
		
		xml.endTag("", "trkseg");
	}
}
