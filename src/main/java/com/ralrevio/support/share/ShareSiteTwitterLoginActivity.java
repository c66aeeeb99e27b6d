/*
 * Runs the Twitter OAuth login inside the base activity's WebView, reusing its result handling.
 * The authorize URL is fetched asynchronously from TwitterClient and loaded when it arrives.
 * Navigations are then watched for an oauth_verifier parameter, whose value goes to the share
 * site's authorize, and its answer ends the login as success or failure.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;

/**
 * An Activity that displays a Twitter OAuth authorisation page (and then handles the redirect).
 * 
 */
public class ShareSiteTwitterLoginActivity extends ShareSiteOAuthLoginActivity {

	private static final String TAG = "ShareSiteTwitterLoginActivity";

	private static final Logger L = new Logger(TAG);

	@Override
	protected ShareSiteType getShareSiteType() {
		return ShareSiteType.TWITTER;
	}

	@Override
	protected void initWebViewUrl(final WebView webView) {
		L.i(">> TwitterClient getTwitterAuthenticationUrl in initWebViewUrl");

		TwitterClient twitterClient = new TwitterClient(getActivity());
		twitterClient.getTwitterAuthenticationUrl(new TwitterClient.AuthenticationUrlCallback() {
			@Override
			public void onComplete(String url) {
				boolean ok = url != null;
				L.ie(ok, "<< TwitterClient getTwitterAuthenticationUrl onComplete in initWebViewUrl", ToString.ok(ok), url);

				// The URL arrives asynchronously and the activity may already be finishing, in
				// which case nothing is loaded; a null URL fails the login.
				if (isFinishing()) {
					L.e("onComplete no activity");
				} else if (url != null) {
					webView.loadUrl(url);
				} else {
					onAuthenticationFailed(true);
				}
			}
		});
	}

	@Override
	protected void onUrl(WebView webView, Uri uri) {
		String url = uri.toString();
		// Any URL containing oauth_verifier= is treated as the callback; all others keep loading
		// in the WebView.
		if (url.contains("oauth_verifier=")) {
			onOauthVerifierUrl(url);
		} else {
			if (webView != null) {
				webView.loadUrl(url);
			} else {
				Log.e(TAG, "onUrl no view");
			}
		}
	}

	private void onOauthVerifierUrl(String url) {
		// An empty URL, a URL without the expected prefix, or an empty verifier each fails the
		// login before authorize is ever called.
		if (TextUtils.isEmpty(url) || !url.startsWith("https://www.fitnessvendor.example")) {
			L.e("onOauthVerifierUrl bad verifierUrl", url);
			onAuthenticationFailed(true);
			return;
		}

		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (TextUtils.isEmpty(verifier)) {
			L.e("onOauthVerifierUrl bad verifier", verifier);
			onAuthenticationFailed(true);
			return;
		}

		L.i("onOauthVerifierUrl");

		ShareSite shareSite = getShareSite();
		L.i(">> TwitterClient authorize in onOauthVerifierUrl");
		// The verifier is exchanged through the share site, and its answer decides between the
		// success and failure results.
		shareSite.authorize(new ShareSite.AuthorizeListener() {
			@Override
			public void onAuthorize(boolean ok) {
				L.ie(ok, "<< TwitterClient onAuthorize in onOauthVerifierUrl", ToString.ok(ok));
				if (ok)
					onAuthenticationSuccess();
				else
					onAuthenticationFailed(true);
			}
		}, verifier);
	}

	/**
	 * Neither overload adds extras; the overridden getShareSiteType still puts the site type in
	 * the title and the result.
	 */
	public static void launch(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ShareSiteTwitterLoginActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ShareSiteTwitterLoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
