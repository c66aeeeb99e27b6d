/*
 * Publishes workout FIT files to the SportTracks web service using OAuth2 authorization-code
 * login. getAuthorizeUrl builds the login page address, and authorize swaps the returned code for
 * tokens through RequestAccessTokenTask. Each uploadFitFile call first refreshes the tokens with
 * RefreshAccessTokenTask, and only starts UploadTask once the refresh succeeds. Both token tasks
 * share AccessTokenTask, which POSTs a form body to the token endpoint and stores the access and
 * refresh tokens through setAccessToken. UploadTask wraps the FIT file as base64 inside a
 * temporary JSON file, POSTs it with a Bearer header, and records the workout id parsed from the
 * response.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share-site client whose token state lives in the ShareSiteFit base, read via getAccessToken and
 * getRefreshToken and written via setAccessToken and deauthorize.
 */
public class SportTracksClient extends ShareSiteFit {
	
	private static final String TAG = "SportTracksClient";

	/**
	 * Sent as client_id in every OAuth request and also as the Api-Key header on token requests.
	 */
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	
	/**
	 * Used both in the authorize URL and in the code exchange; under OAuth2 the two values must be
	 * identical or the server refuses the code.
	 */
	private static final String REDIRECT_URL = "app-oauth://redirect.example/sporttracks/";
	
	private static final String URL_AUTHORIZE = "https://api.sporttracks.mobi/oauth2/authorize";
	
	private static final String URL_TOKEN = "https://api.sporttracks.mobi/oauth2/token";
			
	private static final String URL_UPLOAD = "https://api.sporttracks.mobi/api/v2/fileUpload";
	
