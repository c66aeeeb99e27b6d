/*
 * Binds an app bar's collapsible parts: a content FrameLayout, a CollapsingToolbarLayout and a
 * Toolbar. These are inflated straight into a parent supplied by the caller. inflate always
 * attaches the layout to that parent and then binds the parent itself, so getRoot returns the
 * parent, typed as a plain View. bind can also be called on any view that already contains the
 * three IDs.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiAppBarCollapsibleLayoutBinding implements ViewBinding {
  /**
   * Holds whatever view bind received, with no cast. Any container holding the three children
   * qualifies as the root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout collapsingContent;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final Toolbar toolbar;

  private UiAppBarCollapsibleLayoutBinding(@NonNull View rootView,
      @NonNull FrameLayout collapsingContent, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.collapsingContent = collapsingContent;
    this.collapsingToolbar = collapsingToolbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiAppBarCollapsibleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first, so a null parent fails at once with the message "parent". The layout must be
    // attached to this parent and then searched under it.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, this overload attaches the inflated views to the parent and returns
    // the parent. The result is therefore not kept, and bind works on the parent directly.
    inflater.inflate(R.layout.ui_app_bar_collapsible_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static UiAppBarCollapsibleLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The order is content, then collapsing toolbar, then toolbar. When several are missing, id
    // holds the first one tried, and only that one is reported.
    missingId: {
      id = R.id.collapsing_content;
      FrameLayout collapsingContent = ViewBindings.findChildViewById(rootView, id);
      if (collapsingContent == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new UiAppBarCollapsibleLayoutBinding(rootView, collapsingContent, collapsingToolbar,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
