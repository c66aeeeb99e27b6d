/*
 * Sends one message to a set of email addresses through the cloud emails endpoint, on behalf of
 * the logged-in cloud user. execute returns at once when the set is empty or no cloud login is
 * current. Otherwise it starts a background task that builds a nested JSON body and posts it with
 * the login's access token. On completion it logs the outcome and records a live-track analytics
 * event.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsEvent_LiveTrack;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.cloud.CloudUrl;
import com.ralrevio.support.database.StdCfgManager;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attempt to email to the array of email addresses.
 * 
 */
class StdLiveTrackSendEmailTask {

    private static final String TAG = "StdLiveTrackSendEmailTask";

    private static final String EMAIL_TOKEN = "YOUR_EMAIL_TOKEN";
    private static final String FROM_EMAIL = "support@sender.example";

    private final Context mContext;
    private final Set<String> mEmails;
    private final String mMessage;

    /**
     * The set is kept by reference and only read when the background task runs, so its contents at
     * that point are what gets addressed.
     */
    StdLiveTrackSendEmailTask(Context context, Set<String> emails, String message) {
        mContext = context;
        mEmails = emails;
        mMessage = message;
    }

    public void execute() {
        if (mEmails.isEmpty()) {
            Log.i(TAG, "execute no emails");
            return;
        }

        // Read once on the calling thread and captured, so the background task and the callback
        // use the same login.
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.i(TAG, "execute no cloud login");
            return;
        }

        new AsyncTask<Void, Void, Void>(TAG, "execute") {

            @Override
            protected Void onBackground(Void[] v) {
                try {
                    StdCfgManager cfg = StdCfgManager.get();
                    // The names are joined with a space and trimmed, so "Ana" and "" give "Ana"
                    // rather than "Ana ".
                    String fromName = String.format("%s %s", cfg.getUserFirstName(), cfg.getUserLastName()).trim();
                    CloudUrl cloudUrl = CloudServerType.getEmailsUrl(cloudId.getCloudServerType());

                    // The body has the shape {"email": {..., "to": [{"email": address}, ...]}},
                    // with one object per address in set iteration order.
                    JSONObject email = new JSONObject(); // email
                    {
                        email.put("email_token", EMAIL_TOKEN);
                        email.put("message", mMessage);
                        email.put("subject", mContext.getString(R.string.live_track_social_subject));
                        email.put("from_email", FROM_EMAIL);
                        email.put("from_name", fromName);

                        JSONArray to = new JSONArray();// to
                        {
                            for (String emailAddress : mEmails) {
                                JSONObject to_a = new JSONObject();
                                to_a.put("email", emailAddress);
                                to.put(to_a);
                            }
                        }
                        email.put("to", to);
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("email", email);

                    // Fixed at 1; it tags the request and pairs the ">>" and "<<" log lines.
                    final int requestNumber = 1;

                    CloudRequest req = new CloudRequest(cloudUrl, requestNumber, cloudId.getAccessToken(), TAG);
                    req.set(obj);

                    Log.v(TAG, ">> CloudRequest", requestNumber, "in StdLiveTrackSendEmailTask");
                    // The background task returns before the result arrives; only this callback
                    // sees success or failure.
                    req.executeAsync(new NetResult.NetResultCallback() {
                        @Override
                        public void onComplete(NetResult result) {
                            Log.ve(TAG, result.success(), "<< CloudRequest", requestNumber, "onComplete in StdLiveTrackSendEmailTask",
                                    result);
                            // Recorded on every completion, success or not, with the result type
                            // as a string.
                            StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_LiveTrack(null, NetResult.NetResultType.toString(result.getResultType())));
                        }
                    });
                } catch (Exception e) {
                    // Catches errors from reading config, building the JSON or starting the
                    // request; in that case nothing is sent and no analytics event is recorded.
                    Log.e(TAG, "execute Exception", e);
                    e.printStackTrace();
                }

                return null;
            }
        }.start();
    }

}
