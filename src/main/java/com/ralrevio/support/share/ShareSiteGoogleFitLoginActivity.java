/*
 * Connects a Google Fit API client to authorize fitness data sharing, and ends the login through
 * the base activity's result handling. onCreate builds the client and registers this activity for
 * its callbacks. Each onStart first checks Google Play services, then asks for any Fit permissions
 * not yet held, and connects once all are granted. A successful connection records access and
 * returns RESULT_OK. A failure either launches the Play services resolution, whose result comes
 * back in onActivityResult, or shows an error dialog whose dismissal finishes the activity;
 * mResolvingError survives recreation so only one resolution runs at a time.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActivityCompat;
import androidx.legacy.app.FragmentCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Login and authorize Google Fit data sharing
 *
 */
public class ShareSiteGoogleFitLoginActivity extends ShareSiteOAuthLoginActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {

	/**
	 * Shows the Play services error dialog for the code passed under DIALOG_ERROR, and tells the
	 * hosting activity when it goes away so the login ends.
	 */
	public static class ErrorDialogFragment extends DialogFragment {

		final Logger L = new Logger("ShareSiteGoogleFitLoginActivity - ErrorDialogFragment");

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			L.i("onCreateDialog");
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			L.v("onCreateDialog, errorCode is ", errorCode);
			// Passing REQUEST_RESOLVE_ERROR lets a resolution started from this dialog report back
			// through the activity's onActivityResult, like one started by
			// startResolutionForResult.
			return GoogleApiAvailability.getInstance().getErrorDialog(
					this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			L.i("onDismiss");
			// The activity can already be gone when the dialog is dismissed during teardown, so
			// only a live host is notified; the cast assumes the host is always this activity
			// class.
			if (getActivity() != null) {
				L.v("onDismiss, getActivity() != null");
				((ShareSiteGoogleFitLoginActivity) getActivity()).onDialogDismissed();
			}
		}

	}

	private static final Logger L = new Logger("ShareSiteGoogleFitLoginActivity");

	/**
	 * Shared by startResolutionForResult and the error dialog, so onActivityResult recognises both
	 * resolution outcomes by one code.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Identifies this activity's own runtime permission request in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	/**
	 * Every permission the Fit client needs, refilled in onCreate; mReqPermissionsList gathers
	 * only the ones not yet granted.
	 */
	private final List<String> mFitPermissionList = new ArrayList<>();
	private GoogleApiClient mGoogleApiClient;
	private GoogleFitClient mGoogleFitClient;
	/**
	 * True while a Play services resolution is on screen; it is saved in onSaveInstanceState so a
	 * recreated activity does not start a second one.
	 */
	private boolean mResolvingError = false;
	private static final String STATE_RESOLVING_ERROR = "resolving_error";

	private List<String> mReqPermissionsList = new ArrayList<>();

	@Override
	public void onConnected(Bundle bundle) {
		L.i("onConnected");
		// Access is recorded before onAuthenticationSuccess sets RESULT_OK, so the caller sees Fit
		// as authorized when the result arrives; the client is then disconnected because the login
		// ends here.
		mGoogleFitClient.setAccessAuth();
		this.onAuthenticationSuccess();
		disconnectClient(mGoogleApiClient);
		this.finish();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connResult) {
		boolean hasResolution = connResult.hasResolution();
		L.e("onConnectionFailed", connResult, "mResolvingError=" + mResolvingError,
				"hasResolution=" + hasResolution);
		// A further failure while a resolution is showing is ignored; otherwise a resolvable
		// failure goes to Play services and an unresolvable one goes to the error dialog.
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (hasResolution) {
			try {
				// Set before starting the resolution so any failure callback arriving meanwhile
				// takes the early return above.
				mResolvingError = true;
				connResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				L.e("onConnectionFailed SendIntentException", e);
				e.printStackTrace();
				// There was an error with the resolution intent. Try again.
				mGoogleApiClient.connect();
			}
		} else {
			// If no resolution is available, display an error dialog
			int errorCode = connResult.getErrorCode();
			showErrorDialog(errorCode);
		}
	}

	@Override
	public void onConnectionSuspended(int errorCode) {
		L.e("onConnectionSuspended, Error code provided is ", errorCode);
		// A suspended connection ends this login rather than waiting for the client to reconnect.
		mResolvingError = false;
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.i("onCreate");
		super.onCreate(savedInstanceState);

		// Initialize the error resolution flag.
		mResolvingError = (savedInstanceState != null)
				&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

		mGoogleFitClient = new GoogleFitClient(this);
		mFitPermissionList.clear();
		mFitPermissionList.addAll(mGoogleFitClient.getPermissions());
		// Callbacks are registered here, but connect() waits for onStart, after the Play services
		// check and the permission request.
		mGoogleApiClient = mGoogleFitClient.buildFitnessClient(this);

		mGoogleApiClient.registerConnectionCallbacks(this);
		mGoogleApiClient.registerConnectionFailedListener(this);
	}

