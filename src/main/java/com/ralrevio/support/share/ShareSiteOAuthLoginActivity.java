/*
 * Runs an OAuth login for a share site and returns the outcome to the caller with the site type
 * attached. handleIntent has two paths: a launch from this app reads the site type from the
 * extras, clears cookies and either loads the site's authorize URL in a JavaScript-enabled WebView
 * or opens it in another app. A VIEW intent coming back from that app is matched to a site by its
 * redirect prefix. Both paths reach onUrl, which turns a redirect carrying an access token or an
 * authorization code into success or failure; subclasses replace the site type, page loading or
 * URL handling.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdActionBarUtils;

/**
 * An Activity that displays a (technically) third-party OAuth authorisation page (and then handles the redirect).
 * 
 */
public class ShareSiteOAuthLoginActivity extends StdActivity {

	private static final String TAG = "ShareSiteOAuthLoginActivity";

	/**
	 * Equal to RESULT_FIRST_USER, so it cannot clash with RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_AUTHORIZATION_FAIL = RESULT_FIRST_USER;

	/**
	 * A request code equal to this marks onboarding, where the up icon cancels the login.
	 */
	public static final int ONBOARDING_REQUEST_CODE = 6666;

	private ShareSite mShareSite = null;

	private ShareSiteType mShareSiteType;

	/**
	 * Only compared with ONBOARDING_REQUEST_CODE; it is replaced from the requestCode extra, which
	 * only the Activity launch overload sets.
	 */
	private int mRequestCode = 1234;

	/**
	 * Shows the title bar spinner while a page loads and routes every navigation through onUrl.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			onUrl(view, uri);
			// Returning true stops the WebView from navigating by itself; onUrl then either loads
			// the URL or handles it as the redirect.
			return true;
		}
	};

	@Override
	public void onBackPressed() {
		// Back counts as a failed login without a toast, so the caller still gets
		// RESULT_AUTHORIZATION_FAIL and the site type.
		onAuthenticationFailed(false);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		handleIntent(getIntentNonNull());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// During onboarding, a missing item or the up icon cancels the authentication
		if (mRequestCode == ONBOARDING_REQUEST_CODE) {
			// A null item is consumed without any effect.
			if (item == null) {
				return true;
			}
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				// up icon pressed
				onAuthenticationFailed(false);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With no site created yet, a new one is built from getShareSiteType; it is not stored, so
	 * each such call builds a fresh one.
	 */
	protected ShareSite getShareSite() {
		ShareSite shareSite = mShareSite;
		if (shareSite == null) {
			Log.e(TAG, "getShareSite no mShareSite");
			ShareSiteType shareSiteType = getShareSiteType();
			shareSite = shareSiteType.createShareSite(this);
		}

		return shareSite;
	}

	protected ShareSiteType getShareSiteType() {
		ShareSiteType shareSiteType = mShareSiteType;
		// Subclasses return a fixed type; here a missing type falls back to the default type.
		if (shareSiteType == null) {
			Log.e(TAG, "getShareSiteType no mShareSite");
			shareSiteType = ShareSiteType.WAHOO_CLOUD;
		}

		return shareSiteType;
	}

