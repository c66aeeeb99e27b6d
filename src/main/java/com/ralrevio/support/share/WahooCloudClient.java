/*
 * Signs users in to an account service, creates accounts there and requests password recovery,
 * each as one asynchronous CloudRequest. authorize posts the email and password to the sessions
 * URL. On a 401 it retries the same credentials as a Parse login, and if that works it creates a
 * service account from the Parse user's names and reports that result instead. Every path that
 * yields a CloudUser stores its cloud id with setCloudId and hands the user to
 * StdCloudUserSyncManager when one exists. This site accepts no uploads: checkExportAndUpload
 * reports failure at once.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.cloud.CloudUrl;
import com.ralrevio.support.cloud.CloudUser;
import com.ralrevio.support.cloud.StdCloudUserSyncManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.parse.ParseUtils;
import com.ralrevio.support.stdworkout.StdWorkout;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

public class WahooCloudClient extends ShareSite {

	private static final String TAG = "WahooCloudClient";

	/**
	 * Lets a listener receive the full NetResult and CloudUser in addition to the plain success
	 * flag.
	 */
	public interface AuthorizeCloudListener extends AuthorizeListener {
		void onAuthorize(NetResult netResult, CloudUser cloudUser);
	}

	public WahooCloudClient(Context context) {
		super(context);
	}

	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.WAHOO_CLOUD;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public void authorize(final String email, final String password, String notUsed, final AuthorizeListener listener) {
		// The third argument is ignored, and server type 0 is always used.
		authorize(email, password, 0, listener);
	}

	public void authorize(final String email, final String password, final int cloudServerType, final AuthorizeListener listener) {
		CloudUrl url = CloudServerType.getSessionsUrl(cloudServerType);

		CloudRequest request = new CloudRequest(url, 1, null, "WahooCloudClient");

		request.add("email", email);
		request.add("password", password);

		Log.i(TAG, ">> CloudRequest executeAsync in authorize", email);

		request.executeAsync(new NetResult.NetResultCallback() {
			@Override
			public void onComplete(NetResult result) {
                // A failed request, or one with no JSON body, takes the Parse fallback only for a
                // 401; any other failure is reported with a null user.
                if (!result.success() || result.getJSONObject() == null) {
                    if (result.isUnauthorized401()) {
                        Log.e(TAG, "<< CloudRequest executeAsync in authorize", result);
                        Log.i(TAG, ">> ParseUser logInInBackground in authorize");
                        ParseUser.logInInBackground(email, password, new LogInCallback() {
                            @Override
                            public void done(ParseUser parseUser, ParseException e) {
                                if (parseUser == null || e != null) {
                                    Log.e(TAG, "<< ParseUser logInInBackground in createAccount FAILED");
                                    // When the Parse login fails, the listener gets the original
                                    // 401 result, not the Parse exception.
                                    callback(result, null);
                                } else {
                                    Log.i(TAG, "<< ParseUser logInInBackground in authorize OK");

                                    // A missing name field becomes "", so createAccount still
                                    // receives non-null strings.
                                    final String firstName = ParseUtils.getString(parseUser, "first_name", "");
                                    final String lastName = ParseUtils.getString(parseUser, "last_name", "");

                                    Log.i(TAG, ">> WahooCloudClient createAccount in authorize");
                                    // The account is created without mailing-list signup, on the
                                    // same server type that was tried first.
                                    WahooCloudClient.this.createAccount(email, password, firstName, lastName, false, cloudServerType, new CloudUser.CloudUserCallback() {

                                        @Override
                                        public void onComplete(NetResult result, CloudUser cloudUser) {
                                            boolean ok = cloudUser != null;
                                            Log.ie(TAG, ok, "<< WahooCloudClient createAccount in authorize", ToString.ok(ok));
                                            callback(result, cloudUser);
                                        }

                                    });
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "<< CloudRequest executeAsync in createAccount", result);
                        callback(result, null);
                    }
				} else {
					// CloudUser.create can return null for JSON it cannot use; the listener then
					// gets false even though the request succeeded.
					CloudUser cloudUser = CloudUser.create(result.getJSONObject(), cloudServerType);

					if (cloudUser != null) {
						Log.i(TAG, "<< CloudRequest executeAsync in authorize OK", result);
						setCloudId(cloudUser.getCloudId());

						final StdCloudUserSyncManager manager = StdCloudUserSyncManager.opt();
						if (manager != null) {
							manager.setCloudUser(cloudUser);
						}
					} else {
						Log.e(TAG, "<< CloudRequest executeAsync in authorize bad CloudUser", result);
					}

					callback(result, cloudUser);
				}
			}

			// Success means a non-null CloudUser. An AuthorizeCloudListener gets the detailed call
			// first, and every listener then gets the boolean call.
			private void callback(NetResult result, CloudUser cloudUser) {
				if (listener instanceof AuthorizeCloudListener) {
					((AuthorizeCloudListener) listener).onAuthorize(result, cloudUser);
				}
				listener.onAuthorize(cloudUser != null);
			}

		});
	}

	@Override
	public void checkExportAndUpload(StdWorkout stdWorkout, File fromFile, UploadListener listener) {
		// The listener is optional here; the failure goes only to a listener that is present.
		Log.assert_("Site does not support uploads");
		if (listener != null) {
			listener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
		}
	}

	/**
	 * All fields are nested under "user". The callback gets onPreComplete with the parsed user,
	 * then onComplete with the same user.
	 */
	public void createAccount(String email, String password, String first, String last, boolean mailingList, int cloudServerType, final CloudUser.CloudUserCallback callback) {
		final CloudUrl url = CloudServerType.getUsersUrl(cloudServerType);

		CloudRequest request = new CloudRequest(url, 1, null, "WahooCloudClient");

		request.add("user", "email", email);
		request.add("user", "password", password);
		request.add("user", "first", first);
		request.add("user", "last", last);

		TimeInstant now = TimeInstant.now();
		// The terms are recorded as accepted at the moment the request is built.
		String terms_accepted = CloudObject.getTimeStrFromTimeInstant(now);

		request.add("user", "terms_accepted", terms_accepted);
		request.add("user", "mailing_list", mailingList);

		Locale locale = StdCfgManager.get().getUserLocale();

		String country = locale.getCountry();
		// A locale with no country, such as plain "en", leaves the country field out of the
		// request.
		if (country.isEmpty()) {
			Log.e(TAG, "createAccount unexpected empty string from locale.getCountry()");
		} else {
			request.add("user", "country", country);
		}
		// Underscores become hyphens, so en_US is sent as en-US.
		request.add("user", "locale", locale.toString().replaceAll("_", "-"));

		int wahooAppTypeId = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

		// Only server types 0 and 1 take the fitness app id
		switch (cloudServerType) {
			case 0:
			case 1:
				request.add("user", "fitness_app_id", wahooAppTypeId);
				break;

			default:
				break;
		}

		Log.i(TAG, ">> CloudRequest POST in createAccount", email);

		request.executeAsync(new NetResult.NetResultCallback() {

			// Set in onPreComplete and read in onComplete, so onComplete passes on null unless
			// onPreComplete built a user.
			private CloudUser cloudUser;

			@Override
			public void onPreComplete(final NetResult result) {
				JSONObject jsonObject = result.success() ? result.getJSONObject() : null;
				if (jsonObject != null) {
					cloudUser = CloudUser.create(jsonObject, cloudServerType);

					if (cloudUser != null) {
						Log.i(TAG, "<< CloudRequest POST onPreComplete in createAccount OK", result);
						setCloudId(cloudUser.getCloudId());

						final StdCloudUserSyncManager manager = StdCloudUserSyncManager.opt();
						if (manager != null) {
							manager.setCloudUser(cloudUser);
						}

						callback.onPreComplete(result, cloudUser);

					} else {
						Log.e(TAG, "<< CloudRequest POST onPreComplete in createAccount bad CloudUser", result);
						// Both failure branches call deauthorize before telling the callback.
						deauthorize();
						callback.onPreComplete(result, null);
					}
				} else {
					Log.e(TAG, "<< CloudRequest POST onPreComplete in createAccount", result);
					deauthorize();
					callback.onPreComplete(result, null);
				}
			}

			@Override
			public void onComplete(NetResult result) {
				// ok only decides how the result is logged; the callback gets the stored cloudUser
				// either way.
				boolean ok = result.success() ? result.getJSONObject() != null : false;
				Log.ie(TAG, ok, "<< CloudRequest POST onComplete in createAccount", ToString.ok(ok), result);

				callback.onComplete(result, cloudUser);
			}


		});
	}

	/**
	 * The caller's callback receives the raw result; nothing is parsed or stored here.
	 */
	public void sendRequestToRecoverPassword(String email, int cloudServerType, NetResult.NetResultCallback callback) {
		Log.v(TAG, "sendRequestToRecoverPassword");

		final CloudUrl url = CloudServerType.getRecoverPasswordUrl(cloudServerType);

		CloudRequest request = new CloudRequest(url, 1, null, "WahooCloudClient");

		request.add("email", email);

		request.executeAsync(callback);
	}
}
