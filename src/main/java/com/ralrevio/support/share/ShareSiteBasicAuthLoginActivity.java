/*
 * Collects a username, a password and, for site types where isWeb4Trainer is true, a training
 * group, checks them locally, then asks the ShareSite for that type to authorize. The answer from
 * mAuthorizeListener finishes the activity with RESULT_OK or RESULT_AUTHORIZATION_FAIL, each
 * carrying the shareSiteType extra so the caller knows which site answered. The type comes from
 * the Intent built by launch; a missing type throws an AssertionError. Pressing back reports
 * failure without the error toast.
 */
package com.ralrevio.support.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdActionBarUtils;

/**
 * Login Activity for ShareSites that are not OAUTH
 * and require just the simple username / password Basic Auth.
 */
public class ShareSiteBasicAuthLoginActivity extends StdActivity {

	private static final String TAG = "ShareSiteBasicAuthLoginActivity";
	
	private static final Logger L = new Logger(TAG);

	/** Result code returned when the authorization failed */  
	public static final int RESULT_AUTHORIZATION_FAIL = Activity.RESULT_FIRST_USER;


    /**
     * Shared exit for every failure; showMessage is false on back press so leaving the screen
     * shows no error toast.
     */
    protected void onAuthenticationFailed(boolean showMessage) {
    	L.e("onAuthenticationFailed");
    	if (showMessage) {
        	toastLong(R.string.share_username_password_incorrect);
    	}
		Intent data = new Intent();
        data.putExtra("shareSiteType", getShareSiteType());
        setResult(RESULT_AUTHORIZATION_FAIL, data);
        finish();
	}
	
	protected void onAuthenticationSuccess() {
		L.i("onAuthenticationSuccess");
		Intent data = new Intent();
        data.putExtra("shareSiteType", getShareSiteType());
        setResult(RESULT_OK, data);
        finish();
	}
	
    @Override
    public void onBackPressed() {
    	onAuthenticationFailed(false);
    }
    
	/** Receives the result of the authorization with the share site */
	private final ShareSite.AuthorizeListener mAuthorizeListener = new ShareSite.AuthorizeListener() {
		
		// Hides the progress view, then finishes with the matching result; this is the only place
		// progress is hidden after a login attempt, so a site's authorize must call onAuthorize.
		@Override
		public void onAuthorize(boolean ok) {
			showProgress(false);
			if (ok) {
				onAuthenticationSuccess();
			} else {
				onAuthenticationFailed(true);
			}
		}
	};
	
