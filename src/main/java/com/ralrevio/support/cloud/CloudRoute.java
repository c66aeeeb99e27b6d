/*
 * Wraps one cloud route record held as JSON and moves it between the local route model, the cloud
 * service and the local file store. The static delete, fetchAll and send calls, and downloadFile,
 * block on the network. The static calls assert that they run on a worker thread. updateFrom
 * copies route fields into the JSON, and getNetRequest reads them back as multipart form fields
 * alongside the route file. A successful server reply is parsed into a new CloudRoute rather than
 * merged into the sender. downloadFile fetches the file named by the record's file URL into the
 * path derived from its route id.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.RouteImplem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudRoute extends CloudObject {

	private static final String TAG = "CloudRoute";

	public static CloudRoute create(CloudId cloudId, JSONObject jo) {
		return new CloudRoute(cloudId, jo);
	}

	/**
	 * @return updatedAtMs
	 */
	public static long delete(CloudId cloudId, int cloudRouteId) {
		ThreadChecker.assertWorker();
		
		// The single-route URL is built from the given id, not from any stored object, so the
		// caller needs no CloudRoute instance.
		CloudUrl cloudUrl = CloudServerType.getRouteUrl(cloudRouteId, cloudId.getCloudServerType());
		NetResult rsp = new CloudRequest(cloudUrl, 2, cloudId.getAccessToken(), TAG).executeSync();
		Log.ve(TAG, rsp.success(), "delete", rsp);

		JsonObject json = rsp.getJsonObject();
		// A failed request is not returned early; it falls through here, and a missing body or
		// missing updated_at both end as 0.
		if (json == null) {
			Log.e(TAG, "delete no json");
		} else {
			String updatedAtStr = json.getString("updated_at");
			if (updatedAtStr == null) {
				Log.e(TAG, "delete no updated_at");
			} else {
				long updatedAtMs = getTimeMsFromTimeStr(updatedAtStr);
				return updatedAtMs;
			}
		}

		return 0L;
	}

	public static List<CloudRoute> fetchAll(CloudId cloudId, long updatedMsSince, boolean includeDeleted, Integer routeCount) {
		ThreadChecker.assertWorker();
		
		CloudUrl cloudUrl = CloudServerType.getRoutesUrl(cloudId.getCloudServerType(), updatedMsSince, includeDeleted, routeCount);
		NetResult rsp = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG).executeSync();

		JSONArray rspJsonArray = rsp.getJSONArray();
		// A request that succeeded but whose body is not a JSON array is treated as a failure and
		// gives an empty list, never null.
		if (rsp.success() && (rspJsonArray != null)) {
			List<CloudRoute> records = new ArrayList<>();
			
			for (int i = 0; i < rspJsonArray.length(); i++) {
				// Each element is parsed on its own, so one malformed entry is logged and skipped
				// while the rest are still returned.
				try {
					JSONObject jo = rspJsonArray.getJSONObject(i);
					if (jo != null) {
						records.add(CloudRoute.create(cloudId, jo));
					}
				} catch (JSONException e) {
					Log.e(TAG, "fetchAll JSONException", e);
					e.printStackTrace();
				}
			}
			
			Log.v(TAG, "fetchAll", rsp, records.size());
			return records;
		} else {
			Log.e(TAG, "fetchAll executeSync FAILED", rsp);
			return new ArrayList<>();
	    }
    }
	
	public static List<CloudRoute> fetchWahoo(CloudId cloudId, long updatedMsSince) {
		// Deleted records are requested, so callers must check isDeleted on each result; the count
		// is capped at 12.
		boolean includeDeleted = true;
		Integer routeCount = 12;
		return fetchAll(cloudId, updatedMsSince, includeDeleted, routeCount);
    }
	
	public static CloudRoute send(CloudId cloudId, CloudRouteDao routeDao, File routeFile) {
		ThreadChecker.assertWorker();
		
		// Starts from an empty JSON object, so only the fields copied from the dao are present
		// when the request is built.
		CloudRoute route = new CloudRoute(cloudId);
		route.updateFrom(routeDao);
		NetResult rsp = route.getNetRequest(routeFile).executeSync();

		if (! rsp.success()) {
			Log.e(TAG, "commit sync FAILED", rsp);
			return null;
		} else {
			JSONObject rspJson = rsp.getJSONObject();
			if (rspJson == null) {
				Log.e(TAG, "commit no rspJson");
				return null;
			} else {
				// On success the caller gets a fresh object built from the server reply, which
				// carries server-side fields the sent object lacks.
				return new CloudRoute(cloudId, rspJson);
			}
		}
	}
	
	protected CloudRoute(CloudId cloudId, JSONObject json) {
		super(cloudId, json);
	}
	
	public CloudRoute(CloudId cloudId) {
		super(cloudId, new JSONObject());
	}
	
	public void uploadAsync(File routeFile, final CloudObjectCallback<CloudRoute> callback) {
		Log.v(TAG, ">> NetRequest executeAsync in uploadAsync");
		getNetRequest(routeFile).executeAsync(new NetResult.NetResultCallback() {
			
			// Shared between the two callbacks: onPreComplete sets it, and onComplete hands it on,
			// so it stays null when the reply failed or had no JSON object.
			private CloudRoute cloudRoute = null;
			
			@Override
			public void onComplete(NetResult rsp) {
				Log.ve(TAG, rsp.success(), "<< NetRequest onPreComplete in uploadAsync", rsp);
				if (callback != null) {
					callback.onComplete(rsp, cloudRoute);
				}
			}
			
			@Override
			public void onPreComplete(NetResult rsp) {
				boolean success = rsp.success();
				Log.ve(TAG, success, "<< NetRequest onPreComplete in uploadAsync", rsp);

				JSONObject json = rsp.getJSONObject();
				if (success && (json != null)) {
					cloudRoute = new CloudRoute(getCloudId(), json);
				}

				if (callback != null) {
					callback.onPreComplete(rsp, cloudRoute);
				}
			}
		});
    }
	
	public String getRouteToken() {
		return CruxRouteId.getRouteToken(getCruxRouteId());
	}
	
	public CruxRouteId getCruxRouteId() {
		// With no stored fields this falls back to provider type 0xFFFF and an empty provider id.
		return new CruxRouteId(getCruxRouteProviderType(), getProviderId());
	}
	
	public double getAscentM() {
		return getDouble("ascent", 0);
    }
	
	public double getDistanceM() {
		return getDouble("distance", 0);
    }

	public String getFileUrl() {
		// May give null, which downloadFile checks before making any request.
		return queryString("file:url");
	}
	
	public boolean isDeleted() {
		return getBoolean("deleted", false);
	}
	
	public String getName() {
		return getString("name", "");
	}
	
	public double getStartLatDeg() {
		return getDouble("start_lat", 0);
    }

	public double getStartLonDeg() {
		return getDouble("start_lng", 0);
    }

	public File getRouteFile(File workingDir) {
		return StdFileManager.getRouteFile(workingDir, getCruxRouteId());
	}
	
	public boolean isTemporary() {
		// A record without a provider type reads as 0xFFFF, so it never counts as temporary.
		return (getCruxRouteProviderType() == 13);
	}
	
	@Override
    public String toString() {
		return "CloudRoute [" + getCruxRouteId() + " " + getName() + "]";
	}
	
	public void updateFrom(RouteImplem routeImplem) {
		CruxRouteId cruxRouteId = routeImplem.getCruxRouteId();
		put("route_provider_type", cruxRouteId.getCruxRouteProviderType());
		put("provider_id", cruxRouteId.getProviderId());

		put("name", routeImplem.getName());

		GeoLocation startLocation = routeImplem.getStartLocation();
		// Start location and polyline are written only when present, so older values already in
		// the JSON survive when they are null here.
		if (startLocation != null) {
			put("start_lat", startLocation.getLatDeg());
			put("start_lng", startLocation.getLonDeg());
		}
		put("distance", routeImplem.getDistanceM());
		String polyLine = routeImplem.getSummaryPolyline();
		if (polyLine != null) {
			put("polyline", polyLine);
		}
		put("ascent", routeImplem.getAscentM());
	}
	
	public void updateFrom(CloudRouteDao dao) {
		CruxRouteId cruxRouteId = dao.getCruxRouteId();
		put("route_provider_type", cruxRouteId.getCruxRouteProviderType());
		put("provider_id", cruxRouteId.getProviderId());

		put("name", dao.getName());

		// Unlike the RouteImplem overload, every field is written unconditionally, including a
		// possibly null polyline.
		put("start_lat", dao.getStartLatDeg());
		put("start_lng", dao.getStartLonDeg());
		put("distance", dao.getDistanceM());
		put("polyline", dao.getPolyline());
		put("ascent", dao.getAscentM());
	}
	
	public String getPolyline() {
		return getString("polyline");
	}

	public NetResult downloadFile(File workingDir) {
		long toa = TimePeriod.upTimeMs();
		
		String url = getFileUrl();
		// Returns a result with code 4 built locally, without touching the network.
		if (url == null) {
			Log.e(TAG, "downloadFile no fileUrl");
			return new NetResult(4, null, null, "no fileUrl");
		}
		
		final File routeFile = StdFileManager.getRouteFile(workingDir, getCruxRouteId());
		
		Log.v(TAG, "downloadFile", url, routeFile);
		
		// An existing file is only logged. The download still runs and targets the same path, with
		// a temporary file supplied through getOutputTmpFile.
		if (routeFile.isFile()) {
			Log.w(TAG, "downloadFile routeFile exists", routeFile);
		}

		String tag = TAG;
		NetResult rsp = new NetRequest(3, url, 2, tag) {
			
			@Override
			protected File getOutputFile() {
				return routeFile;
			}
			
			@Override
			protected File getOutputTmpFile() {
				return StdFileManager.get().getTmpFile("CloudRouteTmpDownloadFile", true);
			}
			
			@Override
			protected String[] getRequestProperties() {
				return CloudId.getRequestProperties(getCloudId().getAccessToken());
			}
		}.executeSync();
		
		boolean success = rsp.success();
		
		// Elapsed time is measured on the uptime clock, so it is only logged and never compared
		// with the server's wall-clock times.
		long took = TimePeriod.upTimeElapsedMs(toa);

		Log.ve(TAG, success, "downloadFile", rsp, "took", took + " ms");
		return rsp;
	}
	
	private String getPolyLine(String defVal) {
		// Callers pass a default so the multipart body gets an empty string instead of null when
		// no polyline is stored.
		return getString("polyline", defVal);
	}
	
	private String getProviderId() { return getString("provider_id", ""); }
	
	/**
	 * 0xFFFF marks a missing provider type and is what getCruxRouteId and isTemporary see in that
	 * case.
	 */
	private int getCruxRouteProviderType() { return getInteger("route_provider_type", 0xFFFF); }

	private NetRequest getNetRequest(final File routeFile) {
		final CloudId cloudId = getCloudId();
		
		CloudUrl cloudUrl;
		
		final int action;
		
		int objectCloudId = getObjectCloudId();
		
		// Already in the cloud: target the single route URL, otherwise the routes collection URL
		if (objectCloudId > 0) {
			cloudUrl  = CloudServerType.getRouteUrl(objectCloudId,  cloudId.getCloudServerType());
			action = 0;
		} else {
			cloudUrl = CloudServerType.getRoutesUrl(cloudId.getCloudServerType());
			action = 1;
		}

		// Form fields are read from this object's JSON only when onMultipartUtility runs. Changes
		// made between building and executing the request are therefore sent.
		NetRequest netRequest = new NetRequest(action, cloudUrl.getUrlStr(), 3, TAG) {
			
			@Override
			protected File getInputFile() {
				return routeFile;
			}
			
			@Override
			protected String[] getRequestProperties() {
				return CloudId.getRequestProperties(cloudId.getAccessToken());
			}
			
			@Override
			protected void onMultipartUtility(MultipartUtility multiPart) throws IOException {
				// Numbers are sent as Java's default string form, so a distance of 1500 goes out
				// as "1500.0".
				multiPart.addStringBody("route[name]", getName());
				multiPart.addStringBody("route[route_provider_type]", getCruxRouteProviderType() + "");
				multiPart.addStringBody("route[provider_id]", getProviderId());
				multiPart.addStringBody("route[start_lat]", getStartLatDeg() + "");
				multiPart.addStringBody("route[start_lng]", getStartLonDeg() + "");
				multiPart.addStringBody("route[distance]", getDistanceM() + "");
				multiPart.addStringBody("route[polyline]", getPolyLine("")) ;
				// routeFile must be non-null, since its name is sent as the filename field and it
				// is also the input file attached under route[file].
				multiPart.addStringBody("route[filename]", routeFile.getName());
			}
			
			@Override
			protected String getMultipartFileBodyKey() {
				return "route[file]";
			}
		};
		
		return netRequest;
	}

	public int getWorkoutType() {
		// Always 0, whatever the stored record holds.
		return 0;
	}
}
