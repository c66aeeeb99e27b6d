/*
 * Turns route JSON from a cloud route provider into StdRouteBuilder objects, either streamed from
 * a file with JsonReader or, on the deprecated path, read from an already parsed JSONObject. The
 * file entry points walk the outer JSON shape and hand each route object to readNextRoute. That
 * method collects summary fields into a CloudRouteDao and, when detail is requested, builds
 * StdCrumb lists from track points and CoursePoint objects from course points. Each course point
 * goes through createCoursePoint, which maps the provider type string to a CoursePoint.Type and
 * pulls street names and roundabout exits out of the instruction text with the patterns declared
 * below. State is local to each call apart from those compiled patterns.
 */
package com.ralrevio.support.routes.factory;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.CoursePoint.Type;
import com.ralrevio.support.routes.model.RouteImplem.BuilderCallback;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; nothing here keeps state between calls.
 */
public class RWGPSFactory {
	private static final String TAG = "RWGPSFactory";
	
	// At roundabout, take exit 2 onto %(Ra=3.949mi) %Arthur Ave
	// At roundabout, take exit 2 onto %(Ra=3.946mi)
	// At traffic circle, take exit 2 onto %(Ra=699.858mi) %
	// The street name is the text after the "(Ra=...) %" part, so the last two give none.
	private static final Pattern REGEX_1 = Pattern.compile("At (roundabout|traffic circle), take exit (.*?) onto %(?:\\(.*?\\) ?%?)?(.*)"); 	
	/**
	 * Tried only after REGEX_1 fails, so it catches 'take exit' wording with no 'onto %' part,
	 * such as 'At roundabout, take exit 2'.
	 */
	private static final Pattern REGEX_2 = Pattern.compile("At (roundabout|traffic circle), take exit (.*?)");

	// At the roundabout, take the 5th exit onto Leatherwood Dr
	// At the traffic circle, take the 2nd exit onto Grant Ln
	private static final Pattern REGEX_3 = Pattern.compile("At the (roundabout|traffic circle), take the ([1-9]).*?exit onto (.*)");

	// At the roundabout, take the 3rd exit and stay on N Mission Rd.  (Ra=0.221mi) (not an exit, stay on roundabout)
	// At the traffic circle, take the 2nd exit and stay on US-98 N (not an exit, stay on roundabout)
	private static final Pattern REGEX_4 = Pattern.compile("At the (roundabout|traffic circle), take the ([1-9]).*?exit and stay on (.*)");
	
	// At the roundabout, turn right onto Old Highway 6
	// At the traffic circle, turn right onto Wooten Rd (Ra=35.5mi)
	private static final Pattern REGEX_5 = Pattern.compile("At the (roundabout|traffic circle), turn (.*?) onto (.*)");
	
	// Turn right onto W Benicia Dr
	private static final Pattern REGEX_ONTO_PATTERN = Pattern.compile("(.*?) onto (.*)"); 

	// Sharp left becomes US-98 W / US-98 E
	private static final Pattern REGEX_BECOMES = Pattern.compile("becomes (.*)");

	// Continue onto Coral Drive
	private static final Pattern REGEX_CONTINUE_ONTO = Pattern.compile("[Cc]ontinue onto (.*)");
	
	// Continue straight toward Main St
	private static final Pattern REGEX_TOWARD = Pattern.compile("toward (.*)");
	
	// Sharp right to stay on US-98 E / US-98 W
	private static final Pattern REGEX_TO_STAY_ON = Pattern.compile("to stay on (.*)"); 
	
	// Left to continue on Capitol Hill Ave
	private static final Pattern REGEX_TO_CONTINUE_ON = Pattern.compile("to continue on (.*)");