	/** The share site used to authorize the user */ 
	private ShareSite mSite = null;
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_site_basic_auth_login_activity);
		
		final ShareSiteType shareSiteType = getShareSite().getShareSiteType();
		
		((ImageView) findViewById(R.id.ssbala_icon)).setImageResource(shareSiteType.getIconId());
		
		((EditText) findViewById(R.id.ssbala_training_group)).setVisibility(shareSiteType.isWeb4Trainer() ? View.VISIBLE : View.GONE);
		
		// Pressing the keyboard's action key in the password field submits the form;
		// EditorInfo.IME_NULL covers an Enter key press.
		EditText passwordEditText = (EditText) findViewById(R.id.ssbala_password);
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == R.id.ssbala_login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		
		// The progress view starts hidden; showProgress makes it visible during a login attempt.
		findViewById(R.id.ssbala_login_status).setVisibility(View.GONE);
		
		findViewById(R.id.ssbala_signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		
		StdActionBarUtils.setTitle(this, getShareSiteType().getNameId());
	}

	// ------------------------------------------------------
	// PRIVATE
	// ------------------------------------------------------

	private void attemptLogin() {
		// Reset errors.
		EditText trainingGroupEditText = (EditText) findViewById(R.id.ssbala_training_group);
		EditText usernameEditText = (EditText) findViewById(R.id.ssbala_username);
		EditText passwordEditText = (EditText) findViewById(R.id.ssbala_password);
		trainingGroupEditText.setError(null);
		usernameEditText.setError(null);
		passwordEditText.setError(null);

		// The training group is read even when its field is hidden; its text is then passed to
		// authorize but not required by the check below.
		Editable trainingGroupEditable = trainingGroupEditText.getText();
		if (trainingGroupEditable == null) {
			// This should never happen
			Log.assert_("attemptLogin trainingGroupText returned null");
			return;
		}
		
		String username = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		String trainingGroup = trainingGroupEditable.toString();
		
		// Checks run training group, password, username; each failure overwrites focusView, so the
		// last failing field gets focus. E.g. an empty username and a 3-character password both
		// show errors, and the username field is focused.
		View focusView = null;
		boolean cancel = false;

		// Check for a valid training group
		if (trainingGroupEditText.isShown()) {
			// isShown is false for the GONE field, so only site types that show it require a
			// training group.
			if (TextUtils.isEmpty(trainingGroup)) {
				trainingGroupEditText.setError(getString(R.string.share_field_required));
				focusView = trainingGroupEditText;
				cancel = true;
			}
		}
		
		// Check for a valid password
		if (TextUtils.isEmpty(password)) {
			passwordEditText.setError(getString(R.string.share_field_required));
			focusView = passwordEditText;
			cancel = true;
		} else if (password.length() < 4) {
			// Passwords of 1 to 3 characters are rejected before any request is made.
			passwordEditText.setError(getString(R.string.share_invalid_password));
			focusView = passwordEditText;
			cancel = true;
		}

		// Check for a valid username
		if (TextUtils.isEmpty(username)) {
			usernameEditText.setError(getString(R.string.share_field_required));
			focusView = usernameEditText;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus a form field with an error.
			focusView.requestFocus();
		} else {
			// Show progress and ask the share site to authorize the user.
			showProgress(true);
			
			// Uses the cached ShareSite; the answer arrives through mAuthorizeListener.
			getShareSite().authorize(username, password, trainingGroup, mAuthorizeListener);
		}
	}

	/**
	 * Created lazily once and reused, so the authorize call and any later use share the same
	 * instance.
	 */
	private ShareSite getShareSite() {
		if (mSite == null) {
			mSite = getShareSiteType().createShareSite(this);
		}
		return mSite;
	}
	
	private ShareSiteType getShareSiteType() {
		// Reads the Intent on every call; a type missing from the extras throws instead of
		// returning null.
		ShareSiteType shareSiteType = getShareSiteTypeFromIntent(getIntentNonNull());
		if (shareSiteType == null) {
			throw new AssertionError("Forgot to set shareSiteType");
		}
		return shareSiteType;
	}

	private void showProgress(final boolean show) {
		// Cross-fades progress and form: both are made visible so the fade can run, and each end
		// callback sets the faded-out view to GONE.
		final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		final View progress = findViewById(R.id.ssbala_login_status);
		final View form = findViewById(R.id.ssbala_login_form);

		progress.setVisibility(View.VISIBLE);
		progress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		form.setVisibility(View.VISIBLE);
		form.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				form.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
	}

	// ------------------------------------------------------
	// STATIC
	// ------------------------------------------------------

	public static ShareSiteType getShareSiteTypeFromIntent(Intent intent) {
		// Reads the Serializable that either launch method puts under "shareSiteType".
		Bundle extras = intent.getExtras();
		return (ShareSiteType) extras.get("shareSiteType");
	}
	 
	/** Starts the Activity for a result with the given request code */
	public static void launch(Activity activity, ShareSiteType shareSiteType, int requestCode) {
		// Started for a result so the caller gets RESULT_OK or RESULT_AUTHORIZATION_FAIL under
		// requestCode.
		Intent intent = new Intent(activity, ShareSiteBasicAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the Activity for a result with the given request code */
	public static void launch(Fragment fragment, ShareSiteType shareSiteType, int requestCode) {
		// Same as the Activity variant, but the result is delivered to the fragment's
		// onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), ShareSiteBasicAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		fragment.startActivityForResult(intent, requestCode);
	}
	 
}