	public SportTracksClient(Context context) {
		super(context);
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	public String getAuthorizeUrl() {
		// Appends the four authorization-code parameters to the endpoint, giving a URL of the form
		// ...authorize?client_id=..&redirect_uri=..&response_type=code&state=none. The state is
		// the fixed string none. On any null along the way it raises an assertion and returns an
		// empty string.
		Uri uri = Uri.parse(URL_AUTHORIZE);
		if (uri != null) {
			Uri.Builder builder = uri.buildUpon();
			if (builder != null) {
				builder.appendQueryParameter("client_id", CLIENT_ID);
				builder.appendQueryParameter("redirect_uri", getRedirectUrl());
				builder.appendQueryParameter("response_type", "code");
				builder.appendQueryParameter("state", "none");
				uri = builder.build();
				if (uri != null) {
					String str = uri.toString();
					if (str != null) {
						return str;
					}
				}
			}
		}
		
		Log.assert_("getAuthorizeUrl Invalid URL");
		return "";
	}
	
	@Override
	public String getRedirectUrl() {
		return REDIRECT_URL;
	}
	
	@Override
	public void authorize(AuthorizeListener listener, String requestToken) {
		(new RequestAccessTokenTask(requestToken, listener)).start();
	}
	
	@Override
	protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener listener) {
		
		// A token refresh runs before every upload, so an upload never starts with a token older
		// than this call.
		Log.i(TAG, "uploadFile refreshing access token");
		
		(new RefreshAccessTokenTask(new AuthorizeListener() {

			@Override
			public void onAuthorize(boolean ok) {
				Log.ie(TAG, ok, "uploadFile onAuthorize", ToString.ok(ok));
				
				final StdWorkoutId stdWorkoutId = stdFitFile.getStdWorkoutId();
				
				// The new access token was stored by setAccessToken before this callback, so
				// UploadTask picks it up through getAccessToken.
				if (ok) { // access token successfully refreshed - upload
					final File fitFile = stdFitFile.getFile();
					(new UploadTask(fitFile, stdWorkoutId, listener)).start();
				} else if (listener != null) {
					// On a failed refresh no upload is tried; the caller gets an AUTH_ERROR, and
					// only when a listener was given.
					ShareSiteUploadError error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Failed to refresh access token");
					listener.onUploadFailed(stdWorkoutId, getShareSiteType(), error);
				}
			}
			
		})).start();
	}
	
	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.SPORT_TRACKS;
	}
	
	/**
	 * Fetched on each call rather than kept in a field; it goes only into token request bodies.
	 */
	private String getClientSecret() {
		return CruxCryptoSecret.getSecret(17);
	}
	
	/**
	 * Exchanges the one-time authorization code from the redirect for the first pair of tokens.
	 */
	private class RequestAccessTokenTask extends AccessTokenTask {
		
		final String mRequestToken;

		RequestAccessTokenTask(String mRequestToken, AuthorizeListener listener) {
			super(SportTracksClient.TAG, listener);
			this.mRequestToken = mRequestToken;
		}
		
		@Override
		protected String getContent() {
			// Only the query part of the built URI is returned, as the form-encoded POST body, for
			// example
			// client_secret=..&grant_type=authorization_code&client_id=..&redirect_uri=..&code=..&state=none.
			Uri uri = Uri.parse(URL_TOKEN);
			if (uri != null) {
				Uri.Builder builder = uri.buildUpon();
				if (builder != null) {
					builder.appendQueryParameter("client_secret", getClientSecret());
					builder.appendQueryParameter("grant_type", "authorization_code");
					builder.appendQueryParameter("client_id", CLIENT_ID);
					builder.appendQueryParameter("redirect_uri", getRedirectUrl());
					builder.appendQueryParameter("code", mRequestToken);
					builder.appendQueryParameter("state", "none");
					uri = builder.build();
					if (uri != null) {
						String query = uri.getQuery();
						if (query != null) {
							return query;
						}
					}
				}
			}
			Log.assert_("getContent Invalid URL");
			return "";
		}
		
		@Override
		protected void onAuthFailed() {
			Log.e(SportTracksClient.TAG, "onAuthFailed deleting tokens");
			// A failed code exchange clears any stored tokens, leaving the client logged out.
			deauthorize();
		}
	}
	
	/**
	 * Trades the stored refresh token for a new access token before an upload.
	 */
	private class RefreshAccessTokenTask extends AccessTokenTask {

		RefreshAccessTokenTask(AuthorizeListener listener) {
			super(SportTracksClient.TAG, listener);
		}
		
		@Override
		protected String getContent() {
			Uri uri = Uri.parse(URL_TOKEN);
			if (uri != null) {
				Uri.Builder builder = uri.buildUpon();
				if (builder != null) {
					builder.appendQueryParameter("client_secret", getClientSecret());
					builder.appendQueryParameter("grant_type", "refresh_token");
					builder.appendQueryParameter("client_id", CLIENT_ID);
					builder.appendQueryParameter("refresh_token", getRefreshToken());
					builder.appendQueryParameter("state", "none"); 
					uri = builder.build();
					if (uri != null) {
						String query = uri.getQuery();
						if (query != null) {
							return query;
						}
					}
				}
			}
			Log.assert_("Invalid URL");
			return "";
		}

		@Override
		protected void onAuthFailed() {
			// Unlike the code exchange, a failed refresh keeps the stored tokens, so a later
			// upload can try the refresh again.
			Log.e(SportTracksClient.TAG, "onAuthFailed keeping tokens");
		}
	}
	
	/**
	 * Common token POST for both grant types: subclasses supply the form body and decide what to
	 * do on failure.
	 */
	private abstract class AccessTokenTask extends AsyncTask<Void, Integer, String[]> {
		
		private static final String TAG = "SportTracksClient-AccessTokenTask";

		final AuthorizeListener mListener;
		
		AccessTokenTask(String tag, AuthorizeListener listener) {
			super(tag, "AccessTokenTask");
			this.mListener = listener;
		}

		abstract protected String getContent();
		abstract protected void onAuthFailed();

		@Override
		protected String[] onBackground(Void[] params) {
			HttpURLConnection urlConnection = null;
			
			try {
				URL url = new URL(URL_TOKEN);
				urlConnection = HttpURLConnectionFactory.create(url, "POST");
				String token_content = getContent();
				// appendQueryParameter percent-encodes values, so the body is ASCII. The byte
				// count therefore equals the char count that writeBytes sends, e.g. a 300-char
				// body gives Content-Length 300.
				byte[] token_postdata = token_content.getBytes();
				
				urlConnection.setRequestProperty("Api-Key", CLIENT_ID);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", "" + token_postdata.length);
				urlConnection.setRequestProperty("Content-Language", "en-US");                    
				// Only a 20 s connect timeout is set here; no read timeout is set on token
				// requests.
				urlConnection.setConnectTimeout(20000);
				urlConnection.setUseCaches(false);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				
				DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
				outputStream.writeBytes(token_content);
				outputStream.flush();
				// The body must be fully written and closed before getResponseCode, which sends
				// the request and waits for the reply.
				outputStream.close();
				
				final int rspCode = urlConnection.getResponseCode();
				
				// Only 200 counts as success; any other code falls through to the null return.
				if (rspCode != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "doInBackground failure rspCode", rspCode);
				} else {
					Log.i(TAG, "doInBackground ok rspCode", rspCode);
					
					JSONObject jsonObject = JsonHelper.fromStream(urlConnection.getInputStream());
					if (jsonObject != null) {
						String access_token = (String) JsonHelper.query(jsonObject, "access_token");
						String refresh_token = (String) JsonHelper.query(jsonObject, "refresh_token");
						refresh_token = (refresh_token == null) ? getRefreshToken() : refresh_token; // keep the stored refresh token when the response has none
						
						// With the fallback on the line above, a reply that has an access token
						// but no refresh token still works if one was stored before; it fails only
						// if neither exists.
						if ((access_token == null) || (refresh_token == null)) {
							Log.e(TAG, "doInBackground accessToken", ToString.ok(access_token != null), "refreshToken", ToString.ok(refresh_token != null));
						} else {
							Log.i(TAG, "doInBackground accessToken & refreshToken found");
							String[] tokens = new String[2];
							tokens[0] = access_token;
							tokens[1] = refresh_token;
							return tokens;
						}							
					} else {
						Log.e(TAG, "doInBackground invalid json response");
					}
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "doInBackground MalformedURLException", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "doInBackground IOException", e.getMessage());
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Null means failure of any kind (bad status, bad JSON, missing token or I/O error);
			// onComplete treats it as not ok.
			return null;
		}
		
		@Override
		protected void onComplete(String[] result, boolean canceled) {
			// Success needs exactly two non-null entries, matching the array built in
			// onBackground.
			final boolean ok = (result != null) && (result.length == 2) && (result[0] != null) && (result[1] != null);
			Log.ie(TAG, ok, "onPostExecute tokens", ToString.ok(ok));
			
			if (ok) {
				// Tokens are stored before the listener is told, so code run from
				// onAuthorize(true) already sees them.
				setAccessToken(result[0], result[1]);
			} else {
				onAuthFailed();
			}
			
			// Called for success and failure alike and with no null check, so every caller must
			// pass a listener.
			mListener.onAuthorize(ok);
		}
	}
	
	private class UploadTask extends UploadTaskBase {
		
		private static final String TAG = "SportTracksClient-UploadTask";
		
		final File mFile;

		UploadTask(File file, StdWorkoutId stdWorkoutId, UploadListener listener) {
			super(SportTracksClient.TAG, getShareSiteType(), stdWorkoutId, listener);
			
			mFile = file;
		}
		
		@Override
		protected ShareSiteUploadError doUpload() {
			Log.i(TAG, "doUpload");
			ShareSiteUploadError error = null; // assume success
			File jsonFile = null;
			HttpURLConnection urlConnection = null;
			
			try {
				jsonFile = writeJsonFile(mFile);
				if (jsonFile == null) {
					Log.e(TAG, "doUpload writeJsonFile() FAILED");
					return new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Failed to export file");
				} else {
					final URL url = new URL(URL_UPLOAD);
					urlConnection = HttpURLConnectionFactory.create(url, "POST");
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					// Uses the access token just stored by the refresh that uploadFitFile runs
					// before starting this task.
					urlConnection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty( "Content-Type", "application/json");
					
					final OutputStream output = urlConnection.getOutputStream();
					
					if (output == null) {
						Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
						error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
					} else if (!StreamHelper.writeFile(jsonFile, output)) {
						Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
						error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
					} else {
						final int rspCode = urlConnection.getResponseCode();
						
						// Both 200 and 201 are accepted as a successful upload.
						if ((rspCode == HttpURLConnection.HTTP_OK) || (rspCode == HttpURLConnection.HTTP_CREATED)) {
							Log.i(TAG, "uploadFile rspCode", rspCode, "OK");
							
							final InputStream is = urlConnection.getInputStream();
							final String rspJsonStr = StreamHelper.fromStream(is);
							Log.i(TAG, "========");
							Log.i(TAG, rspJsonStr);
							Log.i(TAG, "========");

							String siteWorkoutId = null;
							
							try {
								final JSONObject response = new JSONObject(rspJsonStr);
								// getJSONObject and getJSONArray throw JSONException when the key
								// is missing; the catch below leaves siteWorkoutId null, which
								// ends as IO_ERROR.
								JSONObject fitnessActivities = response.getJSONObject("fitnessActivities");
								
								if (fitnessActivities != null) {
									JSONArray uris = fitnessActivities.getJSONArray("uris");
									if ((uris != null) && (uris.length() > 0)) {
										
										// Only the first URI in the array is used, e.g. a URI
										// ending in /12345 yields the id 12345.
										final String uriStr = uris.getString(0);
										
										// the workout id is the trailing number of the URI
										final Pattern p = Pattern.compile("[0-9]*\\z");
										if ((p != null) && (uriStr != null)) {
											final Matcher m = p.matcher(uriStr);
											if (m.find()) {
												siteWorkoutId = m.group(0);
											}
										}
										
									} else {
										Log.e(TAG, "doUpload unexpected JSON response");
									}
								}
							} catch (JSONException e) {
								Log.e(TAG, "doUpload JSONException", e);
							}
							
							if (siteWorkoutId == null) {
								Log.e(TAG, "doUpload could not extract id from response");
								error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
							} else {
								Log.i(TAG, "doUpload siteWorkoutId", siteWorkoutId);
								setSiteWorkoutId(siteWorkoutId);
							}
							
						} else {
							final String rspMessage = urlConnection.getResponseMessage();
							
							Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMessage);
							
							// On failure the body comes from the error stream, and the returned
							// error carries the HTTP code and message.
							final String rspJsonStr = StreamHelper.fromStream(urlConnection.getErrorStream());
							Log.e(TAG, "========");
							Log.e(TAG, rspJsonStr);
							Log.e(TAG, "========");
							
							error = new ShareSiteUploadError(rspCode, rspMessage);
						}
					}
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
				e.printStackTrace();
				error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
			} catch (IOException e) {
				Log.e(TAG, "doUpload IOException", e.getMessage());
				e.printStackTrace();
				error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
			// The temporary JSON file is removed after the request on every path that reaches
			// here, success or failure.
			final boolean delete = jsonFile.delete();
			Log.ie(TAG, delete, "doUpload delete tmp upload JSON file", ToString.ok(delete));
			
			return error;
		}
		
		/**
		 * Writes a sibling file named <fit path>.tp.json holding {"format": "FIT","data": "<base64
		 * of the whole FIT file>"}. It returns that file, or null after deleting the partial
		 * output if any write fails.
		 */
		private File writeJsonFile(File file) {
			boolean ok = false;
			File destinationFile = new File(file.getAbsolutePath() + ".tp.json");
			InputStream in = null;
			OutputStream out = null;
			try {
				out = new FileOutputStream(destinationFile);
				in = new FileInputStream(file);
				out.write("{".getBytes());
				// FIT binary file contents
				out.write("\"format\": \"FIT\",".getBytes());
				out.write("\"data\": \"".getBytes());
				byte[] chunk = new byte[1020]; // must be divisible by 3 to avoid base64 padding
				int length;
				// Each full 1020-byte chunk becomes 1360 base64 chars without '=', so the chunks
				// join into one valid string. For a 2500-byte file the chunks are 1020, 1020 and
				// 460, giving 1360 + 1360 + 616 chars, and only the last chunk may be padded.
				while ((length = in.read(chunk)) > 0) {
					final byte[] base64 = Base64.encode(chunk, 0, length, Base64.NO_WRAP);
					out.write(base64, 0, base64.length);
				}
				out.write("\"}".getBytes());
				ok = true; // success
			} catch (FileNotFoundException e) {
				Log.e(TAG, "writeJsonFile FileNotFoundException", e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "writeJsonFile IOException", e);
				e.printStackTrace();
			} finally {
				// Both streams are closed separately, so a failure closing the input still lets
				// the output be closed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(TAG, "writeJsonFile IOException (close in)", e);
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.i(TAG, "writeJsonFile IOException (close out)", e);
						e.printStackTrace();
					}
				}
			}
			// A partial JSON file is deleted, and the null return makes doUpload report an export
			// failure.
			if (!ok) {
				final boolean delete = destinationFile.delete();
				Log.ie(TAG, delete, "writeJsonFile delete", ToString.ok(delete));
				destinationFile = null;
			}
			return destinationFile;
		}
	}
}
