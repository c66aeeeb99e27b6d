/*
 * Binds the base_fragment_activity layout to typed fields: a CoordinatorLayout root, a FrameLayout
 * and an app bar. inflate inflates without attaching, adds the view to the parent only when asked,
 * and then calls bind. bind finds each child by id and throws NullPointerException naming the
 * first one missing.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class BaseFragmentActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout bfaLayout;

  @NonNull
  public final UIAppBarLayout bfaToolbar;

  private BaseFragmentActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout bfaLayout, @NonNull UIAppBarLayout bfaToolbar) {
    this.rootView = rootView;
    this.bfaLayout = bfaLayout;
    this.bfaToolbar = bfaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFragmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFragmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout parameters without adding the
    // view; attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.base_fragment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFragmentActivityBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order; a break leaves id set to the child that failed, which the code
    // after the block reports.
    missingId: {
      id = R.id.bfa_layout;
      FrameLayout bfaLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfaLayout == null) {
        break missingId;
      }

      id = R.id.bfa_toolbar;
      UIAppBarLayout bfaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bfaToolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
      return new BaseFragmentActivityBinding((CoordinatorLayout) rootView, bfaLayout, bfaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
