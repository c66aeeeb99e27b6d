/*
 * Binds the bike_fit_adjustments_activity layout to typed fields: a CoordinatorLayout root, an app
 * bar and a nested binding for an included results layout. inflate inflates without attaching,
 * optionally adds the view to the parent, then calls bind. bind resolves each child by id, wraps
 * the included view in BikeFitResultsFragmentBinding, and throws naming the first missing id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class BikeFitAdjustmentsActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BikeFitResultsFragmentBinding bfaaBikeFitResultsLayout;

  @NonNull
  public final UIAppBarLayout bfaaToolbar;

  private BikeFitAdjustmentsActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BikeFitResultsFragmentBinding bfaaBikeFitResultsLayout,
      @NonNull UIAppBarLayout bfaaToolbar) {
    this.rootView = rootView;
    this.bfaaBikeFitResultsLayout = bfaaBikeFitResultsLayout;
    this.bfaaToolbar = bfaaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeFitAdjustmentsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitAdjustmentsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; when attachToParent is true it must be
    // non-null, because the view is added to it directly.
    View root = inflater.inflate(R.layout.bike_fit_adjustments_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitAdjustmentsActivityBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id still holds the id that could not be found, so the message after the block
    // names that view.
    missingId: {
      id = R.id.bfaa_bike_fit_results_layout;
      View bfaaBikeFitResultsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfaaBikeFitResultsLayout == null) {
        break missingId;
      }
      // The included layout is bound before the toolbar is looked up, so any exception raised
      // while binding it comes before the toolbar check.
      BikeFitResultsFragmentBinding binding_bfaaBikeFitResultsLayout = BikeFitResultsFragmentBinding.bind(bfaaBikeFitResultsLayout);

      id = R.id.bfaa_toolbar;
      UIAppBarLayout bfaaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bfaaToolbar == null) {
        break missingId;
      }

      // The layout's root must be a CoordinatorLayout, or this cast fails.
      return new BikeFitAdjustmentsActivityBinding((CoordinatorLayout) rootView,
          binding_bfaaBikeFitResultsLayout, bfaaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
