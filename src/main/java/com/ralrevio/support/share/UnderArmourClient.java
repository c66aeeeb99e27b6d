/*
 * Connects a share site to a remote fitness service through OAuth2. getAuthorizeUrl builds the
 * browser link that asks for an authorization code. authorize exchanges that code for an access
 * token on a background task, and uploadFitFile posts a FIT file as multipart form data on another
 * task. A successful token exchange stores the token through setAccessToken on the base class, and
 * a failed one calls deauthorize. The upload reads the token back with getAccessToken for its
 * Bearer header, so authorize has to succeed before an upload can carry a token. Each task reports
 * back only through the listener it was given.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UnderArmourClient extends ShareSiteFit {

	private static final String TAG = "UnderArmourClient";

    private static final String BASE_URL_TOKEN = "https://api.ua.com/v7.0/oauth2/uacf/access_token/";
    private static final String BASE_URL_AUTHORIZE = "https://www.mapmyfitness.com/v7.0/oauth2/uacf/authorize/";
    
    private static final String CLIENT_ID = "YOUR_UNDER_ARMOUR_CLIENT_ID";
    private static final String REDIRECT_URL = "http://oauth.example/oauth/map_my_fitness/";
    
	public UnderArmourClient(Context context) {
		super(context);
	}

	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.UNDER_ARMOUR;
	}

	@Override
	protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
		new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), listener).start();
	}

	@Override
	public void authorize(AuthorizeListener listener, String defaultCode) { 
		new RequestAccessTokenTask(listener).start(defaultCode);
	}

	@Override
	public String getAuthorizeUrl() {
		// response_type=code asks the service for an authorization code sent to the redirect URL;
		// that code is what later reaches authorize as defaultCode.
		Uri baseUrl = Uri.parse(BASE_URL_AUTHORIZE);
		Uri.Builder builder = baseUrl.buildUpon();
		
		builder.appendQueryParameter("client_id", CLIENT_ID);
		builder.appendQueryParameter("redirect_uri", getRedirectUrl());
		builder.appendQueryParameter("response_type", "code");
		
		Uri uri = builder.build();
		return uri.toString();
	}
	
	@Override
	public String getRedirectUrl() {
		return REDIRECT_URL;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	private String getClientSecret() {
		// The secret is fetched by index from CruxCryptoSecret on each call instead of being held
		// in a constant; it is sent only in the token request body.
		return CruxCryptoSecret.getSecret(25);
	}

	/**
	 * Takes the authorization code as its single String parameter and produces the access token,
	 * or null on any failure; onComplete then acts on that value.
	 */
	private class RequestAccessTokenTask extends AsyncTask<String, Integer, String> {
		
		private static final String TAG = "UnderArmourClient" + "-RequestAccessTokenTask";
		
		final AuthorizeListener mListener;

		RequestAccessTokenTask(AuthorizeListener listener) {
			super(TAG, "RequestAccessTokenTask");
			mListener = listener;
		}

		@Override
		protected String onBackground(String[] params) {
			
			String accessToken = null;
			
			// Only params[0] is read; authorize starts the task with exactly one value.
			final String defaultCode = params[0];
            
            HttpURLConnection httpsConn = null;
            
            try {
    			URL url = new URL(BASE_URL_TOKEN);
    			httpsConn = HttpURLConnectionFactory.create(url, "POST");
    			
    			// The body is built before the headers because Content-Length is computed from its
    			// byte length.
    			String postData = buildContent(defaultCode);

    			// The client id is sent twice: as this Api-Key header and as the client_id form
    			// field.
    			httpsConn.setRequestProperty("Api-Key", CLIENT_ID);
    			
    			httpsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    			httpsConn.setRequestProperty("Content-Length", "" + postData.getBytes().length);
    			httpsConn.setRequestProperty("Content-Language", "en-US");

    			httpsConn.setUseCaches(false);
    			httpsConn.setDoInput(true);
    			httpsConn.setDoOutput(true);

    			// Send request
    			DataOutputStream wr = new DataOutputStream(httpsConn.getOutputStream());
    			wr.writeBytes(postData);
    			wr.flush();
    			wr.close();


    			// getResponseCode waits for the server's reply; only 200 counts as success, and
    			// any other code leaves accessToken null.
    			int rspCode = httpsConn.getResponseCode();
    			if (rspCode != 200) {
    				Log.e(TAG, "doInBackground failure rspCode", rspCode);
    			} else {
    				Log.i(TAG, "doInBackground ok rspCode", rspCode);
    				
    				JSONObject json = JsonHelper.fromStream(httpsConn.getInputStream());

    				if (json != null) {
                        
    					// A reply without an access_token field leaves accessToken null, which
    					// onComplete treats the same as a failed request.
    					accessToken = (String) JsonHelper.query(json, "access_token");
    					if (accessToken !=  null) {
    						Log.i(TAG, "doInBackground accessToken found");
    					} else {
    						Log.e(TAG, "doInBackground accessToken not found in json response");
    					}
    				} else {
    					Log.e(TAG, "doInBackground invalid json response");
    				}
    			}

            } catch (MalformedURLException e) {
				// Exceptions are logged and swallowed, so the caller sees a null token and a false
				// result instead of an exception.
				Log.e(TAG, "doInBackground MalformedURLException", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "doInBackground IOException", e.getMessage());
				e.printStackTrace();
			} finally {
				// The null check covers failures in the URL constructor or in create, before a
				// connection exists; otherwise the connection is released on every path.
				if (httpsConn != null) {
                	httpsConn.disconnect();
               	}
			}
            
            return accessToken;
		}

		/**
		 * Uri.Builder is used only to join the form fields; the base URL is dropped and just the
		 * query part is returned, e.g.
		 * grant_type=authorization_code&client_id=…&client_secret=…&code=abc for the code abc.
		 */
		String buildContent(String code) {
			Uri baseUrl = Uri.parse(BASE_URL_TOKEN);
			Uri.Builder builder = baseUrl.buildUpon();
			
			builder.appendQueryParameter("grant_type", "authorization_code");
			builder.appendQueryParameter("client_id", CLIENT_ID);
			builder.appendQueryParameter("client_secret", getClientSecret());
			builder.appendQueryParameter("code", code);
			
			Uri uri = builder.build();
			return uri.getQuery();
		}
		
		@Override
		protected void onComplete(String accessToken, boolean cancelled_ignored) {
			// NOTE - cancelled is deliberately ignored
			boolean ok = accessToken != null;
			// The token itself is never logged, only a masked marker when one is present.
			Log.ie(TAG, ok, "onComplete accessToken=", ok ? "<hidden>" : null);

			// A null token, whether from a non-200 reply, a missing field, an exception or a
			// cancelled task, leads to deauthorize.
			if (ok) {
				setAccessToken(accessToken);
			} else {
				deauthorize();
			}

			// The listener is told last, after the token has been stored or deauthorize has run.
			mListener.onAuthorize(ok);
		}

	}
	
	/**
	 * doUpload returns null when the server accepts the file and a ShareSiteUploadError otherwise.
	 */
	private class UploadTask extends UploadTaskBase {
		
		private static final String TAG = "UnderArmourClient" + "-UploadTask";
		
        private final File mFile;
		
		UploadTask(File file, StdWorkoutId stdWorkoutEditId, UploadListener listener) {
			// The base class gets the outer class's TAG, while this task logs under its own TAG.
			super(UnderArmourClient.TAG, getShareSiteType(), stdWorkoutEditId, listener);
			mFile = file;
		}

		@Override
		protected ShareSiteUploadError doUpload() {
			Log.i(TAG, "doUpload");
			
			ShareSiteUploadError uploadError = null;
			
			try {
                URL url = new URL("https://oauth2-api.mapmyapi.com/v7.0/device/file_import/");
                HttpURLConnection httpsConn = HttpURLConnectionFactory.create(url, "POST");
                
    			// Both timeouts are 20 * 1000 = 20000 ms.
    			httpsConn.setConnectTimeout( 20*1000);
    			httpsConn.setReadTimeout(    20*1000);
                httpsConn.setDoOutput(true);
                httpsConn.setDoInput(true);
                
    			httpsConn.addRequestProperty("Api-Key", CLIENT_ID);
    			httpsConn.addRequestProperty("Authorization", "Bearer " + getAccessToken());

    			final String attachmentName = "file_to_upload";
                
                final String boundary =  "*****";
        		
                // The same boundary string is handed to MultipartUtility below, so the part
                // separators it writes match this header.
                httpsConn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                httpsConn.addRequestProperty("Connection", "Keep-Alive");

                DataOutputStream request = new DataOutputStream(httpsConn.getOutputStream());
                MultipartUtility multipartUtility = new MultipartUtility(request, boundary);
                
                // Percentages reported while the file is written are passed on through
                // publishProgress.
                multipartUtility.setUploadListener(new MultipartUtility.UploadListener() {
					
					@Override
					public void onFileUploadProgress(int upPct) {
						Log.v(TAG, "<< onFileUploadProgress in doUpload", upPct);
						publishProgress(upPct);
					}

				});
                
                // The parts are written in this order: the file, then the file_type field, then
                // finish to close the body. All of this must happen before getResponseCode sends
                // the request.
                multipartUtility.addFileBody(attachmentName, mFile);
                multipartUtility.addStringBody("file_type", "fit");
                multipartUtility.finish();
                
    			int rspCode = httpsConn.getResponseCode();
    			// Both 200 and 201 count as success; any other code becomes an error holding that
    			// code and its message, e.g. 401 with "Unauthorized".
    			if (rspCode != 200 && rspCode != 201) {
    				String rspMsg = httpsConn.getResponseMessage();
    				Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMsg);
    				uploadError = new ShareSiteUploadError(rspCode, rspMsg);
    			} else {
    				Log.i(TAG, "doUpload rspCode", rspCode, "OK");
    				
    				// The response JSON is only logged; nothing from it is kept or returned.
    				JSONObject json = JsonHelper.fromStream(httpsConn.getInputStream());
    				
    				Log.i(TAG, "doUpload ========");
    				Log.i(TAG, json);
    				Log.i(TAG, "doUpload ========");
    			}
            }  catch (MalformedURLException e) {
				Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
			} catch (IOException e) {
				Log.e(TAG, "doUpload IOException", e.getMessage());
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
			}
			
			return uploadError;
		}
		
	}

}