	/** Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		L.i("onDialogDismissed");
		// Dismissing the error dialog always ends this login.
		mResolvingError = false;
		this.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		L.i("onRequestPermissionsResult, requestCode is ", requestCode);
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
			L.v("onRequestPermissionsResult, requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS");
			boolean permissionsGranted = true;
			// One denied permission fails the whole request; if the permissions array is empty the
			// loop never runs and the client connects.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					L.e("onRequestPermissionsResult, Permission not granted for ", permissions[i]);
					permissionsGranted = false;
				}
			}
			L.v("onRequestPermissionsResult, permissionsGranted = ", permissionsGranted);
			if (permissionsGranted) {
				mGoogleApiClient.connect();
			} else {
				// user did not grant permissions, cancel completely
				toastShort(R.string.user_permission_denied);
				this.finish();
			}
		}
			break;
		default:
			// Other request codes go to the base class unchanged.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onStart() {
		L.i("onStart");
		super.onStart();
		// Runs on every start, so the Play services and permission checks repeat when the activity
		// comes back to the foreground.
		requestPermissions();
	}

	@Override
	public void onStop() {
		L.i("onStop");
		super.onStop();
		// Pairs with the connect in onStart, onRequestPermissionsResult or onActivityResult so no
		// connection outlives the visible activity.
		disconnectClient(mGoogleApiClient);
	}

	@Override
	protected ShareSiteType getShareSiteType() {
		L.i("getShareSiteType");
		return ShareSiteType.GOOGLE_FIT;
	}

	@Override
	protected void initWebViewUrl(WebView webView) {
		L.i("initWebViewUrl");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i("onActivityResult, requestCode = ", requestCode);
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			L.i("onActivityResult, requestCode == REQUEST_RESOLVE_ERROR");
			/*
			 * If Google Play services resolved the issue with a dialog then onStart is not called so we need
			 * to re-attempt connection here.
			 */
			mResolvingError = false;
			// Only a successful resolution retries, and only when no connection is already live or
			// in progress; a cancelled or failed resolution finishes without connecting.
			if (resultCode == RESULT_OK) {
				L.i("onActivityResult, resultCode == RESULT_OK");
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			} else {
				L.e("onActivityResult, Connection failed");
				this.finish();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		L.i("onSaveInstanceState");
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
		}
	}

	private void addPermission(List<String> permissionList, String permission) {
		L.i("addPermission");
		// Only permissions not yet granted are collected, so held ones are never requested again.
		if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(permission);
			L.v("addPermission, permission added is ", permission);
		}
	}

	/**
	 * Disconnects the API client if it is connecting or connected
	 */
	private void disconnectClient(GoogleApiClient apiClient) {
		L.i("disconnectClient");
		if (apiClient.isConnecting() || apiClient.isConnected()) {
			L.v("apiClient about to attempt disconnection");
			apiClient.disconnect();
		}
	}

	private void requestPermissions() {
		L.i("requestPermissions");
		final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		final int connResult = availability.isGooglePlayServicesAvailable(this);
		// A missing or unusable Play services install stops here and shows the platform error
		// dialog instead of requesting permissions.
		if (connResult != ConnectionResult.SUCCESS) {
			L.e("requestPermissions, Google Play Services check fail, ConnectionResult code",
					connResult);
			showErrorDialog(connResult);
		} else {
			L.v("requestPermissions, Google Play Services connResult == ConnectionResult.SUCCESS");
			final int size = mFitPermissionList.size();
			// Example: if the Fit client needs two permissions and one is held, only the other is
			// requested; with both held, the list stays empty and the client connects at once.
			for (int i = 0; i < size; i++) {
				String permission = mFitPermissionList.get(i);
				addPermission(mReqPermissionsList, permission);
			}

			if (mReqPermissionsList.size() > 0) {
				L.v("requestPermissions, Requesting user permissions");
				//@formatter:off
				ActivityCompat.requestPermissions(
						getActivity(), 
						mReqPermissionsList.toArray(new String[mReqPermissionsList.size()]),
						REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				//@formatter:on
			} else {
				// All required permissions granted, continue
				L.v("requestPermissions, All required permissions granted, connecting client");
				mGoogleApiClient.connect();
			}

		}
	}

	/**
	 * Shows the corresponding dialog for the error code provided.
	 * 
	 * @param errorCode
	 *            Error code returned from Google Play Services
	 */
	private void showErrorDialog(int errorCode) {
		L.i("showErrorDialog", errorCode);
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialog.setArguments(args);
		// The fragment reads the code back from its arguments in onCreateDialog, so arguments must
		// be set before show.
		dialog.show(getFragmentManagerNonNull(), "errordialog");
	}

	/**
	 * Both launch overloads start this activity for a result, so the result set at the end of the
	 * login reaches the caller under requestCode.
	 */
	public static void launch(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ShareSiteGoogleFitLoginActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ShareSiteGoogleFitLoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
