/*
 * Applies hide, up-navigation and title changes to an activity's action bar. Each method tries the
 * AppCompat support action bar first and falls back to the framework one. It returns after the
 * first bar it finds, so only one bar is ever changed. When neither bar exists, hideActionBar and
 * setDisplayHomeAsUpEnabled log a warning and change nothing, while setTitle sets the activity's
 * own title instead.
 */
package com.ralrevio.support.view;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrevio.common.log.Logger;

/**
 * Sets up the action bar of an activity, whether it uses the AppCompat or the framework action
 * bar. An activity without an action bar is left as it is.
 */
public class StdActionBarUtils {

    private static final Logger L = new Logger("StdActionBarUtils");

    public static void hideActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            // A null support bar falls through to the framework action bar instead of returning.
            if (actionBar != null) {
                actionBar.hide();
                return;
            }
        }
        // Reached for non-AppCompat activities and for AppCompat activities that have no support
        // bar.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        } else {
            L.w("hideActionBar no action bar", activity);
        }
    }

    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean enabled) {
        if (activity instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
                return;
            }
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        } else {
            L.w("setDisplayHomeAsUpEnabled no action bar", activity);
        }
    }

    /**
     * titleId is a string resource id, passed unchanged to whichever bar, or the activity, takes
     * it.
     */
    public static void setTitle(Activity activity, int titleId) {
        if (activity instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleId);
                return;
            }
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            // Without an action bar the window title carries it
            activity.setTitle(titleId);
        }
    }
}