	/**
	 * Called from onCreate and onNewIntent
	 */
	protected void handleIntent(Intent intent) {
		Log.d(TAG, "handleIntent bundle", intent, intent.getExtras());

		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Log.v(TAG, "handleIntent intent from another app");

			Uri uri = intent.getData();
			if (uri != null) {
				// A redirect from the external app carries no extras, so the site is found from
				// the URI prefix and the URI is handled with no WebView.
				ShareSiteType shareSiteType = getShareSiteFromRedirectUri(uri);
				if (shareSiteType != null) {
					Log.v(TAG, "handleIntent shareSiteFromRedirectUri=" + shareSiteType);
					ShareSiteOAuthLoginActivity activity = ShareSiteOAuthLoginActivity.this;
					mShareSite = shareSiteType.createShareSite(activity);
					Log.v(TAG, "handleIntent mShareSite=" + mShareSite);
					onUrl(null, uri);
				} else {
					Log.e(TAG, "handleIntent no shareSiteFromRedirectUri");
					onAuthenticationFailed(true);
				}
			} else {
				// With no data URI the intent is only logged, leaving the activity open and no
				// result set.
				Log.e(TAG, "handleIntent no uri");
			}

		} else {
			Log.v(TAG, "handleIntent intent from this app");

			mShareSiteType = getShareSiteTypeFromIntent(intent);
			Log.v(TAG, "handleIntent mShareSiteType=" + mShareSiteType);

			mShareSite = mShareSiteType.createShareSite(this);

			// the request code extra is set by launch(Activity, ShareSiteType, int)
			int requestCode = getIntentNonNull().getIntExtra("requestCode", -1);
			if(requestCode != -1){
				mRequestCode = requestCode;
			}
			// Must run before setContentView, as Android requires window features to be requested
			// before content is added.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			WebView webView = new WebView(this);

			if (AppEnv.isDebug(this)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(mWebViewClient);

			setContentView(webView);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie(); // clear cookies so the user logs in each time

			boolean useExternalLoginActivity = mShareSite.useExternalLoginActivity();
			Log.v(TAG, "handleIntent useExternalLoginActivity=" + useExternalLoginActivity);

			// Sites that log in elsewhere open the authorize URL in another app and come back as a
			// VIEW intent through onNewIntent or onCreate; others load it in this WebView.
			if (useExternalLoginActivity) {
				String authorizeUrl = getShareSite().getAuthorizeUrl();
				Uri uri = Uri.parse(authorizeUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				initWebViewUrl(webView);
			}
		}

		// Runs on both paths, so the title follows the overridable site type even for an external
		// redirect.
		StdActionBarUtils.setTitle(this, getShareSiteType().getNameId());
	}

	protected void initWebViewUrl(WebView webView) {
		String authorizeUrl = getShareSite().getAuthorizeUrl();
		Log.i(TAG, "initWebViewUrl authorizeUrl=", authorizeUrl);
		webView.loadUrl(authorizeUrl);
	}

	/**
	 * Both outcomes put the site type under shareSiteType so the caller can tell which login
	 * ended; failure uses RESULT_AUTHORIZATION_FAIL and may first toast the incorrect-credentials
	 * message.
	 */
	protected void onAuthenticationFailed(boolean showError) {
		Log.e(TAG, "onAuthenticationFailed");
		if (showError) {
			Toast.makeText(this, R.string.share_username_password_incorrect, 1).show();
		}
		Intent intent = new Intent();
		intent.putExtra("shareSiteType", getShareSiteType());
		setResult(RESULT_AUTHORIZATION_FAIL, intent);
		finish();
	}

	protected void onAuthenticationSuccess() {
		Log.i(TAG, "onAuthenticationSuccess");
		Intent intent = new Intent();
		intent.putExtra("shareSiteType", getShareSiteType());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A redirect delivered to an already running instance arrives here and gets the same
		// handling as in onCreate.
		handleIntent(intent);
	}

	protected void onUrl(WebView webView, Uri uri) {
		String urlString = uri.toString();

		ShareSite shareSite = getShareSite();

		// Matched as a prefix, so any query or fragment after the redirect URL still counts as the
		// redirect.
		String redirect = shareSite.getRedirectUrl().toLowerCase(LocaleUtils.US);

		Log.i(TAG, "======");
		Log.i(TAG, "onUrl expected redirect:", redirect);
		// query and fragment may carry tokens, so they are not logged
		Log.i(TAG, "onUrl actual redirect:", uri.buildUpon().clearQuery().fragment(null).build().toString());
		Log.i(TAG, "======");

		// Example: the redirect URL followed by ?code=X sends X to authorize, the redirect URL
		// followed by ?access_token=Y stores Y and succeeds at once, and with neither parameter
		// the login fails.
		if (urlString.startsWith(redirect)) {
			Log.i(TAG, "onUrl redirect match");

			String accessToken = uri.getQueryParameter("access_token");
			if (accessToken != null) { // Implicit Grant
				Log.i(TAG, "onUrl accessToken found");
				shareSite.setAccessToken(accessToken);
				onAuthenticationSuccess();

			} else {
				String requestToken = uri.getQueryParameter("code");
				if (requestToken != null) { // Authorization Code Grant
					Log.i(TAG, "onUrl requestToken found, requesting accessToken");
					ShareSite.AuthorizeListener listener = new ShareSite.AuthorizeListener() {
						@Override
						public void onAuthorize(boolean authorized) {
							if (authorized) {
								onAuthenticationSuccess();
							} else {
								onAuthenticationFailed(true);
							}
						}
					};
					// The listener ends the activity either way once the site reports whether the
					// code was exchanged.
					shareSite.authorize(listener, requestToken);

				} else {
					Log.e(TAG, "onUrl accessToken/requestToken not found");
					onAuthenticationFailed(true);
				}
			}
		} else {
			// Other URLs keep loading in the WebView; on the external path there is no WebView to
			// show them, so the login fails.
			if (webView != null) {
				webView.loadUrl(urlString);
			} else {
				Log.e(TAG, "onUrl unexpected case");
				onAuthenticationFailed(true);
			}
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	private ShareSiteType getShareSiteFromRedirectUri(Uri uri) {
		// Lowercased with a fixed US locale, then checked against each client's redirect prefix in
		// order; the first match wins and no match gives null, which handleIntent treats as
		// failure.
		String redirectUri = uri.toString().toLowerCase(LocaleUtils.US);

		Context context = getApplicationContext();
		if (redirectUri.startsWith(ReliveClient.getRedirectUrl(context))) {
			return ShareSiteType.RELIVE;
		}
		if (redirectUri.startsWith(StravaClient.getRedirectUrl(context))) {
			return ShareSiteType.STRAVA;
		}
		if (redirectUri.startsWith(KomootClient.getRedirectUrl(context))) {
			return ShareSiteType.KOMOOT;
		}
		return null;
	}

	/**
	 * Falls back to the default type when the intent has no extras or no shareSiteType entry, so
	 * the result is never null.
	 */
	private static ShareSiteType getShareSiteTypeFromIntent(Intent intent) {
		ShareSiteType shareSiteType = ShareSiteType.WAHOO_CLOUD;

		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.e(TAG, "getShareSiteTypeFromIntent no bundle");
		} else {
			shareSiteType = (ShareSiteType) extras.get("shareSiteType");
			if (shareSiteType == null) {
				Log.e(TAG, "getShareSiteTypeFromIntent no shareSiteType");
				shareSiteType = ShareSiteType.WAHOO_CLOUD;
			}
		}

		return shareSiteType;
	}

	/**
	 * Also stores the request code as an extra so onOptionsItemSelected can detect onboarding.
	 */
	public static void launch(Activity activity, ShareSiteType shareSiteType, int requestCode) {
		Intent intent = new Intent(activity, ShareSiteOAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		intent.putExtra("requestCode", requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Adds no requestCode extra, so mRequestCode keeps its default and the onboarding handling
	 * never applies.
	 */
	public static void launch(Fragment fragment, ShareSiteType shareSiteType, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ShareSiteOAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		fragment.startActivityForResult(intent, requestCode);
	}

}