	/**
	 * Reads one route file and returns its builder, or null when the file holds no usable route or
	 * reading fails. Two layouts are accepted: a 'route' key wrapping the route object, or a flat
	 * object whose 'id' key starts the route fields. Any exception is logged and swallowed, and
	 * the reader is closed in the finally block either way.
	 */
	public static StdRouteBuilder decodeRouteFile(File file, boolean loadDetail) {
		Log.v(TAG, "decodeRouteFile", file, "loadDetail=" + loadDetail);
		
		StdRouteBuilder builder = null; 
		
		JsonReader r = null;
		try {
			r = new JsonReader(new FileReader(file));
			r.beginObject();
			
			while (r.hasNext()) {
				String name = JsonHelper.nextName(r);

				switch(name) {
				case "route":
					Log.v(TAG, "decodeRouteFile decoding new format");
					r.beginObject();
					// readNextRoute stops at the wrapped object's closing brace, which is consumed
					// here.
					builder = readNextRoute(r, null, loadDetail, false);
					r.endObject();
					break;
				case "id":
					Log.v(TAG, "decodeRouteFile decoding old format");
					// In the flat layout the id is read here, and readNextRoute then consumes
					// every remaining key of this same object, so the outer loop ends. Keys that
					// came before 'id' were already skipped by the default branch and never reach
					// the route.
					int routeId = r.nextInt();
					builder = readNextRoute(r, routeId, loadDetail, false);
					break;
				default:
					r.skipValue();
				}
			}

			r.endObject();
		} catch (Exception e) {
			Log.e(TAG, "decodeRouteFile Exception", e);
			e.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.ve(TAG, (builder != null), "decodeRouteFile", builder);
		// May be null, or a builder that was built before a later exception was caught.
		return builder;
	}
	
	/**
	 * Streams a file whose top-level 'results' array holds route objects, hands each built route
	 * to the callback and returns how many were delivered. Routes without an id or name are
	 * skipped without stopping the loop. An exception, including one thrown by the callback, ends
	 * decoding, and the count delivered so far is returned.
	 */
	public static int decodeRoutes(File file, BuilderCallback builderCallback) {
		int count = 0;
		JsonReader r = null;
		try {
			r = new JsonReader(new FileReader(file));
			r.beginObject();
			
			while (r.hasNext()) {
				String name = JsonHelper.nextName(r);

				switch(name) {
				case "results":
					r.beginArray();
					while(r.hasNext()) {
						r.beginObject();
						// Detail is off, so track_points and course_points are skipped rather than
						// parsed, and starred is written as false.
						StdRouteBuilder builder = RWGPSFactory.readNextRoute(r, null, false, false);
						if (builder != null) {
							builderCallback.onBuilder(builder);
							count++;
						}
						r.endObject();
					}
					r.endArray();
					break;
				default:
					r.skipValue();
				}
			}

			r.endObject();
		} catch (Exception e) {
			Log.e(TAG, "decodeRoutes Exception", e);
			e.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
	
	/**
	 * Like decodeRoutes, but each element of 'results' wraps its route under a 'route' key beside
	 * other keys that are skipped, and every route read here is written as starred.
	 */
	public static int decodePinnedRoutes(File file, BuilderCallback builderCallback) {
		int count = 0;
		JsonReader r = null;
		try {
			r = new JsonReader(new FileReader(file));
			r.beginObject();
			
			while (r.hasNext()) {
				String name = JsonHelper.nextName(r);
				
				switch(name) {
				case "results":
					r.beginArray();
					while(r.hasNext()) {
						r.beginObject();
						
						while (r.hasNext()) {
							String route = JsonHelper.nextName(r);
							
							switch(route) {
							case "route":
								r.beginObject();
								StdRouteBuilder builder = RWGPSFactory.readNextRoute(r, null, false, true);
								if (builder != null) {
									builderCallback.onBuilder(builder);
									count++;
								}
								r.endObject();
								break;
							default:
								r.skipValue();
							}
						}
						r.endObject();
					}
					r.endArray();
					break;
				default:
					r.skipValue();
				}
			}
			
			r.endObject();
		} catch (Exception e) {
			Log.e(TAG, "decodePinnedRoutes Exception", e);
			e.printStackTrace();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	/**
	 * Reads the fields of one route object. The caller must already have entered the object and
	 * must call endObject afterwards, since this stops at the closing brace without consuming it.
	 * id may arrive pre-read from the flat file layout, and an 'id' key inside overrides it.
	 * Returns null when no id or no name was found; otherwise returns a builder over the DAO for
	 * that id, whose crumbs and course points stay empty unless decodeDetail is set.
	 */
	private static StdRouteBuilder readNextRoute(JsonReader r, Integer id, boolean decodeDetail, boolean starred) throws IOException, JSONException {
		List<StdCrumb> crumbs = new ArrayList<>();
		List<CoursePoint> coursePoints= new ArrayList<>();
		String name = null;
		Date updatedAt = null;
		Double distanceM = null;
		Double ascentM = null;
		Double startLat = null;
		Double startLon = null;
		// Set when a point after the first lacks 'd'; it is passed to setStdCrumbs along with the
		// crumbs.
		boolean firstDistanceMIsZero = false;

		while (r.hasNext()) {
			String nextName = JsonHelper.nextName(r);
			
			switch (nextName) {
			case "id":
				id = JsonHelper.readNextInt(r);
				Log.v(TAG, "readNextRoute id", id);
				break;
			case "updated_at":
				// The date may be an ISO 8601 string or a count of seconds. For example, the
				// number 1500000000 becomes 1500000000000 ms. Any other token type is skipped.
				JsonToken token = r.peek();
				if (token == JsonToken.STRING) {
					updatedAt = JsonHelper.readNextISO8601Date(r);
				} else if (token == JsonToken.NUMBER) {
					long tSec = r.nextLong();
					updatedAt = new Date(tSec * 1000);
				} else {
					Log.e(TAG, "readNextRoute bad date", token);
					r.skipValue();
				}
				Log.v(TAG, "readNextRoute updatedAt", updatedAt);
				break;
			case "name":
				name = JsonHelper.readNextString(r);
				Log.v(TAG, "readNextRoute name", name);
				break;
			// Read only to advance the reader and for logging; it is not stored.
			case "description":
				String description = JsonHelper.readNextString(r);
				Log.v(TAG, "readNextRoute description", description);
				break;
			case "distance":
				distanceM = JsonHelper.readNextDouble(r);
				Log.v(TAG, "readNextRoute distance", distanceM);
				break;
			case "elevation_gain":
				ascentM = JsonHelper.readNextDouble(r);
				Log.v(TAG, "readNextRoute elevation", ascentM);
				break;
			case "first_lat":
				startLat = JsonHelper.readNextDouble(r);
				Log.v(TAG, "readNextRoute startLat", startLat);
				break;
			case "first_lng":
				startLon = JsonHelper.readNextDouble(r);
				Log.v(TAG, "readNextRoute startLon", startLon);
				break;
			// Values in the nested metrics object overwrite a top-level distance or elevation_gain
			// read earlier, and top-level keys that come later overwrite them in turn, so key
			// order decides.
			case "metrics":
				r.beginObject();
				while (r.hasNext()) {
					String metric = JsonHelper.nextName(r);
					switch (metric) {
					case "distance":
						distanceM = JsonHelper.readNextDouble(r);
						Log.v(TAG, "readNextRoute metrics:distance", distanceM);
						break;
					case "ele_gain":
						ascentM = JsonHelper.readNextDouble(r);
						Log.v(TAG, "readNextRoute metrics:elevation", ascentM);
						break;
					default:
						r.skipValue();
					}
				}
				r.endObject();
				break;
			case "track_points":
				if (decodeDetail) {
					// Kept across points: a point with no 'e' reuses the last elevation seen,
					// starting from 0. Points with e 120, none, 130 therefore give 120, 120, 130.
					double ele = 0;
					r.beginArray();
					int i = 0;
					while(r.hasNext()) {
						r.beginObject();
						
						Double d = null;
						Double y = null;
						Double x = null;
						
						while(r.hasNext()) {
							String subName = JsonHelper.nextName(r);
							
							switch (subName) {
							case "d": 
								d = JsonHelper.readNextDouble(r); 
								break;
							case "e": 
								Double optEle = JsonHelper.readNextDouble(r);  
								if (optEle != null) {
									ele = optEle;
								}
								break;
							case "x": 
								x = JsonHelper.readNextDouble(r); 
								break;
							case "y": 
								y = JsonHelper.readNextDouble(r); 
								break;
							default:
								r.skipValue();
							}
						}

						// A missing distance on the first point is normal. On a later point it is
						// also stored as 0, but it sets firstDistanceMIsZero.
						if (d == null) {
							if (i == 0) {
								d = 0.0; // first point should have 0 distance
							} else {
								firstDistanceMIsZero = true;
								Log.w(TAG, "readNextRoute missing distance, calculate ou own");
								d = 0.0;
							}
						}
						// A point without both coordinates is dropped while i still advances, so i
						// counts points read, not crumbs kept.
						if (y == null || x  == null) {
							Log.w(TAG, "readNextRoute missing lat/lon");
						} else {
							StdCrumb crumb = new StdCrumb(y, x, ele, d);
							crumbs.add(crumb);
						}
						r.endObject();
						i++;
					}
					r.endArray();
					Log.v(TAG, "readNextRoute", crumbs.size(), "crumbs");

				} else {
					Log.v(TAG, "readNextRoute skipping track_points");
					r.skipValue();
				}
				break;
			// A course point that fails to parse is logged and left out instead of failing the
			// route.
			case "course_points":
				if (decodeDetail) {
					r.beginArray();
					while (r.hasNext()) {
						r.beginObject();
						CoursePoint coursePoint = readNextCoursePoint(r);
						r.endObject();
						if (coursePoint != null) {
							coursePoints.add(coursePoint);
						} else {
							Log.w(TAG, "readNextRoute bad coursePoint");
						}
					}
					r.endArray();
					Log.v(TAG, "readNextRoute", coursePoints.size(), "coursePoints");
				} else {
					Log.v(TAG, "readNextRoute skipping course_points");
					r.skipValue();
				}
				break;
			default:
				r.skipValue();
				break;
			}
		}

		// These checks run after the whole object has been consumed, so returning null still
		// leaves the reader ready for the caller's endObject.
		if (id == null) {
			Log.e(TAG, "readNextRoute no id");
			return null;
		}
		if (name == null) {
			Log.e(TAG, "readNextRoute no name");
			return null;
		}

		// 11 is the RWGPS cloud provider
		CloudRouteDao dao = CloudRouteDao.queryOrCreate(new CruxRouteId(11, id +""), name, StdRouteFileType.RWGPS_JSON);
		// Only fields present in the JSON are written to the DAO; for absent ones this call leaves
		// the DAO values as they were.
		if (distanceM != null) {
			dao.setDistanceM(distanceM);
		}
		if (ascentM != null) {
			dao.setAscentM(ascentM);
		}
		if (startLat != null && startLon != null) {
			dao.setStartLocation(new GeoLocation(startLat, startLon));
		}

		// Unlike the optional fields, starred is written unconditionally from the caller's flag.
		dao.setStarred(starred);
		
		if (updatedAt != null) {
			dao.setProviderUpdateTimeMs(updatedAt.getTime());
		}

		StdRouteBuilder builder = new StdRouteBuilder(dao);
		builder.setStdCrumbs(crumbs, firstDistanceMIsZero);
		builder.setCoursePoints(coursePoints, false);

		return builder;
	}
	
	/**
	 * Reads the fields of one course point object and leaves the closing brace for the caller.
	 * Unknown keys are skipped, and validation and instruction parsing are left to
	 * createCoursePoint.
	 */
	private static CoursePoint readNextCoursePoint(JsonReader r) throws IOException, JSONException {
		Double y = null;
		Double x = null;
		Double d = null;
		String t = null;
		String n = null;

		while (r.hasNext()) {
			String subName = JsonHelper.nextName(r);
			
			switch (subName) {
			case "y": 
				y = JsonHelper.readNextDouble(r); 
				break;
			case "x": 
				x = JsonHelper.readNextDouble(r); 
				break;
			case "d": 
				d = JsonHelper.readNextDouble(r); 
				break;
			case "t": 
				t = JsonHelper.readNextString(r); 
				break;
			case "n": 
				n = JsonHelper.readNextString(r); 
				break;
			default:
				r.skipValue();
			}
		}
		
		return createCoursePoint(y, x, d, t, n);
	}
	
	

	/**
	 * Tree-based counterpart of readNextRoute for one parsed route object, with its own rules.
	 * Starred comes from 'wf_starred', defaulting to false. Whether a 'metrics' key exists decides
	 * where distance and ascent come from. A point missing lat or lon makes the whole route null.
	 * With decodeDetail, a missing 'track_points' or 'course_points' array raises JSONException,
	 * which also yields null.
	 */
	@Deprecated
	public static StdRouteBuilder fromJson(JSONObject route, boolean decodeDetail) {
		long startTimeMs = TimePeriod.upTimeMs();

		Integer id = JsonHelper.queryInt(route, "id");

		if (id == null) {
			Log.e(TAG, "fromJson invalid id in JSON");
			return null;
		}
		String fromJson = "fromJson " + id;
		
		String name = JsonHelper.queryString(route, "name");
		if (name == null) {
			Log.e(TAG, fromJson, "invalid name in JSON");
			return null;
		}
		Log.i(TAG, fromJson, name, "loadDetail=" + decodeDetail);

		// 11 is the RWGPS cloud provider
		CloudRouteDao dao = CloudRouteDao.queryOrCreate(new CruxRouteId(11, id +""), name, StdRouteFileType.RWGPS_JSON);
		JsonHelper.queryString(route, "description");

		
		dao.setStarred(JsonHelper.bool(route, "wf_starred", false));

		Double distanceM, ascentM;
		if (route.has("metrics")) {
			Log.v(TAG, fromJson, "loading distance from metrics sub-json");
			// Only the metrics lookups are used when 'metrics' exists; if it lacks a value, the
			// top-level field is not consulted.
			distanceM = JsonHelper.queryDouble(route, "metrics:distance");
			ascentM = JsonHelper.queryDouble(route, "metrics:ele_gain");
		} else {
			Log.v(TAG, fromJson, "loading distance from top level");
			distanceM = JsonHelper.queryDouble(route, "distance");
			ascentM = JsonHelper.queryDouble(route, "elevation_gain");
		}
		if (distanceM != null) {
			dao.setDistanceM(distanceM);
		}
		if (ascentM != null) {
			dao.setAscentM(ascentM);
		}

		Double startLat = JsonHelper.queryDouble(route, "first_lat");
		Double startLon = JsonHelper.queryDouble(route, "first_lng");

		if (startLat != null && startLon != null) {
			dao.setStartLocation(new GeoLocation(startLat, startLon));
		}

		// ISO 8601 is tried first. If that yields null, the same key is read as whole seconds, so
		// 1500000000 becomes 1500000000000 ms. The multiply is done in long so it cannot overflow
		// int.
		Date updatedAt = JsonHelper.queryISO8601Date(route, "updated_at");
		if (updatedAt == null) {
			Log.v(TAG, fromJson, "updatedAt not ISO8601 date, trying from integer value");
			Integer tSec = JsonHelper.queryInt(route, "updated_at");
			if (tSec != null) {
				updatedAt = new Date(tSec.longValue() * 1000L);
			}
		}
		if (updatedAt != null) {
			Log.v(TAG, fromJson, "updatedAt", updatedAt);
			dao.setProviderUpdateTimeMs(updatedAt.getTime());
		}

		StdRouteBuilder builder = new StdRouteBuilder(dao);
		
		if (decodeDetail) {
			Log.v(TAG, fromJson, "loading crumbs");

			try {
				JSONArray pointsArr = route.getJSONArray("track_points");

				List<StdCrumb> crumbs = new ArrayList<>(pointsArr.length());

				int n = pointsArr.length();
				
				boolean firstDistanceMIsZero = false;
				// Elevation carries forward as in readNextRoute: a point with no 'e' takes the
				// last value seen, starting at 0.
				double previousEle = 0;
				for (int i = 0 ; i < n ; i++) {
					JSONObject trackPoint = (JSONObject) pointsArr.get(i);
					
					Double lat = JsonHelper.queryDouble(trackPoint, "y");
					Double lon = JsonHelper.queryDouble(trackPoint, "x");
					Double ele = JsonHelper.queryDouble(trackPoint, "e");
					Double d = JsonHelper.queryDouble(trackPoint, "d");
					
					// The streaming reader drops such a point, but here the whole route becomes
					// null.
					if (lat == null || lon == null) {
						Log.e(TAG, fromJson, "invalid lat/lng in point", lon, lat);
						return null;
					}
					
					if (d == null) {
						if (i == 0) {
							d = 0.0; // first point should have 0 distance
						} else {
							// The warning is logged only once, at the first later point that lacks
							// 'd'.
							if (!firstDistanceMIsZero) {
								firstDistanceMIsZero = true;
								Log.w(TAG, fromJson, "no distance at", i, "calculate our own distances");
							}
							d = 0.0;
						}
					}
					
					if (ele != null) {
						previousEle = ele;
					} else {
						ele = previousEle;
					}
					
					StdCrumb crumb = new StdCrumb(lat, lon, ele, d);
					crumbs.add(crumb);
				}
				
				builder.setStdCrumbs(crumbs, firstDistanceMIsZero);
				
				List<CoursePoint> coursePoints = new ArrayList<>();
				
				JSONArray coursePointsArr = route.getJSONArray("course_points");
				n = coursePointsArr.length();
				for (int i = 0 ; i < n ; i++) {
					JSONObject coursePointJSONArr = (JSONObject) coursePointsArr.get(i);
					CoursePoint coursePoint = createCoursePoint(coursePointJSONArr);
					if (coursePoint != null) {
						Log.v(TAG, fromJson, "adding", coursePoint);
						coursePoints.add(coursePoint);
					}
				}

				boolean firstCoursePointMIsZero = false;
				
				builder.setCoursePoints(coursePoints, firstCoursePointMIsZero);
				
			} catch (JSONException e) {
				Log.w(TAG, fromJson, "JSONException", e);
				e.printStackTrace();
				return null;
			}

		}
		Log.v(TAG, fromJson, "took", TimePeriod.upTimeElapsedMs(startTimeMs), "ms");
		return builder;
	}
	

	/**
	 * Returns the lower-case text an instruction has when it says nothing beyond its type.
	 * createCoursePoint compares the whole lower-cased instruction to it with String.matches, so
	 * 'Turn Right' fits RIGHT while 'Turn right onto Main St' does not. Other types get null,
	 * which sends their text to parsing.
	 */
	private static String basicInstructionPattern(Type type) {
		switch (type) {
		case CONTINUE:
			return "continue";
		case SLIGHT_RIGHT:
			return "turn slight right";
		case RIGHT:
			return  "turn right";
		case SHARP_RIGHT:
			return "turn sharp right";
		case SLIGHT_LEFT:
			return  "turn slight left";
		case LEFT:
			return "turn left";
		case SHARP_LEFT:
			return "turn sharp left";
		default:
			return null;
		}
	}
	
	/**
	t is the type of point
	x and y are the lng and lat
	n is the full instruction text for the point
	d is the distance from the start of the route
	 */
	private static CoursePoint createCoursePoint(JSONObject json) {
		// y is passed before x because the overload takes latitude first; a null from any lookup
		// makes it return null.
		return createCoursePoint(JsonHelper.queryDouble(json, "y"), JsonHelper.queryDouble(json, "x"), JsonHelper.queryDouble(json, "d"), 
				JsonHelper.queryString(json, "t"), JsonHelper.queryString(json, "n"));
	}

	/**
	 * rawInstruction is the raw provider instruction text, from which the street name
	 * and, for roundabouts, the exit are extracted. Instructions that cannot be parsed
	 * are passed on unchanged.
	 */
	private static CoursePoint createCoursePoint(Double latitudeDegrees, Double longitudeDegrees, Double distanceM, String providerTypeStr, String rawInstruction) {
		// All five inputs are required. A null in any of them is logged and yields null, which
		// both callers treat as a point to leave out.
		if (longitudeDegrees == null) {
			Log.e(TAG, "createCoursePoint no x");
			return null;
		}
		if (latitudeDegrees == null) {
			Log.e(TAG, "createCoursePoint no y");
			return null;
		}
		if (distanceM == null) {
			Log.e(TAG, "createCoursePoint no distanceM");
			return null;
		}
		if (rawInstruction == null) {
			Log.e(TAG, "createCoursePoint no rawInstruction");
			return null;
		}
		if (providerTypeStr == null) {
			Log.e(TAG, "createCoursePoint no t");
			return null;
		}
		
		// An unknown type string becomes OTHER, which falls to the default branch below and keeps
		// the whole instruction as its text.
		Type type = typeFromRWGPSString(providerTypeStr);
		
		String typeRawInstruction = null;
		String streetName = null;
		String roundaboutExit = null;
		
		String basicInstructionPattern = basicInstructionPattern(type);
		// Parsing runs only when the text says more than the bare type. For type 'right', the text
		// 'Turn right' passes this check and the point keeps no street, exit or raw text, while
		// 'Turn right onto W Benicia Dr' is parsed.
		if (basicInstructionPattern == null || !rawInstruction.toLowerCase().matches(basicInstructionPattern)) {
			switch (type) {
			case CONTINUE:
			case SLIGHT_RIGHT:
			case RIGHT:
			case SHARP_RIGHT:
			case SLIGHT_LEFT:
			case LEFT:
			case SHARP_LEFT:
			case ROUNDABOUT:
			case ROUNDABOUT_LEFT:
			case ROUNDABOUT_RIGHT:
				// Roundabout wording overrides the provider type. Each break leaves the switch, so
				// the first pattern that matches decides, and REGEX_1 must run before REGEX_2
				// because REGEX_2 also matches REGEX_1's text. For example, 'At roundabout, take
				// exit 2 onto %(Ra=3.949mi) %Arthur Ave' gives exit '2' and street 'Arthur Ave'.
				if (rawInstruction.contains("roundabout") || rawInstruction.contains("traffic circle")) {				
					type = Type.ROUNDABOUT;
					
					Matcher m1 = REGEX_1.matcher(rawInstruction); 
					if (m1.find()) {
						roundaboutExit = m1.group(2);
						streetName = m1.group(3);
						break;
					}
					
					Matcher m2 = REGEX_2.matcher(rawInstruction);
					if (m2.find()) {
						roundaboutExit = m2.group(2);
						break;
					}
					
					// REGEX_3 needs 'exit onto', so 'take the 3rd exit and stay on N Mission Rd'
					// falls through to REGEX_4. Both capture only the single digit, for example
					// '5' from '5th'.
					Matcher m3 = REGEX_3.matcher(rawInstruction);
					if (m3.find()) {
						roundaboutExit = m3.group(2);
						streetName = m3.group(3);
						break;
					}
					
					Matcher m4 = REGEX_4.matcher(rawInstruction);
					if (m4.find()) {
						roundaboutExit = m4.group(2);
						streetName = m4.group(3);
						break;
					}
					
					Matcher m5 = REGEX_5.matcher(rawInstruction);
					if (m5.find()) {
						// At the roundabout, turn right onto Old Highway 6
						roundaboutExit = m5.group(2);

						// 'turn right' or 'turn left' at a roundabout becomes a directional
						// roundabout type with '>' or '<' as its exit. Any other word is kept as
						// the exit text under type ROUNDABOUT.
						if (roundaboutExit != null) {
							if (roundaboutExit.equalsIgnoreCase("right")) {
								type = Type.ROUNDABOUT_RIGHT;
								roundaboutExit = ">";
							} else if (roundaboutExit.equalsIgnoreCase("left")) {
								type = Type.ROUNDABOUT_LEFT;
								roundaboutExit = "<";
							}
						}
						
						streetName = m5.group(3);
						break;
					}
					
					// Roundabout text that no pattern fits keeps type ROUNDABOUT and carries the
					// whole instruction.
					Log.w(TAG, "createCoursePoint unknown roundabout instruction ", rawInstruction);
					typeRawInstruction = rawInstruction;
					break;
				}
				
				// A U-turn keeps the whole text and gets no street name.
				if (rawInstruction.contains("U-turn")) {
					type = Type.U_TURN;
					typeRawInstruction = rawInstruction;		// Just report the whole rawInstruction
					break;
				}

				// The following checks are case-sensitive substring tests tried in order, and each
				// hit ends the switch. A hit whose pattern then finds no match leaves streetName
				// null. 'Continue onto Coral Drive' misses the lower-case 'continue onto' test but
				// still reaches the general onto pattern, which gives 'Coral Drive'.
				if (rawInstruction.contains("becomes")) {
					streetName = streetNameFromInstruction(rawInstruction, REGEX_BECOMES);
					break;
				}
				
				if (rawInstruction.contains("continue onto")) {
					streetName = streetNameFromInstruction(rawInstruction, REGEX_CONTINUE_ONTO);
					break;
				}
				
				if (rawInstruction.contains("toward")) {
					streetName = streetNameFromInstruction(rawInstruction, REGEX_TOWARD);
					break;
				}
				
				if (rawInstruction.contains("to stay on")) {
					streetName = streetNameFromInstruction(rawInstruction, REGEX_TO_STAY_ON);
					break;
				}
				
				if (rawInstruction.contains("to continue on")) {
					streetName = streetNameFromInstruction(rawInstruction, REGEX_TO_CONTINUE_ON);
					break;
				}
					
				// As a last resort the street is everything after the first ' onto ', so 'Turn
				// right onto W Benicia Dr' gives 'W Benicia Dr'. Text with no ' onto ' keeps the
				// whole instruction instead.
				Matcher matcher = REGEX_ONTO_PATTERN.matcher(rawInstruction); 
				if (matcher.find()) {
					streetName = matcher.group(2);
				} else {
					Log.w(TAG, "createCoursePoint cannot parse instruction", type, rawInstruction);
					typeRawInstruction = rawInstruction;
				}
				break;
			// Types such as WARNING, SUMMIT, FOOD or OTHER carry free text, which is kept whole.
			default:
				typeRawInstruction = rawInstruction;
				break;
			}
		}

		GeoLocation location = new GeoLocation(latitudeDegrees, longitudeDegrees);
		return new CoursePoint(type, location, distanceM, typeRawInstruction, streetName, roundaboutExit);
	}

	/**
	 * Returns the first group of the first match found anywhere in the text, or null. For example,
	 * REGEX_BECOMES on 'Sharp left becomes US-98 W / US-98 E' gives 'US-98 W / US-98 E'.
	 */
	private static String streetNameFromInstruction(String instruction, Pattern pattern) {
		Matcher matcher = pattern.matcher(instruction);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * Compares the provider's type string ignoring case, and anything unrecognised is logged and
	 * mapped to OTHER. The argument must be non-null, which createCoursePoint checks before
	 * calling.
	 */
	private static Type typeFromRWGPSString(String str) {
		if (str.equalsIgnoreCase("right")) {
			return Type.RIGHT;
		} else if (str.equalsIgnoreCase("left")) {
			return Type.LEFT;
		} else if (str.equalsIgnoreCase("straight")) {
			return Type.CONTINUE;
		} else if (str.equalsIgnoreCase("danger")) {
			return Type.WARNING;
		} else if (str.equalsIgnoreCase("generic")) {
			return Type.OTHER;
		} else if (str.equalsIgnoreCase("summit")) {
			return Type.SUMMIT;				
		} else if (str.equalsIgnoreCase("valley")) {
			return Type.VALLY;				
		} else if (str.equalsIgnoreCase("water")) {
			return Type.WATER;				
		} else if (str.equalsIgnoreCase("food")) {
			return Type.FOOD;				
		} else if (str.equalsIgnoreCase("first aid")) {
			return Type.FIRST_AID;				
		} else if (str.equalsIgnoreCase("1st category")) {
			return Type.CLIMB_1ST_CAT;				
		} else if (str.equalsIgnoreCase("2nd category")) {
			return Type.CLIMB_2ND_CAT;				
		} else if (str.equalsIgnoreCase("3rd category")) {
			return Type.CLIMB_3RD_CAT;				
		} else if (str.equalsIgnoreCase("4th category")) {
			return Type.CLIMB_4TH_CAT;				
		} else if (str.equalsIgnoreCase("hors category")) {
			return Type.CLIMB_HORS_CAT;				
		} else if (str.equalsIgnoreCase("sprint")) {
			return Type.SPINT;				
		} else {
			Log.w(TAG, "Unknown Type", str);
			return Type.OTHER;
		}
	}

	
	
}
