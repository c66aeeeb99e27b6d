/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): what joins the
 * plug-ins to the activity and its WebView, and keeps the calls that plug-ins save until an
 * activity result comes back.
 */
package com.getcapacitor;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class Bridge {

    private final AppCompatActivity mActivity;
    private final WebView mWebView;
    private final Map<String, PluginCall> mSavedCalls = new HashMap<>();

    /**
     * Capacitor builds its Bridge through Bridge.Builder inside its BridgeActivity; this stub
     * takes the activity and WebView directly.
     */
    public Bridge(AppCompatActivity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public synchronized void saveCall(PluginCall call) {
        mSavedCalls.put(call.getCallbackId(), call);
    }

    /** The saved call of that id, or null. */
    public synchronized PluginCall getSavedCall(String callbackId) {
        return mSavedCalls.get(callbackId);
    }
}
