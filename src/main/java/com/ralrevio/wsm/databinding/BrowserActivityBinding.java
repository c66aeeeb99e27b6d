/*
 * Binds the browser_activity view tree, exposing a progress bar, an app bar, a WebView and a
 * content frame under a CoordinatorLayout root. Both inflate overloads inflate the layout without
 * letting the inflater attach it, add it to a parent only on request, and end in bind. bind looks
 * up the four children in a fixed order, builds the binding only when all are present, and
 * otherwise throws, naming the first id not found.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

/**
 * View binding for the browser_activity layout.
 */
public final class BrowserActivityBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the root after all lookups succeed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar baProgressbar;

  @NonNull
  public final UIAppBarLayout baToolbar;

  @NonNull
  public final WebView baWebview;

  /**
   * Looked up last, so it is reported only when the three views before it were all found.
   */
  @NonNull
  public final FrameLayout browserContentFrame;

  private BrowserActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar baProgressbar, @NonNull UIAppBarLayout baToolbar,
      @NonNull WebView baWebview, @NonNull FrameLayout browserContentFrame) {
    this.rootView = rootView;
    this.baProgressbar = baProgressbar;
    this.baToolbar = baToolbar;
    this.baWebview = baWebview;
    this.browserContentFrame = browserContentFrame;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root rather than the parent, which bind needs as its
    // root view.
    View root = inflater.inflate(R.layout.browser_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters: if both the progress bar and the WebView are absent, the message names
      // ba_progressbar.
      id = R.id.ba_progressbar;
      ProgressBar baProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (baProgressbar == null) {
        break missingId;
      }

      id = R.id.ba_toolbar;
      UIAppBarLayout baToolbar = ViewBindings.findChildViewById(rootView, id);
      if (baToolbar == null) {
        break missingId;
      }

      id = R.id.ba_webview;
      WebView baWebview = ViewBindings.findChildViewById(rootView, id);
      if (baWebview == null) {
        break missingId;
      }

      id = R.id.browser_content_frame;
      FrameLayout browserContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (browserContentFrame == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views, so none of the public fields
      // can be null.
      return new BrowserActivityBinding((CoordinatorLayout) rootView, baProgressbar, baToolbar,
          baWebview, browserContentFrame);
    }
    // For example, a tree lacking only ba_webview reaches this point with id set to
    // R.id.ba_webview, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
