/*
 * Binds the views of the device_ready_web_view_activity layout to typed fields. inflate builds the
 * view tree and hands its root to bind, which looks up the progress bar, toolbar and web view by
 * id and keeps them, with the root, in one holder whose fields never change. Callers use getRoot
 * as the content view and reach the children through the public fields.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class DeviceReadyWebViewActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar drwvaProgressBar;

  @NonNull
  public final UIAppBarLayout drwvaToolbar;

  @NonNull
  public final WebView drwvaWebView;

  private DeviceReadyWebViewActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar drwvaProgressBar, @NonNull UIAppBarLayout drwvaToolbar,
      @NonNull WebView drwvaWebView) {
    this.rootView = rootView;
    this.drwvaProgressBar = drwvaProgressBar;
    this.drwvaToolbar = drwvaToolbar;
    this.drwvaWebView = drwvaWebView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceReadyWebViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceReadyWebViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params from
    // it, while attaching stays under this method's control; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.device_ready_web_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceReadyWebViewActivityBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    // The ids are checked in the order below, so when several views are absent the exception names
    // the first one: the progress bar before the toolbar, and the toolbar before the web view.
    missingId: {
      id = R.id.drwva_progress_bar;
      ProgressBar drwvaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (drwvaProgressBar == null) {
        break missingId;
      }

      id = R.id.drwva_toolbar;
      UIAppBarLayout drwvaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (drwvaToolbar == null) {
        break missingId;
      }

      id = R.id.drwva_web_view;
      WebView drwvaWebView = ViewBindings.findChildViewById(rootView, id);
      if (drwvaWebView == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, so binding a root of any other type throws
      // ClassCastException.
      return new DeviceReadyWebViewActivityBinding((CoordinatorLayout) rootView, drwvaProgressBar,
          drwvaToolbar, drwvaWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
