/*
 * Defines the base for workout share sites: each subclass names its ShareSiteType, and credential,
 * token and custom values are read and written through a ShareSiteDataStore under that type.
 * Authorization comes in two forms, an access code or a username/password/training group. The base
 * versions of both only assert, so a site must override the form it uses. Uploads start at
 * checkExportAndUpload. UploadTaskBase gives subclasses a task whose null result reports success
 * and whose non-null result reports failure to an UploadListener. UploadErrorType maps each
 * outcome to a message, an analytics string and retry and keep rules.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

/**
 * Represents a workout share site
 */
public abstract class ShareSite {

	/**
	 * Callback for both authorize variants; only a yes/no outcome is reported, with no reason for
	 * a failure.
	 */
	public interface AuthorizeListener {
		// TODO Need something more fine grained?
		void onAuthorize(boolean ok);
	}
	
	/**
	 * Receives upload outcomes per workout and site; UploadTaskBase calls onUploadSuccess,
	 * onUploadFailed and onUploadProgress, while onExportProgress is left to subclasses.
	 */
	public static interface UploadListener {
		void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, String workoutId);

		void onUploadProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int value);

		void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, ShareSiteUploadError shareSiteUploadError);

		void onExportProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int value);
	}

	/**
	 * Upload outcomes with explicit integer codes; fromCode maps by these codes rather than by
	 * ordinal, so a stored code stays valid as long as each constant keeps its number.
	 */
	public enum UploadErrorType {
		
		AUTH_ERROR(0),
		HTTP_ERROR(1), 
		SITE_NOT_SUPPORT_UPLOADS(2), 
		IO_ERROR(3),
		SERVER_ERROR(4), 
		URL_ERROR(5),
		NO_NETWORK(6),
		SITE_NOT_SUPPORT_WORKOUT_TYPE(7),
		SITE_REQUIRES_LOCATIONS(8),
		SITE_REQUIRES_SPEED(9),
		SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE(10),
		COMPANION_APP_CONNECTED(11),
		SUCCESS(12),
		WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING(13),
		SKIP_UPLOAD(14),
		WAHOO_CLOUD_ID_MISSING(15),
		SKIP_NO_WORKOUT_UPLOAD_LOCK(16);

		/**
		 * Cached once because values() returns a new array on every call.
		 */
		private static final UploadErrorType[] VALUES = values();
		
		private final int code;

		private UploadErrorType(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}

		/**
		 * @return the UploadErrorType or null if not found.
		 */
		public static UploadErrorType fromCode(int code) {
			// Linear scan over all constants; an unknown code such as 17 or -1 returns null, so
			// callers must handle null.
			for (UploadErrorType value : VALUES) {
				if (value.code == code) {
					return value;
				}
			}
			return null;
		}
		
		/**
		 * Every current constant has a case, so the assert and the 0 fallback below are reached
		 * only by a constant without one; the last two cases share an empty string resource.
		 */
		public int getStringId() {
			switch (this) {
			
			case AUTH_ERROR:
				return R.string.Authentication_error;
				
			case HTTP_ERROR:
				return R.string.Server_responded_with_error;
				
			case SITE_NOT_SUPPORT_UPLOADS:
				return R.string.The_site_does_not_support_uploads;
				
			case IO_ERROR:
				return R.string.Failed_to_communicate_with_server;
				
			case SERVER_ERROR:
				return R.string.Server_error;
				
			case URL_ERROR:
				return R.string.Bad_URL;
				
			case NO_NETWORK:
				return R.string.No_network;
				
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return R.string.The_site_does_not_support_workout_type;
				
			case SITE_REQUIRES_LOCATIONS:
				return R.string.The_site_requires_location_data;
				
			case SITE_REQUIRES_SPEED:
				return R.string.The_site_requires_speed_data;
				
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return R.string.The_site_requires_speed_grade_power_distance_data;
				
			case COMPANION_APP_CONNECTED:
				return R.string.Uploads_disabled_while_companion_app_connected;
				
			case SUCCESS:
				return R.string.wahoo_cloud_forgot_password_success;
				
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return R.string.The_workout_needs_to_be_synced_before_being_shares;
				
			case SKIP_UPLOAD:
				return R.string.Workout_share_site_skipped;
				
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
			case WAHOO_CLOUD_ID_MISSING:
				return R.string.Empty;

			default:
				break;
			}
			
			Log.assert_(this);
			return 0;
		}
		
		/**
		 * @return the String to be used in analytics
		 */
		public String getAnalyticsString() {
			// Each case returns the constant's own name; "ERROR" is only the fallback for a
			// constant with no case.
			switch (this) {
			
			case AUTH_ERROR:
				return "AUTH_ERROR";
				
			case HTTP_ERROR:
				return "HTTP_ERROR";
				
			case SITE_NOT_SUPPORT_UPLOADS:
				return "SITE_NOT_SUPPORT_UPLOADS";
				
			case IO_ERROR:
				return "IO_ERROR";
				
			case SERVER_ERROR:
				return "SERVER_ERROR";
				
			case URL_ERROR:
				return "URL_ERROR";
				
			case NO_NETWORK:
				return "NO_NETWORK";
				
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return "SITE_NOT_SUPPORT_WORKOUT_TYPE";
				
			case SITE_REQUIRES_LOCATIONS:
				return "SITE_REQUIRES_LOCATIONS";
				
			case SITE_REQUIRES_SPEED:
				return "SITE_REQUIRES_SPEED";
				
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return "SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE";
				
			case COMPANION_APP_CONNECTED:
				return "COMPANION_APP_CONNECTED";
				
			case SUCCESS:
				return "SUCCESS";
				
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return "WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING";
				
			case SKIP_UPLOAD:
				return "SKIP_UPLOAD";
				
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return "SKIP_NO_WORKOUT_UPLOAD_LOCK";
				
			case WAHOO_CLOUD_ID_MISSING:
				return "WAHOO_CLOUD_ID_MISSING";
	
			default:
				break;
			}
			
			return "ERROR";
		}
		
		/**
		 * True for credential, network, server, skip and success outcomes; false for the five
		 * cases where the site cannot take this site or workout's data (no uploads, workout type,
		 * locations, speed, speed/grade/power/distance).
		 */
		public boolean allowRetryUpload() {
			switch (this) {
			
			case AUTH_ERROR:
			case HTTP_ERROR:
			case IO_ERROR:
			case SERVER_ERROR:
			case URL_ERROR:
			case NO_NETWORK:
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
			case COMPANION_APP_CONNECTED:
			case SUCCESS:
			case SKIP_UPLOAD:
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
			case WAHOO_CLOUD_ID_MISSING:
				return true;

			case SITE_NOT_SUPPORT_UPLOADS:
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
			case SITE_REQUIRES_LOCATIONS:
			case SITE_REQUIRES_SPEED:
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return false;

			default:
				break;
			}
			
			Log.assert_(this);
			return false;
		}
		
		/**
		 * @return true for errors after which the pending upload is kept
		 */
		public boolean persistUpload() {
			// Only NO_NETWORK, the summary-id-missing case and SKIP_NO_WORKOUT_UPLOAD_LOCK return
			// true; every other constant, SUCCESS included, returns false, as does an uncovered
			// constant after the assert.
			switch (this) {
			case AUTH_ERROR:
			case HTTP_ERROR:
			case SITE_NOT_SUPPORT_UPLOADS:
			case IO_ERROR:
			case SERVER_ERROR:
			case URL_ERROR:
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
			case SITE_REQUIRES_LOCATIONS:
			case SITE_REQUIRES_SPEED:
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
			case COMPANION_APP_CONNECTED:
			case SUCCESS:
			case SKIP_UPLOAD:
			case WAHOO_CLOUD_ID_MISSING:
				return false;

			case NO_NETWORK:
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return true;

			default:
				break;
			}
			
			Log.assert_(this);
			return false;
		}
		
		public boolean isSuccess() {
			return this == SUCCESS;
		}
	}

	
	/**
	 * Looked up with getShareSiteType() on each access, except the cloud id, whose accessors take
	 * no site type.
	 */
	private final ShareSiteDataStore mDataStore;
	
	private final Context mContext;
	
	public ShareSite(Context context) {
		mContext = context;
		mDataStore = new ShareSiteDataStore(context);
	}
		
	public boolean useExternalLoginActivity() {
		return false;
	}
	
	public abstract ShareSiteType getShareSiteType();
		
	public boolean isAuthorized() {
		return mDataStore.isAuthorized(getShareSiteType());
	}
	
	/**
	 * Both authorize variants only assert here; a site must override the one its login flow calls
	 * and must answer through listener.onAuthorize.
	 */
	public void authorize(AuthorizeListener listener, String accessCode) {
		Log.assert_("Unexpected call, need to override");
	}
	
	public void authorize(String username, String password, String trainingGroup, AuthorizeListener listener) {
		Log.assert_("Unexpected call, need to override");
	}
	
	/**
	 * Deletes this site type's stored entry, keyed by the type's integer code.
	 */
	public void deauthorize() {
		Log.i(TAG(), "deauthorize");
		mDataStore.delete(getShareSiteType().getCode());
	}
	
	/**
	 * Both URL getters assert and return an empty string; only a site that overrides them has real
	 * values.
	 */
	public String getAuthorizeUrl() {
		Log.assert_("Unexpected call, need to override");
		return "";
	}
	
	public String getRedirectUrl() {
		Log.assert_("Unexpected call, need to override");
		return "";
	}
	
	public String getUsername() {
		return mDataStore.getUsername(getShareSiteType());
	}
	
	public String getPassword() {
		return mDataStore.getPassword(getShareSiteType());
	}
	
	public void setUsernamePassword(String username, String password) {
		mDataStore.setUsernamePassword(getShareSiteType(), username, password);
	}
	
	/**
	 * The subclass decides how the workout is checked, exported into externalFilesDir and
	 * uploaded; outcomes go to listener.
	 */
	public abstract void checkExportAndUpload(StdWorkout stdWorkout, File externalFilesDir, UploadListener listener);

	@Override
	public String toString() {
		return "ShareSite [" + getShareSiteType() + "]";
	}

	protected abstract String TAG();

	protected Context getContext() {
		return mContext;
	}

	/**
	 * Token and custom accessors are final and always go through the store under this site's type.
	 */
	public final String getAccessToken() {
		return mDataStore.getAccessToken(getShareSiteType());
	}
	
	public final String getRefreshToken() {
		return mDataStore.getRefreshToken(getShareSiteType());
	}
	
	public final void setAccessToken(String access_token) {
		mDataStore.setAccessToken(getShareSiteType(), access_token);
	}
	
	public final void setAccessToken(String access_token, String refresh_token) {
		mDataStore.setAccessToken(getShareSiteType(), access_token, refresh_token);
	}
	
	/**
	 * Free-form per-site key/value storage for data with no dedicated accessor.
	 */
	public final String getCustom(String key) {
		return mDataStore.getValue(getShareSiteType(), key);
	}
	
	public final void setCustom(String key, String value) {
		mDataStore.setValue(getShareSiteType(), key, value);
	}
	
	/**
	 * Stored without a site type, so every ShareSite on the same store sees one cloud id.
	 */
	public CloudId getCloudId() {
		return mDataStore.getCloudId();
	}
	
	public void setCloudId(CloudId cloudId) {
		mDataStore.setCloudId(cloudId);
	}

	/**
	 * Upload task whose subclasses implement doUpload; on completion the listener, if set, is told
	 * the outcome with this task's workout id and site type.
	 */
	protected static abstract class UploadTaskBase extends AsyncTask<Void, Integer, ShareSiteUploadError> {
		
		private final ShareSiteType mShareSiteType;
		
		private final StdWorkoutId mStdWorkoutId;
		
		private final UploadListener mListener;
		
		/**
		 * Stays null unless setSiteWorkoutId runs before completion, in which case onUploadSuccess
		 * receives null.
		 */
		private String mSiteWorkoutId = null;
		
		public UploadTaskBase(String taskName, ShareSiteType shareSiteType, StdWorkoutId stdWorkoutId, UploadListener listener) {
			super(taskName, "UploadTask");
			
			mShareSiteType = shareSiteType;
			mStdWorkoutId = stdWorkoutId;
			mListener = listener;
		}
		
		public StdWorkoutId getStdWorkoutId() {
			return mStdWorkoutId;
		}
		
		protected abstract ShareSiteUploadError doUpload();

		/**
		 * Final so every subclass's work goes through doUpload.
		 */
		@Override
		protected final ShareSiteUploadError onBackground(Void[] arg0) {
			return doUpload();
		}
		
		@Override
		protected void onComplete(ShareSiteUploadError shareSiteUploadError, boolean cancelled) {
			// A null result is the success signal; doUpload must return null, not an error whose
			// type is SUCCESS, to reach onUploadSuccess.
			if (shareSiteUploadError == null) {
				Log.i(TAG(), "onComplete OK");
				if (mListener != null) {
					mListener.onUploadSuccess(mStdWorkoutId, mShareSiteType, mSiteWorkoutId);
				}
			} else {
				Log.e(TAG(), "onComplete", shareSiteUploadError);
				if (mListener != null) {
					mListener.onUploadFailed(mStdWorkoutId, mShareSiteType, shareSiteUploadError);
				}
			}
		}
		
		@Override
		protected final void onProgressUpdate(Integer... values) {
			if (mListener != null) {
				// Only the first published value is forwarded, so progress must be published with
				// at least one value.
				int value = values[0].intValue();
				mListener.onUploadProgress(mStdWorkoutId, mShareSiteType, value);
			}
		}
		
		/**
		 * Call from doUpload before it returns so the id is passed to onUploadSuccess.
		 */
		protected void setSiteWorkoutId(String wahooCloudSyncWorkoutId) {
			Log.i(TAG(), "setSiteWorkoutId", wahooCloudSyncWorkoutId);
			mSiteWorkoutId = wahooCloudSyncWorkoutId;
		}
	}

	public static File createExportFile(StdWorkout stdWorkout, File cacheDir, String extension) {
		// Builds "<start time as yyyyMMdd_HHmmss>_<workout number>.<extension>" under cacheDir;
		// e.g. workout 7 with extension "fit" ends in "_7.fit". The File is only named here, not
		// created on disk.
		final int workoutNum = stdWorkout.getStdWorkoutId().getWorkoutNum();
		final String fileName = stdWorkout.getStartTime().format("yyyyMMdd_HHmmss") + "_" + workoutNum + "." + extension;
		return new File(cacheDir, fileName);
	}
}
