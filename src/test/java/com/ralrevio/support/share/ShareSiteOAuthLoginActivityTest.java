/*
 * Drives the OAuth login screen with Robolectric. A plain host activity launches it for the KOMOOT
 * share site with request code 7. The test checks that the login screen starts a browser view,
 * then delivers the site's redirect back to the same instance through newIntent. The first test
 * checks that the manifest routes the redirect to that screen as singleTask and that an error
 * query finishes it with the failure result. The second makes the code-for-token exchange fail
 * through a JVM HTTPS proxy on a closed local port, then waits for the failure result and toast.
 */
package com.ralrevio.support.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralrevio.support.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Komoot's sign-in, whose login screen sends the user to the site's page in the browser and waits
 * for the site's redirect (com.ralrevio.wsm-oauth://...).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSiteOAuthLoginActivityTest {

    /**
     * Set by openLogin and read by redirect, which builds its URL from this activity's context, so
     * openLogin must run first in each test.
     */
    private Activity host;

    /** The share site screen opens the login screen, which opens the authorisation page in the browser. */
    private ActivityController<ShareSiteOAuthLoginActivity> openLogin() {
        // A plain Activity lets launch's startActivity call be recorded by its shadow instead of
        // starting anything.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareSiteOAuthLoginActivity.launch(host, ShareSiteType.KOMOOT, 7);
        // The intent recorded from launch becomes the login screen's starting intent, so whatever
        // extras launch put in it reach the screen unchanged.
        ActivityController<ShareSiteOAuthLoginActivity> login =
                Robolectric.buildActivity(ShareSiteOAuthLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Proves the login screen started the browser view as soon as it was set up;
        // getNextStartedActivity also consumes that recorded intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login.get()).getNextStartedActivity().getAction());
        return login;
    }

    /** The intent the browser, in its own task, sends for the site's redirect. */
    private Intent redirect(String query) {
        // The query is appended directly after the redirect URL, so callers must start it with
        // '?'; the BROWSABLE category and NEW_TASK flag match a browser sending from its own task.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(KomootClient.getRedirectUrl(host) + query))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void theRedirectReachesTheWaitingLoginScreen() {
        ActivityController<ShareSiteOAuthLoginActivity> login = openLogin();
        Intent redirect = redirect("?error=access_denied");
        // the manifest sends it to the login screen, whose one instance takes it (onNewIntent)
        ResolveInfo target = host.getPackageManager().resolveActivity(redirect, 0);
        // Resolving through the package manager checks the manifest's intent filter rather than
        // the activity code; singleTask is what lets the running instance receive the redirect
        // instead of a fresh one.
        assertEquals(ShareSiteOAuthLoginActivity.class.getName(), target.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
        login.newIntent(redirect);

        // the site refused (no code): the waiting screen answers its caller for Komoot
        assertTrue(login.get().isFinishing());
        assertEquals(ShareSiteOAuthLoginActivity.RESULT_AUTHORIZATION_FAIL, shadowOf(login.get()).getResultCode());
        // The result intent carries the share site type, so the caller can tell which site's
        // sign-in failed.
        assertEquals(ShareSiteType.KOMOOT, shadowOf(login.get()).getResultIntent().getSerializableExtra("shareSiteType"));
    }

    @Test
    public void aKomootCodeThatGetsNoTokenEndsOnTheSignInRefusal() throws Exception {
        ActivityController<ShareSiteOAuthLoginActivity> login = openLogin();
        // the code goes to the site's token service (Basic authorisation), here through a proxy
        // setting on a closed port of this machine, so the token request is refused
        int closedPort;
        // Binding port 0 lets the system pick a free port; closing the socket straight away leaves
        // nothing listening there, so connecting to it is refused quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // These proxy properties are JVM-wide and affect every HTTPS connection in the process,
        // which is why the finally block clears them even if the wait throws.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            login.newIntent(redirect("?code=c0de"));
            // The token request completes off the main thread, so this polls up to 400 times 50
            // ms, about 20 seconds, idling the main looper each time to deliver posted results,
            // and stops once the screen is finishing.
            for (int i = 0; i < 400 && !login.get().isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }

        assertTrue(login.get().isFinishing());
        assertEquals(ShareSiteOAuthLoginActivity.RESULT_AUTHORIZATION_FAIL, shadowOf(login.get()).getResultCode());
        // A refused token request is reported with the same toast text used for a wrong user name
        // or password.
        assertEquals(host.getString(R.string.share_username_password_incorrect), ShadowToast.getTextOfLatestToast());
    }
}
